/*
 * Unchecked exception with a fixed message that points the caller to the init call.
 */
package com.solraria.kaas.library.exception;

/**
 * Thrown when the SDK is used before KAAS#init.
 */
public class NotInitializedException extends RuntimeException {

    public NotInitializedException() {
        super("KAAS is not initialized, call KAAS#init() first");
    }
}
