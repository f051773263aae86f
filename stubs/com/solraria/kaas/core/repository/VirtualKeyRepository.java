// Stands in for the backend client library: the phone's virtual keys, fetched from the key backend and cached.
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface VirtualKeyRepository {
    Flowable<List<VirtualKeyPrivate>> getVirtualKeys();

    Single<List<VirtualKeyPrivate>> getVirtualKey(String id);

    Single<VirtualKeyPrivate> getVirtualKey(String id, boolean flagPublicKeyOnline);

    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request);

    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

    Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);

    void evictAll();
}
