package com.a.a.a.a;

/**
 * Stand-in for the billing helper's exception (billing is not rebuilt).
 */
public class c extends RuntimeException {
}
