/*
 * Holds the given map by reference with no copy, so later changes to that map show through getData
 * and toString.
 */
package com.solraria.kaas.library.push;

import java.util.Map;

/**
 * A push message the app received, with its data.
 */
public class PushMessage {

    private final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PushMessage{data=" + data + '}';
    }
}
