/*
 * Unchecked exception whose fixed message tells the caller to clear the SDK before initialising
 * again.
 */
package com.solraria.kaas.library.exception;

/**
 * Thrown when KAAS#init is called on an SDK that is already initialised.
 */
public class AlreadyInitializedException extends RuntimeException {

    public AlreadyInitializedException() {
        super("KAAS is already initialized, call KAAS#clear() first");
    }
}
