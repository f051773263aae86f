// Stands in for the backend client library's security factory: one security controller per process.
package com.solraria.kaas.core.security;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public final class SecurityFactory {
    public static final SecurityFactory INSTANCE = new SecurityFactory();

    private PlainSecurityController controller;

    private SecurityFactory() {
    }

    /** The process's controller; it takes this config (host context, handshake timeout) from now on. */
    public synchronized SecurityController getSecurityController(Config config) {
        if (controller == null) {
            controller = new PlainSecurityController();
        }
        controller.configure(config);
        return controller;
    }

    public static final class Config {
        final Context context;
        long tlsHandshakeTimeoutMillis = 5000;

        public Config(Context context) {
            this.context = context;
        }

        public Config setTlsHandshakeTimeout(long timeout, TimeUnit unit) {
            this.tlsHandshakeTimeoutMillis = unit.toMillis(timeout);
            return this;
        }
    }
}
