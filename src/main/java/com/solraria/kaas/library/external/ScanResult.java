/*
 * Two-value scan outcome, so callers only learn whether the vehicle was seen.
 */
package com.solraria.kaas.library.external;

/**
 * Whether the vehicle of the selected virtual key was seen by the scan.
 */
public enum ScanResult {
    VISIBLE,
    NOT_VISIBLE
}
