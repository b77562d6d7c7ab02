package com.oblavex;

import java.io.IOException;

/**
 * Wraps an I/O exception in a runtime exception.
 */
public class IoRuntimeException extends RuntimeException {
    private IOException ioError;

    /**
     * The wrapped exception is not set as the cause; read it with getIoError().
     */
    public IoRuntimeException(final IOException ex) {
        ioError = ex;
    }

    public IOException getIoError() {
        return ioError;
    }
}
