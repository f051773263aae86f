// Stands in for the backend client library's ECU command: bytes a vehicle hands the phone for the key backend.
package com.solraria.kaas.core;

public final class EcuCommandPrivate {
    String sharedDeviceId;
    String encodedCommand;

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public void setEncodedCommand(String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }
}
