// Stands in for the backend client library: the body of a "create virtual key" backend call.
package com.solraria.kaas.core.repository.net.request;

import org.joda.time.DateTime;

public final class CreateVirtualKeyJsonRequest {
    private final String id;
    private final String sharedDeviceId;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int numberOfActionsAllowed;
    private final String actionsAllowed;
    private final boolean flagPublicKeyOnline;

    private CreateVirtualKeyJsonRequest(Builder b) {
        id = b.id;
        sharedDeviceId = b.sharedDeviceId;
        validityStartDate = b.validityStartDate;
        validityEndDate = b.validityEndDate;
        numberOfActionsAllowed = b.numberOfActionsAllowed;
        actionsAllowed = b.actionsAllowed;
        flagPublicKeyOnline = b.flagPublicKeyOnline;
    }

    public String getId() { return id; }
    public String getSharedDeviceId() { return sharedDeviceId; }
    public DateTime getValidityStartDate() { return validityStartDate; }
    public DateTime getValidityEndDate() { return validityEndDate; }
    public int getNumberOfActionsAllowed() { return numberOfActionsAllowed; }
    public String getActionsAllowed() { return actionsAllowed; }
    public boolean isFlagPublicKeyOnline() { return flagPublicKeyOnline; }

    public static final class Builder {
        private final String id;
        private final String sharedDeviceId;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int numberOfActionsAllowed;
        private final String actionsAllowed;
        private final boolean flagPublicKeyOnline;

        public Builder(String id, String sharedDeviceId, DateTime validityStartDate, DateTime validityEndDate,
                       int numberOfActionsAllowed, String actionsAllowed, boolean flagPublicKeyOnline) {
            this.id = id;
            this.sharedDeviceId = sharedDeviceId;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.numberOfActionsAllowed = numberOfActionsAllowed;
            this.actionsAllowed = actionsAllowed;
            this.flagPublicKeyOnline = flagPublicKeyOnline;
        }

        public CreateVirtualKeyJsonRequest build() {
            return new CreateVirtualKeyJsonRequest(this);
        }
    }
}
