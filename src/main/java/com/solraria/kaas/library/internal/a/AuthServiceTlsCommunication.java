/*
 * Adapts an AuthService channel to TlsCommunication so the security layer can run its TLS exchange
 * over it. Writes go out through send, and incoming data arrives from receive, with each item
 * wrapped in a TlsDataContainer.
 */
package com.solraria.kaas.library.internal.a;

import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

final class AuthServiceTlsCommunication implements TlsCommunication {

    private final AuthService authService;

    AuthServiceTlsCommunication(final AuthService authService) {
        this.authService = authService;
    }

    @Override
    public final Single<TlsWriteDataResponse> writeData(final TlsWriteDataRequest request) {
        // The reply bytes are ignored. A completed send always maps to SUCCESSFUL, while a failed
        // send surfaces only as an error of the Single.
        return authService.send(request.getPayload()).map(ignored -> buildSuccessResponse(ignored));
    }

    private static TlsWriteDataResponse buildSuccessResponse(byte[] bytes) throws Exception {
        return TlsWriteDataResponse.build(TlsWriteDataResponse.State.SUCCESSFUL);
    }

    @Override
    public final Flowable<TlsDataContainer> dataReceived() {
        return authService.receive().map(TlsDataContainer::new);
    }
}
