// Stand-in for the maker's BLE library: establishConnection fails with this when authentication is not successful.
package com.solraria.kaas.ble.exception;

public class BleAuthenticationException extends Exception {
    public BleAuthenticationException(String message) {
        super(message);
    }
}
