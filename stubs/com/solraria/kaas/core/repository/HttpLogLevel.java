// Stands in for the backend client library: how much of its HTTP traffic the client logs (kept, no effect in process).
package com.solraria.kaas.core.repository;

public enum HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
