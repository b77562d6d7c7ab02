package com.oblavex;

/**
 * Abstract class representing credentials which are presented to an online service for
 * authentication.
 */
public abstract class Credentials {
}
