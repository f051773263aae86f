// Stands in for the backend client library's repository factory: repositories over the in-process KeyBackend.
package com.solraria.kaas.core.repository;

import android.content.Context;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.net.RestApi;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class RepositoryFactory {
    public static final RepositoryFactory INSTANCE = new RepositoryFactory();

    private Config config;
    private RestApi restApi;
    private LocalEcuMessageRepository ecuMessageRepository;
    private LocalVirtualKeyRepository virtualKeyRepository;
    private EcuCommandRepository ecuCommandRepository;
    private ClientDeviceRepository clientDeviceRepository;
    private RtcSyncRepository rtcSyncRepository;

    private RepositoryFactory() {
    }

    /** Builds a fresh RestApi and repositories (a new phone process: empty caches, no credentials). */
    public synchronized void init(Config config) {
        this.config = config;
        final RestApi api = new RestApi();
        restApi = api;
        ecuMessageRepository = new LocalEcuMessageRepository(api);
        virtualKeyRepository = new LocalVirtualKeyRepository(api, ecuMessageRepository);
        ecuCommandRepository = new EcuCommandRepository() {
            @Override
            public Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands) {
                return Single.fromCallable(() -> KeyBackend.INSTANCE.sendEcuCommands(
                        api.getApiKey(), api.getSecretKey(), new ArrayList<>(ecuCommands)));
            }

            @Override
            public void evictAll() {
                // Commands are uploaded as they come; the phone keeps none.
            }
        };
        clientDeviceRepository = request -> Single.fromCallable(() -> KeyBackend.INSTANCE.updateClientDevice(
                api.getApiKey(), api.getSecretKey(), request));
        rtcSyncRepository = request -> Single.fromCallable(() -> KeyBackend.INSTANCE.getRtcSync(
                api.getApiKey(), api.getSecretKey(), request));
    }

    public synchronized VirtualKeyRepository getVirtualKeyRepository() {
        return initialized(virtualKeyRepository);
    }

    public synchronized EcuMessageRepository getEcuMessageRepository() {
        return initialized(ecuMessageRepository);
    }

    public synchronized EcuCommandRepository getEcuCommandRepository() {
        return initialized(ecuCommandRepository);
    }

    public synchronized ClientDeviceRepository getClientDeviceRepository() {
        return initialized(clientDeviceRepository);
    }

    public synchronized RtcSyncRepository getRtcSyncRepository() {
        return initialized(rtcSyncRepository);
    }

    public synchronized RestApi getRestApi() {
        return initialized(restApi);
    }

    private <T> T initialized(T part) {
        if (config == null) {
            throw new IllegalStateException("RepositoryFactory.init(Config) has not been called");
        }
        return part;
    }

    /** Client settings; kept as given, with no effect in process. */
    public static final class Config {
        private final Context context;
        private HttpLogLevel httpLogLevel = HttpLogLevel.NONE;
        private long callTimeoutMillis;
        private final List<CertificatePinner> certificatePinners = new ArrayList<>();

        public Config(Context context) {
            this.context = context;
        }

        public Config setHttpLoggingLevel(HttpLogLevel level) {
            this.httpLogLevel = level;
            return this;
        }

        public Config setCallTimeout(long timeout, TimeUnit unit) {
            this.callTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Config addCertificatePinner(CertificatePinner pinner) {
            certificatePinners.add(pinner);
            return this;
        }
    }
}
