// Stands in for the backend client library: the phone's local store of ECU messages per shared device.
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface EcuMessageRepository {
    Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId);

    Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds);

    void evictAll();
}
