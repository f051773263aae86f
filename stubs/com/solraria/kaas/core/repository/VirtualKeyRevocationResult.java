// Stands in for the backend client library: the backend's answer to a key revocation.
package com.solraria.kaas.core.repository;

public enum VirtualKeyRevocationResult {
    SUCCESSFUL,
    /** No live key of the caller's client device has that id (unknown or already revoked). */
    VIRTUAL_KEY_NOT_FOUND
}
