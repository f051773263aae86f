// Stands in for the backend client library: the body of an "RTC sync" backend call (a vehicle's clock seed).
package com.solraria.kaas.core.repository.net.request;

public final class RtcSyncJsonRequest {
    private final String seed;
    private final String sharedDeviceId;

    private RtcSyncJsonRequest(String seed, String sharedDeviceId) {
        this.seed = seed;
        this.sharedDeviceId = sharedDeviceId;
    }

    /** The seed bytes, Base64 without line breaks. */
    public String getSeed() { return seed; }
    public String getSharedDeviceId() { return sharedDeviceId; }

    public static final class Builder {
        private final String seed;
        private final String sharedDeviceId;

        public Builder(String seed, String sharedDeviceId) {
            this.seed = seed;
            this.sharedDeviceId = sharedDeviceId;
        }

        public RtcSyncJsonRequest build() {
            return new RtcSyncJsonRequest(seed, sharedDeviceId);
        }
    }
}
