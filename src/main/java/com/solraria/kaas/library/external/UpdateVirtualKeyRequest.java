/*
 * Immutable value object for a key update. The constructor stores eight values as given, the
 * getters return them, and toString prints each one.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * What the app asks for when it updates a virtual key, named by its id or else its integrator id.
 */
public class UpdateVirtualKeyRequest {

    /**
     * Both ids are kept as given; nothing here enforces that one is set, or decides which applies
     * when both are.
     */
    private final String id;
    private final String integratorId;
    /**
     * Stored as a plain int with no range check, so 0 and negative versions are kept.
     */
    private final int version;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    private final boolean flagAccessDevicePublicKeyOnline;

    /**
     * Several positional arguments share a type (two String ids, two DateTimes, then an int and a
     * String), so a swapped pair compiles, e.g. integratorId passed as id. No argument is
     * validated.
     */
    public UpdateVirtualKeyRequest(String id, String integratorId, int version,
            DateTime validityStartDate, DateTime validityEndDate,
            int accessDeviceNumberOfActionsAllowed, String accessDeviceActionsAllowed,
            boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.integratorId = integratorId;
        this.version = version;
        // Start and end dates are not compared, so an end before the start is stored unchanged.
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public int getVersion() {
        return version;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public int getAccessDeviceNumberOfActionsAllowed() {
        return accessDeviceNumberOfActionsAllowed;
    }

    public String getAccessDeviceActionsAllowed() {
        return accessDeviceActionsAllowed;
    }

    /**
     * Boolean getter named with get, matching CreateVirtualKeyRequest.
     */
    public boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }

    @Override
    public String toString() {
        // Prints every field including version; String fields are quoted, so null ones show as
        // 'null'.
        return "UpdateVirtualKeyRequest{" +
                "id='" + id + '\'' +
                ", integratorId='" + integratorId + '\'' +
                ", version=" + version +
                ", validityStartDate=" + validityStartDate +
                ", validityEndDate=" + validityEndDate +
                ", accessDeviceNumberOfActionsAllowed=" + accessDeviceNumberOfActionsAllowed +
                ", accessDeviceActionsAllowed='" + accessDeviceActionsAllowed + '\'' +
                ", flagAccessDevicePublicKeyOnline=" + flagAccessDevicePublicKeyOnline +
                '}';
    }
}
