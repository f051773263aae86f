// Stands in for the backend client library: the host has no secure lock screen, so keys needing user authentication cannot be made.
package com.solraria.kaas.core.security.exception;

public class NoSecureLockScreenException extends RuntimeException {
    public NoSecureLockScreenException() {
        super("The device has no secure lock screen");
    }
}
