/*
 * Five units, each paired with the int code the vehicle uses.
 */
package com.solraria.kaas.library.external;

/**
 * The unit of a vehicle data value, with the code the vehicle sends.
 */
public enum Unit {
    NONE(0),
    PERCENT(1),
    KILOMETER(2),
    BAR(3),
    DEGREE(4);

    private final int code;

    Unit(int code) {
        this.code = code;
    }

    /**
     * Maps a unit code sent by the vehicle; an unknown code gives NONE.
     */
    public static Unit valueOf(int code) {
        // Linear search over values(): code 3 gives BAR, and code 9 gives NONE just like code 0,
        // so an unknown code reads the same as a real NONE.
        for (Unit unit : values()) {
            if (unit.code == code) {
                return unit;
            }
        }
        return NONE;
    }
}
