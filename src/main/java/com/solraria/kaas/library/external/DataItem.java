package com.solraria.kaas.library.external;

import java.util.Arrays;
import java.util.List;

/**
 * A group of items read together by KAAS#getVehicleData, each with its byte length in a request.
 */
public final class DataItem {

    public final List<sync> dataItems;

    public DataItem(sync... items) {
        this.dataItems = Arrays.asList(items);
    }

    @Override
    public String toString() {
        return "DataItem{dataItems=" + dataItems + '}';
    }

    /**
     * One item of the group (async) and its byte length in a request (getState).
     */
    public static final class sync {

        public final Item async;
        public final int getState;

        public sync(Item item, int length) {
            this.async = item;
            this.getState = length;
        }

        @Override
        public String toString() {
            return async + "(" + getState + ")";
        }
    }
}
