// Stands in for the backend client library: uploads the ECU commands read from a vehicle.
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuCommandPrivate;

import io.reactivex.Single;

import java.util.List;

public interface EcuCommandRepository {
    Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands);

    void evictAll();
}
