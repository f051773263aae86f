// Stands in for the backend client library: the backend's answer to a vehicle clock seed, an RTC ECU message.
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuMessagePrivate;

public final class RtcSyncPrivate {
    private final EcuMessagePrivate ecuMessagePrivate;

    public RtcSyncPrivate(EcuMessagePrivate ecuMessagePrivate) {
        this.ecuMessagePrivate = ecuMessagePrivate;
    }

    public EcuMessagePrivate getEcuMessagePrivate() {
        return ecuMessagePrivate;
    }
}
