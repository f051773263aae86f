// Stands in for the backend client library's ECU message repository: the phone's local store, filled from the key backend.
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.net.RestApi;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.BehaviorProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocalEcuMessageRepository implements EcuMessageRepository {
    private final RestApi restApi;
    private final Map<String, BehaviorProcessor<List<EcuMessagePrivate>>> store = new HashMap<>();

    LocalEcuMessageRepository(RestApi restApi) {
        this.restApi = restApi;
    }

    /** The device's local list now, then again after every change. */
    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId) {
        return processor(sharedDeviceId).onBackpressureLatest();
    }

    /** Fetches the backend's messages for these devices into the local store. */
    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds) {
        return Single.fromCallable(() -> fetch(sharedDeviceIds));
    }

    @Override
    public synchronized void evictAll() {
        for (BehaviorProcessor<List<EcuMessagePrivate>> processor : store.values()) {
            processor.onNext(Collections.emptyList());
        }
    }

    List<EcuMessagePrivate> fetch(List<String> sharedDeviceIds) {
        final List<EcuMessagePrivate> all = new ArrayList<>();
        for (String sharedDeviceId : sharedDeviceIds) {
            final List<EcuMessagePrivate> messages = KeyBackend.INSTANCE.getEcuMessages(
                    restApi.getApiKey(), restApi.getSecretKey(), Collections.singletonList(sharedDeviceId));
            synchronized (this) {
                processor(sharedDeviceId).onNext(Collections.unmodifiableList(messages));
            }
            all.addAll(messages);
        }
        return all;
    }

    private synchronized BehaviorProcessor<List<EcuMessagePrivate>> processor(String sharedDeviceId) {
        BehaviorProcessor<List<EcuMessagePrivate>> processor = store.get(sharedDeviceId);
        if (processor == null) {
            processor = BehaviorProcessor.createDefault(Collections.<EcuMessagePrivate>emptyList());
            store.put(sharedDeviceId, processor);
        }
        return processor;
    }
}
