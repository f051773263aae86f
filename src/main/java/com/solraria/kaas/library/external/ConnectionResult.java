/*
 * Single-value enum: a completed connection always reports SUCCESSFUL.
 */
package com.solraria.kaas.library.external;

/**
 * The result of a connection to the vehicle; failures arrive as errors.
 */
public enum ConnectionResult {
    SUCCESSFUL
}
