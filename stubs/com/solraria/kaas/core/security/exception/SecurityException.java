// Stands in for the backend client library: a security check failed (e.g. a virtual key's signature).
package com.solraria.kaas.core.security.exception;

public class SecurityException extends RuntimeException {
    public SecurityException(String message) {
        super(message);
    }
}
