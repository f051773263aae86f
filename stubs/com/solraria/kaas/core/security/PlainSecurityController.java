// Stands in for the backend client library's security controller: plain framing, no encryption.
package com.solraria.kaas.core.security;

import android.app.KeyguardManager;
import android.content.Context;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Key pairs: the online pair is made by every initProvider, the offline pair only by
 * initProvider(true), which also turns user authentication on (the host must have a secure lock
 * screen and be unlocked, per its KeyguardManager). With user authentication on, a session for a key
 * whose flagClientDevicePublicKeyOnline is set also needs the host unlocked.
 *
 * Session frames (first byte = type): phone HELLO 0x01 + keyId; vehicle CHALLENGE 0x02 + 16 bytes or
 * REFUSED 0x7F + reason; phone PROOF 0x03 + SHA256withECDSA signature of the challenge; vehicle
 * ACCEPTED 0x04; then DATA 0x10 + application bytes either way; phone CLOSE 0x20.
 */
final class PlainSecurityController implements SecurityController {
    static final byte HELLO = 0x01;
    static final byte CHALLENGE = 0x02;
    static final byte PROOF = 0x03;
    static final byte ACCEPTED = 0x04;
    static final byte DATA = 0x10;
    static final byte CLOSE = 0x20;
    static final byte REFUSED = 0x7F;

    private volatile SecurityFactory.Config config;
    private KeyPair onlineKeyPair;
    private KeyPair offlineKeyPair;
    private boolean userAuthentication;
    private Channel channel;

    /** DATA received since the last tlsWriteData, replayed to new tlsDataReceived subscribers. */
    private final Object dataLock = new Object();
    private final List<UnencryptedData> sinceLastWrite = new ArrayList<>();
    private final PublishProcessor<UnencryptedData> received = PublishProcessor.create();

    void configure(SecurityFactory.Config config) {
        this.config = config;
    }

    @Override
    public Single<InitResult> initProvider(boolean tryToActivate) {
        return Single.fromCallable(() -> {
            if (tryToActivate) {
                checkUserAuthenticated();
            }
            synchronized (this) {
                if (onlineKeyPair == null) {
                    onlineKeyPair = newEcKeyPair();
                }
                if (tryToActivate && offlineKeyPair == null) {
                    offlineKeyPair = newEcKeyPair();
                }
                userAuthentication = tryToActivate;
            }
            return new InitResult(true);
        });
    }

    @Override
    public Single<String> getPublicKey(boolean online) {
        return Single.fromCallable(() -> {
            final KeyPair pair;
            synchronized (this) {
                pair = online ? onlineKeyPair : userAuthentication ? offlineKeyPair : null;
            }
            if (pair == null) {
                throw new IllegalStateException("No " + (online ? "online" : "offline") + " key pair; call initProvider first");
            }
            return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        });
    }

    @Override
    public Single<Boolean> verifyData(byte[] publicKey, byte[] data, byte[] signature) {
        return Single.fromCallable(() -> {
            final Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey)));
            verifier.update(data);
            try {
                return verifier.verify(signature);
            } catch (SignatureException e) {
                return false;
            }
        });
    }

    /** The last argument (true for RABBIT links) is not used: every link gets the same framing. */
    @Override
    public Single<SessionResult> openSession(TlsCommunication tls, VirtualKeyPrivate virtualKey, boolean rabbit) {
        final long timeoutMillis = config.tlsHandshakeTimeoutMillis;
        return Single.<SessionResult>create(emitter -> {
            final boolean online = virtualKey.isFlagClientDevicePublicKeyOnline();
            final KeyPair pair;
            final boolean checkUser;
            synchronized (this) {
                pair = online || !userAuthentication || offlineKeyPair == null ? onlineKeyPair : offlineKeyPair;
                checkUser = userAuthentication && online;
            }
            if (pair == null) {
                throw new IllegalStateException("No key pair; call initProvider first");
            }
            if (checkUser) {
                checkUserAuthenticated();
            }
            closeSession();

            final Channel handshake = new Channel(tls);
            emitter.setCancellable(() -> {
                if (!handshake.accepted) {
                    handshake.link.dispose();
                }
            });
            handshake.link.add(tls.dataReceived().subscribe(container -> {
                final byte[] frame = container.getData();
                if (frame == null || frame.length == 0) {
                    return;
                }
                final byte[] body = Arrays.copyOfRange(frame, 1, frame.length);
                switch (frame[0]) {
                    case CHALLENGE:
                        handshake.link.add(write(tls, PROOF, sign(pair.getPrivate(), body))
                                .subscribe(response -> { }, emitter::tryOnError));
                        break;
                    case ACCEPTED:
                        if (!emitter.isDisposed()) {
                            handshake.accepted = true;
                            synchronized (this) {
                                channel = handshake;
                            }
                            emitter.onSuccess(new SessionResult(true));
                        }
                        break;
                    case REFUSED:
                        emitter.onSuccess(new SessionResult(false));
                        break;
                    case DATA:
                        if (handshake.accepted) {
                            deliver(body);
                        }
                        break;
                    default:
                        break;
                }
            }, emitter::tryOnError));
            handshake.link.add(write(tls, HELLO, virtualKey.getId().getBytes(StandardCharsets.UTF_8))
                    .subscribe(response -> { }, emitter::tryOnError));
        }).timeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void closeSession() {
        final Channel current;
        synchronized (this) {
            current = channel;
            channel = null;
        }
        synchronized (dataLock) {
            sinceLastWrite.clear();
        }
        if (current != null) {
            write(current.tls, CLOSE, new byte[0]).subscribe(response -> { }, error -> { });
            current.link.dispose();
        }
    }

    @Override
    public Single<OperationResult> tlsWriteData(byte[] data) {
        return Single.defer(() -> {
            final Channel current;
            synchronized (this) {
                current = channel;
            }
            if (current == null) {
                return Single.just(new OperationResult(false));
            }
            synchronized (dataLock) {
                sinceLastWrite.clear();
            }
            return write(current.tls, DATA, data)
                    .map(response -> new OperationResult(response.getState() == TlsWriteDataResponse.State.SUCCESSFUL));
        });
    }

    /** DATA payloads of the open session: those since the last write, then each new one. */
    @Override
    public Flowable<UnencryptedData> tlsDataReceived() {
        return Flowable.create(emitter -> {
            synchronized (dataLock) {
                for (UnencryptedData data : sinceLastWrite) {
                    emitter.onNext(data);
                }
                emitter.setDisposable(received.subscribe(emitter::onNext));
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public void reset() {
        closeSession();
        synchronized (this) {
            onlineKeyPair = null;
            offlineKeyPair = null;
            userAuthentication = false;
        }
    }

    private void deliver(byte[] payload) {
        synchronized (dataLock) {
            final UnencryptedData data = new UnencryptedData(payload);
            sinceLastWrite.add(data);
            received.onNext(data);
        }
    }

    private void checkUserAuthenticated() {
        final KeyguardManager keyguard = (KeyguardManager) config.context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguard.isDeviceSecure()) {
            throw new NoSecureLockScreenException();
        }
        if (keyguard.isDeviceLocked()) {
            throw new UserNotAuthenticatedException();
        }
    }

    private static Single<TlsWriteDataResponse> write(TlsCommunication tls, byte type, byte[] body) {
        final byte[] frame = new byte[body.length + 1];
        frame[0] = type;
        System.arraycopy(body, 0, frame, 1, body.length);
        return tls.writeData(new TlsWriteDataRequest(frame));
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        final Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key);
        signer.update(data);
        return signer.sign();
    }

    private static KeyPair newEcKeyPair() throws GeneralSecurityException {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    private static final class Channel {
        final TlsCommunication tls;
        final CompositeDisposable link = new CompositeDisposable();
        volatile boolean accepted;

        Channel(TlsCommunication tls) {
            this.tls = tls;
        }
    }
}
