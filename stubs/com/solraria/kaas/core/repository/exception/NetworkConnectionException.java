// Stands in for the backend client library: a backend call that could not reach the network.
package com.solraria.kaas.core.repository.exception;

public class NetworkConnectionException extends RuntimeException {
    public NetworkConnectionException(String message) {
        super(message);
    }
}
