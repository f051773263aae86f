// Stand-in for the maker's BLE library: a resource request (GET, or POST with a body).
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.net.URI;
import java.util.concurrent.TimeUnit;

public final class Request {
    private final URI resource;
    private final byte[] body;
    private final long timeoutMillis;

    private Request(URI resource, byte[] body, long timeoutMillis) {
        this.resource = resource;
        this.body = body;
        this.timeoutMillis = timeoutMillis;
    }

    public URI getResource() {
        return resource;
    }

    /** The POST body, or null for a GET. */
    public byte[] getBody() {
        return body;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static final class Builder {
        private final URI resource;
        private byte[] body;
        private long timeoutMillis = 5000;

        public Builder(URI resource) {
            this.resource = resource;
        }

        public Builder get() {
            body = null;
            return this;
        }

        public Builder post(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder timeout(long timeout, TimeUnit unit) {
            timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Request build() {
            return new Request(resource, body, timeoutMillis);
        }
    }
}
