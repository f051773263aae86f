// Stands in for the backend client library's virtual key repository: key backend calls plus the phone's key cache.
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/** Revoked keys stay in the cache until the next getVirtualKeys(). */
final class LocalVirtualKeyRepository implements VirtualKeyRepository {
    private final RestApi restApi;
    private final LocalEcuMessageRepository ecuMessages;
    private final Map<String, VirtualKeyPrivate> cache = new LinkedHashMap<>();

    LocalVirtualKeyRepository(RestApi restApi, LocalEcuMessageRepository ecuMessages) {
        this.restApi = restApi;
        this.ecuMessages = ecuMessages;
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getVirtualKeys() {
        return Flowable.fromCallable(() -> {
            final List<VirtualKeyPrivate> keys = KeyBackend.INSTANCE.getVirtualKeys(restApi.getApiKey(), restApi.getSecretKey());
            synchronized (cache) {
                cache.clear();
                for (VirtualKeyPrivate key : keys) {
                    cache.put(key.getId(), key);
                }
            }
            return keys;
        });
    }

    @Override
    public Single<List<VirtualKeyPrivate>> getVirtualKey(String id) {
        return Single.fromCallable(() -> {
            synchronized (cache) {
                final VirtualKeyPrivate key = cache.get(id);
                return key == null ? Collections.<VirtualKeyPrivate>emptyList() : Collections.singletonList(key);
            }
        });
    }

    @Override
    public Single<VirtualKeyPrivate> getVirtualKey(String id, boolean flagPublicKeyOnline) {
        return Single.fromCallable(() -> {
            synchronized (cache) {
                final VirtualKeyPrivate key = cache.get(id);
                if (key == null) {
                    throw new NoSuchElementException("No cached virtual key " + id);
                }
                return key;
            }
        });
    }

    @Override
    public Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        return Single.fromCallable(() -> keep(KeyBackend.INSTANCE.createVirtualKey(
                restApi.getApiKey(), restApi.getSecretKey(), request)));
    }

    @Override
    public Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        return Single.fromCallable(() -> keep(KeyBackend.INSTANCE.updateVirtualKey(
                restApi.getApiKey(), restApi.getSecretKey(), request)));
    }

    @Override
    public Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest request) {
        return Single.fromCallable(() -> {
            final VirtualKeyPrivate revoked = KeyBackend.INSTANCE.revokeVirtualKey(
                    restApi.getApiKey(), restApi.getSecretKey(), request);
            if (revoked == null) {
                return VirtualKeyRevocationResult.VIRTUAL_KEY_NOT_FOUND;
            }
            ecuMessages.fetch(Collections.singletonList(revoked.getSharedDeviceId()));
            return VirtualKeyRevocationResult.SUCCESSFUL;
        });
    }

    @Override
    public void evictAll() {
        synchronized (cache) {
            cache.clear();
        }
    }

    /** Caches the key and brings its device's new ECU message into the local store. */
    private VirtualKeyPrivate keep(VirtualKeyPrivate key) {
        synchronized (cache) {
            cache.put(key.getId(), key);
        }
        ecuMessages.fetch(Collections.singletonList(key.getSharedDeviceId()));
        return key;
    }
}
