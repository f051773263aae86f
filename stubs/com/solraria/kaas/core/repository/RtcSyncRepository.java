// Stands in for the backend client library: asks the backend for the clock message answering a vehicle's seed.
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

public interface RtcSyncRepository {
    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);
}
