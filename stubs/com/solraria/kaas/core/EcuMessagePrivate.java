// Stands in for the backend client library's ECU message: a numbered message from the key backend for one vehicle.
package com.solraria.kaas.core;

public final class EcuMessagePrivate {
    private final long serialNumber;
    private final String encodedMessage;

    EcuMessagePrivate(long serialNumber, String encodedMessage) {
        this.serialNumber = serialNumber;
        this.encodedMessage = encodedMessage;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    /** Base64 (standard) of the UTF-8 JSON message bytes. */
    public String getEncodedMessage() {
        return encodedMessage;
    }
}
