/*
 * Unchecked base of the BLE link failures, built either from a message or by wrapping another
 * throwable as its cause.
 */
package com.solraria.kaas.library.exception.ble;

/**
 * A failure of the BLE link to the vehicle.
 */
public class KaaSBleException extends RuntimeException {

    public KaaSBleException(String message) {
        super(message);
    }

    public KaaSBleException(Throwable cause) {
        super(cause);
    }
}
