/*
 * Holds an Android SparseArray that maps int item codes to their options.
 */
package com.solraria.kaas.library.external;

import android.util.SparseArray;

/**
 * The items to watch for changes, keyed by item code.
 */
public class SynthesisChangedRequest {

    private final SparseArray<SynthesisChangedOptions> itemSynthesisChanged;

    public SynthesisChangedRequest(SparseArray<SynthesisChangedOptions> itemSynthesisChanged) {
        // Keeps the caller's SparseArray itself, so later changes to it show through the getter; a
        // null array is kept too.
        this.itemSynthesisChanged = itemSynthesisChanged;
    }

    public SparseArray<SynthesisChangedOptions> getItemSynthesisChanged() {
        return itemSynthesisChanged;
    }

    @Override
    public String toString() {
        return "SynthesisChangedRequest{itemSynthesisChanged=" + itemSynthesisChanged + '}';
    }
}
