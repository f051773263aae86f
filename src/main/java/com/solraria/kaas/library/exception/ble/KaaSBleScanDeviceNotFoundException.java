/*
 * BLE failure subtype with a fixed message; unlike the timeout subtype, it carries no timeout
 * value.
 */
package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle was not found by the scan before the timeout.
 */
public class KaaSBleScanDeviceNotFoundException extends KaaSBleException {

    public KaaSBleScanDeviceNotFoundException() {
        super("Vehicle not found");
    }
}
