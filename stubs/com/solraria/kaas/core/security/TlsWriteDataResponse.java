// Stands in for the backend client library's outcome of a write to the vehicle link.
package com.solraria.kaas.core.security;

public final class TlsWriteDataResponse {
    public enum State {
        SUCCESSFUL,
        FAILED
    }

    private final State state;

    private TlsWriteDataResponse(State state) {
        this.state = state;
    }

    public static TlsWriteDataResponse build(State state) {
        return new TlsWriteDataResponse(state);
    }

    State getState() {
        return state;
    }
}
