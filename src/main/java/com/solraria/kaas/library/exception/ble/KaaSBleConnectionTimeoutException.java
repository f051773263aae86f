/*
 * BLE failure subtype that puts the timeout in its message as given, with no unit, e.g. 5000 gives
 * "(timeout 5000)".
 */
package com.solraria.kaas.library.exception.ble;

/**
 * The vehicle was found but the connection did not complete in time.
 */
public class KaaSBleConnectionTimeoutException extends KaaSBleException {

    public KaaSBleConnectionTimeoutException(long timeout) {
        super("Connection to the vehicle timed out (timeout " + timeout + ")");
    }
}
