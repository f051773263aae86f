/*
 * Unchecked exception; its only constructor takes the whole message from the caller.
 */
package com.solraria.kaas.library.exception;

/**
 * No virtual key is selected.
 */
public class NoSelectedVirtualKeyException extends RuntimeException {

    public NoSelectedVirtualKeyException(String message) {
        super(message);
    }
}
