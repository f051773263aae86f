/*
 * Immutable holder of the returned token; toString prints it in full between quotes, and a null
 * token shows as 'null'.
 */
package com.solraria.kaas.library.external;

/**
 * The session response token the app got back from its backend.
 */
public class SessionResponse {

    private final String token;

    public SessionResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "SessionResponse{token='" + token + "'}";
    }
}
