/*
 * Possible outcomes of one time synchronisation attempt, separating offline from poor-connection
 * failures.
 */
package com.solraria.kaas.library.internal.e.b;

public enum TimeSyncResult {
    DONE,
    NOT_NEEDED,
    NEEDED_BUT_NO_INTERNET_CONNECTION,
    NEEDED_BUT_BAD_INTERNET_CONNECTION,
    SKIPPED,
    UNKNOWN_ERROR
}
