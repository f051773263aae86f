/*
 * Loads the currently selected virtual key using the id stored by key selection. The stored value
 * "0" fails at once with NoSelectedVirtualKeyException. Otherwise the repository result's first
 * entry is returned, and any repository or lookup error becomes a VirtualKeyException.
 */
package com.solraria.kaas.library.internal;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.VirtualKeyException;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

import javax.inject.Inject;

public final class sync {

    private final KaasPreferences keyValueStore;
    private final VirtualKeyRepository repository;

    @Inject
    public sync(final KaasPreferences keyValueStore, final VirtualKeyRepository repository) {
        this.keyValueStore = keyValueStore;
        this.repository = repository;
    }

    public final Single<VirtualKeyPrivate> Callable() {
        final String id = keyValueStore.getString(KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "0");

        if (id.equals("0"))
            return Single.error(new NoSelectedVirtualKeyException("Select one `VirtualKey` using `KaaS#selectVirtualKey()` first"));

        return repository.getVirtualKey(id)
            .map(list -> firstVirtualKey(list))
            .onErrorResumeNext(e -> virtualKeyGone(e));
    }

    private static VirtualKeyPrivate firstVirtualKey(List<VirtualKeyPrivate> list) throws Exception {
        // An empty list throws IndexOutOfBoundsException here, which virtualKeyGone turns into
        // VirtualKeyException.
        return list.get(0);
    }

    /**
     * The original error is discarded, so a repository failure and a missing key look the same to
     * callers.
     */
    private static SingleSource virtualKeyGone(Throwable e) throws Exception {
        return Single.error(new VirtualKeyException("Selected VirtualKey no longer exists"));
    }

}
