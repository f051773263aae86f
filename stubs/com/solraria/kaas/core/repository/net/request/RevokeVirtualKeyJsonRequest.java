// Stands in for the backend client library: the body of a "revoke virtual key" backend call.
package com.solraria.kaas.core.repository.net.request;

public final class RevokeVirtualKeyJsonRequest {
    private final String id;

    private RevokeVirtualKeyJsonRequest(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    public static final class Builder {
        private final String id;

        public Builder(String id) {
            this.id = id;
        }

        public RevokeVirtualKeyJsonRequest build() {
            return new RevokeVirtualKeyJsonRequest(id);
        }
    }
}
