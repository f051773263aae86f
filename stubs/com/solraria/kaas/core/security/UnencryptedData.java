// Stands in for the backend client library's application bytes received over the vehicle session.
package com.solraria.kaas.core.security;

public final class UnencryptedData {
    private final byte[] data;

    UnencryptedData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
