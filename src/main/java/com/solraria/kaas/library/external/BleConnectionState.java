/*
 * Four connection states, with the transitional CONNECTING and DISCONNECTING beside the two stable
 * ones.
 */
package com.solraria.kaas.library.external;

/**
 * The state of the BLE connection to the vehicle; names match the BLE library's states.
 */
public enum BleConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DISCONNECTING
}
