/*
 * BLE failure subtype with a fixed message, so catching KaaSBleException also catches it.
 */
package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle refused the authentication.
 */
public class KaaSBleAuthenticationException extends KaaSBleException {

    public KaaSBleAuthenticationException() {
        super("Authentication with the vehicle failed");
    }
}
