package com.oblavex;

/**
 * Wraps a parse-related exception in a runtime exception.
 */
public class ParseRuntimeException extends RuntimeException {
    private ChangeUpException parseError;

    /**
     * The wrapped exception is not set as the cause; read it with getParseError().
     */
    public ParseRuntimeException(final ChangeUpException ex) {
        parseError = ex;
    }

    public ChangeUpException getParseError() {
        return parseError;
    }
}
