/*
 * BLE failure subtype with a fixed message and no cause attached.
 */
package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle disconnected.
 */
public class KaaSBleDisconnectedException extends KaaSBleException {

    public KaaSBleDisconnectedException() {
        super("The vehicle disconnected");
    }
}
