/*
 * Stand-in for the backend client library's module type: the kind of key box fitted in a vehicle.
 */
package com.solraria.kaas.core.repository.entity;

public enum ModuleType {
    RABBIT,
    MOUSE,
    RCK,
    RCK_2,
    SAE
}
