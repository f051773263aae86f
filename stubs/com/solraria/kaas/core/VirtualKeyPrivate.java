// Stands in for the backend client library's virtual key, as the key backend issues and signs it.
package com.solraria.kaas.core;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

public final class VirtualKeyPrivate {
    String id;
    String bluetoothName;
    String sharedDeviceId;
    ModuleType sharedDeviceModuleType;
    long serialNumber;
    DateTime intervalStartDate;
    DateTime intervalEndDate;
    String validityStartDate;
    String validityEndDate;
    String sharedDevicePublicKey;
    int ecuMessageVersion;
    boolean flagClientDevicePublicKeyOnline;
    String clientDeviceActionsAllowed;
    int clientDeviceNumberOfActionsAllowed;
    String signatureMiddleware;
    int virtualKeyVersion;

    public VirtualKeyPrivate() {
    }

    VirtualKeyPrivate copy() {
        VirtualKeyPrivate c = new VirtualKeyPrivate();
        c.id = id;
        c.bluetoothName = bluetoothName;
        c.sharedDeviceId = sharedDeviceId;
        c.sharedDeviceModuleType = sharedDeviceModuleType;
        c.serialNumber = serialNumber;
        c.intervalStartDate = intervalStartDate;
        c.intervalEndDate = intervalEndDate;
        c.validityStartDate = validityStartDate;
        c.validityEndDate = validityEndDate;
        c.sharedDevicePublicKey = sharedDevicePublicKey;
        c.ecuMessageVersion = ecuMessageVersion;
        c.flagClientDevicePublicKeyOnline = flagClientDevicePublicKeyOnline;
        c.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
        c.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
        c.signatureMiddleware = signatureMiddleware;
        c.virtualKeyVersion = virtualKeyVersion;
        return c;
    }

    public String getId() { return id; }
    public String getBluetoothName() { return bluetoothName; }
    public String getSharedDeviceId() { return sharedDeviceId; }
    public ModuleType getSharedDeviceModuleType() { return sharedDeviceModuleType; }
    public long getSerialNumber() { return serialNumber; }
    public DateTime getIntervalStartDate() { return intervalStartDate; }
    public DateTime getIntervalEndDate() { return intervalEndDate; }
    /** ISO-8601, null when the key was made without a validity start. */
    public String getValidityStartDate() { return validityStartDate; }
    /** ISO-8601, null when the key was made without a validity end. */
    public String getValidityEndDate() { return validityEndDate; }
    /** Base64 X.509 public key of the vehicle. */
    public String getSharedDevicePublicKey() { return sharedDevicePublicKey; }
    public int getEcuMessageVersion() { return ecuMessageVersion; }
    public boolean isFlagClientDevicePublicKeyOnline() { return flagClientDevicePublicKeyOnline; }
    public String getClientDeviceActionsAllowed() { return clientDeviceActionsAllowed; }
    public int getClientDeviceNumberOfActionsAllowed() { return clientDeviceNumberOfActionsAllowed; }
    /** Base64 SHA256withECDSA signature of the key backend over the key blob. */
    public String getSignatureMiddleware() { return signatureMiddleware; }
    public int getVirtualKeyVersion() { return virtualKeyVersion; }
}
