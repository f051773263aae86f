/*
 * Immutable wrapper around one command byte.
 */
package com.solraria.kaas.library.external;

/**
 * A vehicle command; its byte is what is sent to the vehicle.
 */
public final class Command {

    private final byte value;

    public Command(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Masking widens the byte to an int from 0 to 255, so (byte) -1 prints as 0xFF.
        return "Command{value=" + String.format("0x%02X", value & 0xFF) + '}';
    }
}
