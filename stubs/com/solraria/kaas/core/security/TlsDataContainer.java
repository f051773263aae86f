// Stands in for the backend client library's container of bytes received from the vehicle link.
package com.solraria.kaas.core.security;

public final class TlsDataContainer {
    private final byte[] data;

    public TlsDataContainer(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
