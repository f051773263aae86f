/*
 * Session opening outcomes; isSuccessful is true for SUCCESSFUL only, and both error values give
 * false.
 */
package com.solraria.kaas.library.external;

/**
 * The result of opening the SDK session with a session response token.
 */
public enum OpenSessionResult {
    SUCCESSFUL,
    UNKNOWN_ERROR,
    INVALID_SESSION_RESPONSE_TOKEN;

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }
}
