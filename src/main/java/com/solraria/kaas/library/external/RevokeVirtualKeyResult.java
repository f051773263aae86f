/*
 * Two outcomes of a revocation, OK or REVOCATION_FAILED, with no finer failure detail.
 */
package com.solraria.kaas.library.external;

/**
 * The result of a virtual key revocation.
 */
public enum RevokeVirtualKeyResult {
    OK,
    REVOCATION_FAILED
}
