/*
 * Device clock states, each tied to the status byte the device returns.
 */
package com.solraria.kaas.library.internal.e.b;

public enum TimeSyncState {
    SYNCHRONISED(0),
    ACCEPTABLE(1),
    NEEDED(2);

   private Integer value;

    TimeSyncState(Integer value) {
        this.value = value;
    }

    /**
     * Compares the byte with each constant's value; any byte other than 0, 1 or 2, such as 7 or a
     * negative one, maps to ACCEPTABLE.
     */
    public static TimeSyncState fromValue(byte value) {
        for (TimeSyncState timeSyncState : TimeSyncState.values()) {
            if (timeSyncState.value == value) {
                return timeSyncState;
            }
        }
        return ACCEPTABLE;
    }
}
