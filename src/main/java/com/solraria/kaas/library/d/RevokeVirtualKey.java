/*
 * A command that revokes one virtual key by id through the repository and reduces the outcome to
 * OK or REVOCATION_FAILED. Callable reads the session-open preference before anything else. When
 * that is false, it returns an error Single with SessionClosedException and builds no request.
 * Otherwise it builds a JSON request from the input's id alone and maps the repository's result.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;

import io.reactivex.Single;

import javax.inject.Inject;

public class RevokeVirtualKey extends Command<RevokeVirtualKeyResult, RevokeVirtualKeyRequest> {
    private final KaasPreferences sessionState;
    private final VirtualKeyRepository repository;

    @Inject
    public RevokeVirtualKey(getState config,
                     reactivex commandContext,
                     KaasPreferences sessionState,
                     VirtualKeyRepository repository,
                     CloseSession compositeDisposableHandler) {
        // The CloseSession goes to the base class's three-argument constructor; this class keeps
        // no reference to it.
        super(config, commandContext, compositeDisposableHandler);
        this.sessionState = sessionState;
        this.repository = repository;
    }

    @Override
    protected final Single<RevokeVirtualKeyResult> Callable(final RevokeVirtualKeyRequest input) {
        if(!this.sessionState.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        // A null input throws NullPointerException here, synchronously inside Callable, rather
        // than coming back as an error Single.
        final RevokeVirtualKeyJsonRequest request = new RevokeVirtualKeyJsonRequest.Builder(input.getId()).build();
        return this.repository.revokeVirtualKey(request).map(RevokeVirtualKey::toRevokeResult);
    }

    private static RevokeVirtualKeyResult toRevokeResult(final VirtualKeyRevocationResult result) {
        // Every result other than SUCCESSFUL becomes REVOCATION_FAILED. A null result makes the
        // switch throw NullPointerException, which errors the Single.
        switch (result) {
            case SUCCESSFUL:
                return RevokeVirtualKeyResult.OK;
            default:
                return RevokeVirtualKeyResult.REVOCATION_FAILED;
        }
    }

    @Override
    protected final String Callable() {
        return "RevokeVirtualKey";
    }
}
