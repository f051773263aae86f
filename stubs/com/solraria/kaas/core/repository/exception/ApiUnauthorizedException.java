// Stands in for the backend client library: a backend call with credentials the key backend did not issue (or has expired).
package com.solraria.kaas.core.repository.exception;

public class ApiUnauthorizedException extends RuntimeException {
    public ApiUnauthorizedException(String message) {
        super(message);
    }
}
