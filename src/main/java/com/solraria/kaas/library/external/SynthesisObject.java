/*
 * Mutable sample: built empty, then filled field by field through setters.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * One sample of a vehicle data item: value, unit, time and error code (0 when the value is valid).
 */
public class SynthesisObject {

    /**
     * Defaults to 0, so a sample whose error was never set reads as valid.
     */
    private int error;
    /**
     * Typed Object, so readers must check or cast its runtime type; like timestamp and unit, it
     * stays null until set.
     */
    private Object value;
    private DateTime timestamp;
    private Unit unit;

    public SynthesisObject() {
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        // Prints value first and error last, not in field order.
        return "SynthesisObject{" +
                "value=" + value +
                ", unit=" + unit +
                ", timestamp=" + timestamp +
                ", error=" + error +
                '}';
    }
}
