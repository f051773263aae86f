/*
 * Immutable holder of one token; toString prints the whole token in quotes, so logging the object
 * logs the token.
 */
package com.solraria.kaas.library.external;

/**
 * The session request token the app hands to its backend.
 */
public class SessionRequest {

    private final String token;

    public SessionRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "SessionRequest{token='" + token + "'}";
    }
}
