/*
 * BLE failure subtype with a fixed message, catchable together with the other link failures as
 * KaaSBleException.
 */
package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle's clock needs a sync with the backend, which could not be done.
 */
public class KaaSBleTimeSyncException extends KaaSBleException {

    public KaaSBleTimeSyncException() {
        super("Time synchronisation with the vehicle failed");
    }
}
