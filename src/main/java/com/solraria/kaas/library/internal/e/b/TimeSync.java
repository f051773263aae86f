/*
 * Contract for syncing a device's clock over a TransferService: synchronise runs one check, start
 * and stop manage a background watcher, and the constants name the device resources used.
 */
package com.solraria.kaas.library.internal.e.b;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Single;

import java.net.URI;

public interface TimeSync {
    URI TIME_ST_URI = URI.create("time/st");
    URI TIME_SEED_URI = URI.create("time/seed");
    URI SET_URI = URI.create("se/set");

    Single<TimeSyncResult> synchronise(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate);

    void start(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate);
    void stop();
}
