package com.solraria.kaas.library;

/**
 * A generic interface for callbacks
 *
 */
public interface Callback<T> {
    /** Called when the processed task succeeded */
    void onSuccess(T item);

    /** Called when an error occurred while processing the task */
    void onError(Throwable error);
}
