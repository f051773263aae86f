// Stands in for the backend client library: the body of an "update virtual key" backend call.
package com.solraria.kaas.core.repository.net.request;

import org.joda.time.DateTime;

public final class UpdateVirtualKeyJsonRequest {
    private final String id;
    private final int version;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int numberOfActionsAllowed;
    private final String actionsAllowed;
    private final boolean flagPublicKeyOnline;

    private UpdateVirtualKeyJsonRequest(Builder b) {
        id = b.id;
        version = b.version;
        validityStartDate = b.validityStartDate;
        validityEndDate = b.validityEndDate;
        numberOfActionsAllowed = b.numberOfActionsAllowed;
        actionsAllowed = b.actionsAllowed;
        flagPublicKeyOnline = b.flagPublicKeyOnline;
    }

    /** The key's id (or the integrator's id for it). */
    public String getId() { return id; }
    public int getVersion() { return version; }
    public DateTime getValidityStartDate() { return validityStartDate; }
    public DateTime getValidityEndDate() { return validityEndDate; }
    public int getNumberOfActionsAllowed() { return numberOfActionsAllowed; }
    public String getActionsAllowed() { return actionsAllowed; }
    public boolean isFlagPublicKeyOnline() { return flagPublicKeyOnline; }

    public static final class Builder {
        private final String id;
        private final int version;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int numberOfActionsAllowed;
        private final String actionsAllowed;
        private final boolean flagPublicKeyOnline;

        public Builder(String id, int version, DateTime validityStartDate, DateTime validityEndDate,
                       int numberOfActionsAllowed, String actionsAllowed, boolean flagPublicKeyOnline) {
            this.id = id;
            this.version = version;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.numberOfActionsAllowed = numberOfActionsAllowed;
            this.actionsAllowed = actionsAllowed;
            this.flagPublicKeyOnline = flagPublicKeyOnline;
        }

        public UpdateVirtualKeyJsonRequest build() {
            return new UpdateVirtualKeyJsonRequest(this);
        }
    }
}
