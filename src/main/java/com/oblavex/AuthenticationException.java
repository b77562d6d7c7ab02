package com.oblavex;

/**
 * Exceptions related to authentication.
 */
public class AuthenticationException extends Exception {
    // Empty - exception type is used to differentiate messages
}
