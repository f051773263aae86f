/*
 * Fixed-length group of item entries built from varargs.
 */
package com.solraria.kaas.library.external;

import java.util.Arrays;
import java.util.List;

/**
 * A group of items read together by KAAS#getVehicleData, each with its byte length in a request.
 */
public final class DataItem {

    public final List<Entry> dataItems;

    public DataItem(Entry... items) {
        // Arrays.asList wraps the varargs array. add or remove throws
        // UnsupportedOperationException, and set writes through to an array the caller passed
        // explicitly.
        this.dataItems = Arrays.asList(items);
    }

    @Override
    public String toString() {
        return "DataItem{dataItems=" + dataItems + '}';
    }

    /**
     * One item of the group and its byte length in a request.
     */
    public static final class Entry {

        public final Item item;
        public final int length;

        public Entry(Item item, int length) {
            this.item = item;
            this.length = length;
        }

        @Override
        public String toString() {
            // Prints as item(length), e.g. an entry with length 4 shows the item's own toString
            // followed by (4).
            return item + "(" + length + ")";
        }
    }
}
