/*
 * Collects samples per item, merging repeated additions for the same item.
 */
package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The samples the vehicle sent, per item, in arrival order.
 */
public class SynthesisResponse {

    /**
     * LinkedHashMap keeps items in first-added order; adding again for an existing item does not
     * move it.
     */
    private final Map<Item, List<SynthesisObject>> synthesisResponseItems = new LinkedHashMap<>();

    public SynthesisResponse() {
    }

    /**
     * Samples for an item already present are appended to its list.
     */
    public void addItem(Item item, List<SynthesisObject> synthesisObjects) {
        List<SynthesisObject> objects = synthesisResponseItems.get(item);
        // The first addition for an item creates its list. For example, adding two samples and
        // then one more for the same item leaves one key with three samples.
        if (objects == null) {
            objects = new ArrayList<>();
            synthesisResponseItems.put(item, objects);
        }
        // For a new item, a null list throws NullPointerException here, after the item's empty
        // list was already put in the map.
        objects.addAll(synthesisObjects);
    }

    public Map<Item, List<SynthesisObject>> getSynthesisResponseItems() {
        return synthesisResponseItems;
    }

    @Override
    public String toString() {
        return "SynthesisResponse{synthesisResponseItems=" + synthesisResponseItems + '}';
    }
}
