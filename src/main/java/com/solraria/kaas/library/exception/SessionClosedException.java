/*
 * Unchecked exception carrying a caller-supplied message about the session that is not open.
 */
package com.solraria.kaas.library.exception;

/**
 * The SDK session is not open (or the backend no longer accepts it).
 */
public class SessionClosedException extends RuntimeException {

    public SessionClosedException(String message) {
        super(message);
    }
}
