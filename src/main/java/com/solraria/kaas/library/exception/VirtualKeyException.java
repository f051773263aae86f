/*
 * Unchecked exception; its only constructor takes the message from the caller.
 */
package com.solraria.kaas.library.exception;

/**
 * The virtual key asked for does not exist.
 */
public class VirtualKeyException extends RuntimeException {

    public VirtualKeyException(String message) {
        super(message);
    }
}
