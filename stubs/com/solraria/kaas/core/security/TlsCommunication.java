// Stands in for the backend client library's secure-channel transport, which the SDK implements over the vehicle link.
package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface TlsCommunication {
    Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request);

    Flowable<TlsDataContainer> dataReceived();
}
