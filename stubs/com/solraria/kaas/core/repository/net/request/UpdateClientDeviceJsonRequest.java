// Stands in for the backend client library: the body of an "update client device" backend call (its push token).
package com.solraria.kaas.core.repository.net.request;

public final class UpdateClientDeviceJsonRequest {
    private final String pushToken;

    private UpdateClientDeviceJsonRequest(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() { return pushToken; }

    public static final class Builder {
        private final String pushToken;

        public Builder(String pushToken) {
            this.pushToken = pushToken;
        }

        public UpdateClientDeviceJsonRequest build() {
            return new UpdateClientDeviceJsonRequest(pushToken);
        }
    }
}
