// Stand-in for the maker's BLE library: status of a resource response.
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

public enum SegProtocolError {
    NO_ERROR,
    /** No such resource, or not with that method. */
    UNKNOWN_RESOURCE,
    /** The posted content could not be parsed. */
    INVALID_CONTENT,
    /** The posted content was understood but not applied (another device, old serial, stale seed). */
    REJECTED,
    /** Nothing to read there. */
    NO_DATA;

    public boolean isSuccessful() {
        return this == NO_ERROR;
    }
}
