/*
 * Ordered list of item codes, added one at a time.
 */
package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

/**
 * The item codes to read from the vehicle in one request.
 */
public class SynthesisRequest {

    /**
     * ArrayList keeps insertion order and accepts duplicates and null, so adding code 5 twice
     * lists it twice.
     */
    private final List<Long> itemList = new ArrayList<>();

    public SynthesisRequest() {
    }

    /**
     * The list itself, not a copy.
     */
    public List<Long> getItemList() {
        return itemList;
    }

    public void addItem(Long itemCode) {
        itemList.add(itemCode);
    }

    @Override
    public String toString() {
        return "SynthesisRequest{itemList=" + itemList + '}';
    }
}
