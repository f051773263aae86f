// Stands in for the backend client library's request to write bytes to the vehicle link.
package com.solraria.kaas.core.security;

public final class TlsWriteDataRequest {
    private final byte[] payload;

    TlsWriteDataRequest(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
