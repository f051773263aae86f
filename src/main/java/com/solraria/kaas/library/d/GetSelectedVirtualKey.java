/*
 * Gets the selected virtual key for SDK callers, guarded by the SESSION_OPEN flag in
 * KaasPreferences. Only when that flag is set does it call virtualKeySource and map the emitted
 * value through VirtualKeyConverter; otherwise it returns a SessionClosedException. The argument
 * is never read.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.library.a.VirtualKeyConverter;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.sync;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Returns the selected virtual key, converted to the public VirtualKey type.
 */
public class GetSelectedVirtualKey extends Command<VirtualKey, Object> {

    private final KaasPreferences preferences;
    private final VirtualKeyConverter converter;
    /**
     * Its Callable() supplies the internal key as a Single, which this class only maps and never
     * caches.
     */
    private final sync virtualKeySource;

    @Inject
    public GetSelectedVirtualKey(final getState state,
                final reactivex callbacks,
                final KaasPreferences preferences,
                final VirtualKeyConverter converter,
                final sync virtualKeySource) {
        super(state, callbacks);
        this.preferences = preferences;
        this.converter = converter;
        this.virtualKeySource = virtualKeySource;
    }

    /**
     * The flag is read once, when this method runs, not on each subscription. So a Single built
     * while the session was open keeps the virtualKeySource path even if CloseSession completes
     * before it is subscribed.
     */
    @Override
    protected final Single<VirtualKey> Callable(final Object _ignored) {
        // A closed session fails at once without calling virtualKeySource.
        if (!preferences.getBoolean(KaasPreferences.Key.SESSION_OPEN))
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // Errors from virtualKeySource reach the caller as they are; only a value is converted.
        return virtualKeySource.Callable().map(converter::convert);
    }

    /**
     * Fixed name of this command, an overload of Callable(Object) told apart by having no
     * parameter.
     */
    @Override
    protected final String Callable() {
        return "GetSelectedVirtualKey";
    }
}
