// Stands in for the backend client library: updates the backend's record of this phone (its push token).
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

public interface ClientDeviceRepository {
    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
