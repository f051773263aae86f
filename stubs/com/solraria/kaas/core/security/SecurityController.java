// Stands in for the backend client library's security controller: phone key pairs, signature checks and the vehicle session (plain framing, no encryption).
package com.solraria.kaas.core.security;

import com.solraria.kaas.core.VirtualKeyPrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface SecurityController {
    Single<InitResult> initProvider(boolean tryToActivate);

    Single<String> getPublicKey(boolean online);

    Single<Boolean> verifyData(byte[] publicKey, byte[] data, byte[] signature);

    Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey, boolean rabbit);

    void closeSession();

    Single<OperationResult> tlsWriteData(byte[] data);

    Flowable<UnencryptedData> tlsDataReceived();

    void reset();

    final class InitResult {
        private final boolean successful;

        InitResult(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }

    final class SessionResult {
        private final boolean successful;

        SessionResult(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }

    final class OperationResult {
        private final boolean successful;

        OperationResult(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }
}
