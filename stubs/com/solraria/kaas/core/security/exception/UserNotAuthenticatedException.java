// Stands in for the backend client library: a key needing user authentication was used while the device is locked.
package com.solraria.kaas.core.security.exception;

public class UserNotAuthenticatedException extends RuntimeException {
    public UserNotAuthenticatedException() {
        super("The user is not authenticated");
    }
}
