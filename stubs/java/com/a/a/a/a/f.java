package com.a.a.a.a;

/**
 * Stand-in for the billing helper's inventory (billing is not rebuilt): it holds no purchases.
 */
public class f {
}
