/*
 * Copies 24 dependencies into the fields of a KAAS object. The constructor keeps one javax.inject
 * Provider per dependency, and injectMembers asks each provider for one value and passes it to the
 * matching static setter. The setters write straight into KAAS fields, so KAAS must sit in this
 * package and keep those fields visible here. Callers can also use any setter alone to fill one
 * field without an injector instance. Fields are always filled in the same fixed order, with one
 * get() per provider per injection.
 */
package com.solraria.kaas.library;

import com.solraria.kaas.library.d.DisconnectVehicleCommand;
import com.solraria.kaas.library.d.GetVirtualKeys;
import com.solraria.kaas.library.d.ReadVehicleData;
import com.solraria.kaas.library.d.OpenSession;
import com.solraria.kaas.library.d.SendCommand;
import com.solraria.kaas.library.d.DiscoverVehicleData;
import com.solraria.kaas.library.d.UpdateVirtualKey;
import com.solraria.kaas.library.d.SessionTokenRequest;
import com.solraria.kaas.library.d.GetVehicleData;
import com.solraria.kaas.library.d.VehicleDataChanged;
import com.solraria.kaas.library.d.SelectVirtualKey;
import com.solraria.kaas.library.d.UpdateClientDevice;
import com.solraria.kaas.library.d.ScanVehicle;
import com.solraria.kaas.library.d.CloseSession;
import com.solraria.kaas.library.d.RevokeVirtualKey;
import com.solraria.kaas.library.d.CreateSessionRequestToken;
import com.solraria.kaas.library.d.ConnectionStateChanged;

import dagger.MembersInjector;

import javax.inject.Provider;

// Fills every injected field of a KAAS instance from its provider.
public final class KaasMembersInjector implements MembersInjector
{

  /**
   * No provider is called here, so building the injector creates none of the dependencies; they
   * are obtained only when injectMembers runs.
   */
  public KaasMembersInjector
      (
          final Provider<com.solraria.kaas.library.c.KaasPreferences> kaasPreferencesProvider,
          final Provider<com.solraria.kaas.library.c.SecuredPreferences> sensitivePreferencesProvider,
          final Provider<SessionTokenRequest> getSessionRequestTokenProvider,
          final Provider<OpenSession> openSession_2Provider,
          final Provider<CloseSession> closeSessionProvider,
          final Provider<com.solraria.kaas.library.d.ConnectVehicle> connectVehicleProvider,
          final Provider<ScanVehicle> scanVehicleProvider,
          final Provider<ConnectionStateChanged> connectionStateChangedProvider,
          final Provider<com.solraria.kaas.library.d.ConnectionStateCommand> connectionStateProvider,
          final Provider<GetVirtualKeys> getVirtualKeysProvider,
          final Provider<com.solraria.kaas.library.d.GetSelectedVirtualKey> getSelectedVirtualKeyProvider,
          final Provider<SelectVirtualKey> selectVirtualKey_2Provider,
          final Provider<SendCommand> sendCommandProvider,
          final Provider<com.solraria.kaas.library.d.CreateVirtualKeyCommand> createVirtualKey_2Provider,
          final Provider<RevokeVirtualKey> revokeVirtualKeyProvider,
          final Provider<UpdateVirtualKey> updateVirtualKeyProvider,
          final Provider<ReadVehicleData> readRawVehicleData_2Provider,
          final Provider<GetVehicleData> getVehicleDataProvider,
          final Provider<DiscoverVehicleData> discoverVehicleDataProvider,
          final Provider<VehicleDataChanged> vehicleDataChangedProvider,
          final Provider<CreateSessionRequestToken> createSessionRequestToken_2Provider,
          final Provider<com.solraria.kaas.library.d.BluetoothStateChangedCommand> bluetoothStateChangedProvider,
          final Provider<DisconnectVehicleCommand> disconnectVehicleProvider,
          final Provider<UpdateClientDevice> updateClientDeviceProvider
      )
  {
    // Each parameter goes into the field of the same name; nothing is checked, so a null provider
    // surfaces later as a NullPointerException inside injectMembers.
    this.kaasPreferencesProvider = kaasPreferencesProvider;
    this.sensitivePreferencesProvider = sensitivePreferencesProvider;
    this.getSessionRequestTokenProvider = getSessionRequestTokenProvider;
    this.openSession_2Provider = openSession_2Provider;
    this.closeSessionProvider = closeSessionProvider;
    this.connectVehicleProvider = connectVehicleProvider;
    this.scanVehicleProvider = scanVehicleProvider;
    this.connectionStateChangedProvider = connectionStateChangedProvider;
    this.connectionStateProvider = connectionStateProvider;
    this.getVirtualKeysProvider = getVirtualKeysProvider;
    this.getSelectedVirtualKeyProvider = getSelectedVirtualKeyProvider;
    this.selectVirtualKey_2Provider = selectVirtualKey_2Provider;
    this.sendCommandProvider = sendCommandProvider;
    this.createVirtualKey_2Provider = createVirtualKey_2Provider;
    this.revokeVirtualKeyProvider = revokeVirtualKeyProvider;
    this.updateVirtualKeyProvider = updateVirtualKeyProvider;
    this.readRawVehicleData_2Provider = readRawVehicleData_2Provider;
    this.getVehicleDataProvider = getVehicleDataProvider;
    this.discoverVehicleDataProvider = discoverVehicleDataProvider;
    this.vehicleDataChangedProvider = vehicleDataChangedProvider;
    this.createSessionRequestToken_2Provider = createSessionRequestToken_2Provider;
    this.bluetoothStateChangedProvider = bluetoothStateChangedProvider;
    this.disconnectVehicleProvider = disconnectVehicleProvider;
    this.updateClientDeviceProvider = updateClientDeviceProvider;
  }

  /**
   * MembersInjector is used raw, so the argument arrives as Object and is cast to KAAS on every
   * call; a non-KAAS argument throws ClassCastException at the first cast, before any provider is
   * asked.
   */
  @Override
  public final void injectMembers
      (
          final Object instance
      )
  {
    // Java evaluates the cast, then kaasPreferencesProvider.get(), then the setter; for a null
    // instance the cast passes, this provider is still called once, and the NullPointerException
    // comes from the field write inside the setter.
    setKaasPreferences((KAAS) instance,
        kaasPreferencesProvider.get());
    // The order of these calls is the order the fields change; if any get() throws, fields set
    // earlier keep their new values and later ones keep their old ones.
    setSensitivePreferences((KAAS) instance,
        sensitivePreferencesProvider.get());
    // A SessionTokenRequest, which is a separate dependency from the CreateSessionRequestToken set
    // near the end by setCreateSessionRequestToken_2.
    setGetSessionRequestToken((KAAS) instance,
        getSessionRequestTokenProvider.get());
    setOpenSession_2((KAAS) instance,
        openSession_2Provider.get());
    setCloseSession((KAAS) instance,
        closeSessionProvider.get());
    setConnectVehicle((KAAS) instance,
        connectVehicleProvider.get());
    setScanVehicle((KAAS) instance,
        scanVehicleProvider.get());
    setConnectionStateChanged((KAAS) instance,
        connectionStateChangedProvider.get());
    // ConnectionStateCommand goes to connectionState, while the ConnectionStateChanged on the line
    // above goes to connectionStateChanged; each has its own provider.
    setConnectionState((KAAS) instance,
        connectionStateProvider.get());
    setGetVirtualKeys((KAAS) instance,
        getVirtualKeysProvider.get());
    setGetSelectedVirtualKey((KAAS) instance,
        getSelectedVirtualKeyProvider.get());
    setSelectVirtualKey_2((KAAS) instance,
        selectVirtualKey_2Provider.get());
    setSendCommand((KAAS) instance,
        sendCommandProvider.get());
    setCreateVirtualKey_2((KAAS) instance,
        createVirtualKey_2Provider.get());
    setRevokeVirtualKey((KAAS) instance,
        revokeVirtualKeyProvider.get());
    setUpdateVirtualKey((KAAS) instance,
        updateVirtualKeyProvider.get());
    // The provider yields a ReadVehicleData, which ends up in the KAAS field
    // readRawVehicleDataAction.
    setReadRawVehicleData_2((KAAS) instance,
        readRawVehicleData_2Provider.get());
    setGetVehicleData((KAAS) instance,
        getVehicleDataProvider.get());
    setDiscoverVehicleData((KAAS) instance,
        discoverVehicleDataProvider.get());
    setVehicleDataChanged((KAAS) instance,
        vehicleDataChangedProvider.get());
    setCreateSessionRequestToken_2((KAAS) instance,
        createSessionRequestToken_2Provider.get());
    setBluetoothStateChanged((KAAS) instance,
        bluetoothStateChangedProvider.get());
    setDisconnectVehicle((KAAS) instance,
        disconnectVehicleProvider.get());
    // After this last call, each of the 24 KAAS fields named by the setters holds whatever its
    // provider returned for this injection.
    setUpdateClientDevice((KAAS) instance,
        updateClientDeviceProvider.get());
  }

  /**
   * Public and static, so one field can be set without an injector instance; there is no null
   * check, and a null value simply clears the field.
   */
  public static
  void setKaasPreferences
      (
          final KAAS instance,
          final com.solraria.kaas.library.c.KaasPreferences kaasPreference1
      )
  {
    // A plain field write, so the KAAS field must be visible from this package and accept a
    // KaasPreferences, or this class does not compile.
    instance.kaasPreferences = kaasPreference1;
  }

  public static
  void setSensitivePreferences
      (
          final KAAS instance,
          final com.solraria.kaas.library.c.SecuredPreferences sensitivePreferences1
      )
  {
    // The value type is SecuredPreferences even though the setter, the field and the provider are
    // all named sensitivePreferences.
    instance.sensitivePreferences = sensitivePreferences1;
  }

  public static
  void setGetSessionRequestToken
      (
          final KAAS instance,
          final SessionTokenRequest getSessionRequestToken1
      )
  {
    // The field name differs from the setter name: the value lands in
    // getSessionRequestTokenAction, which matters when searching KAAS for where it is read.
    instance.getSessionRequestTokenAction = getSessionRequestToken1;
  }

  /**
   * The field openSession_2 takes an OpenSession; go by the declared type, not the field name,
   * when tracing what is stored here.
   */
  public static
  void setOpenSession_2
      (
          final KAAS instance,
          final OpenSession openSession_21
      )
  {
    // The value is stored in openSessionAction; the _2 of the setter name does not appear in the
    // field.
    instance.openSessionAction = openSession_21;
  }

  public static
  void setCloseSession
      (
          final KAAS instance,
          final CloseSession closeSession1
      )
  {
    instance.closeSession = closeSession1;
  }

  public static
  void setConnectVehicle
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.ConnectVehicle connectVehicle1
      )
  {
    instance.connectVehicle = connectVehicle1;
  }

  public static
  void setScanVehicle
      (
          final KAAS instance,
          final ScanVehicle scanVehicle1
      )
  {
    instance.scanVehicle = scanVehicle1;
  }

  public static
  void setConnectionStateChanged
      (
          final KAAS instance,
          final ConnectionStateChanged connectionStateChanged1
      )
  {
    instance.connectionStateChanged = connectionStateChanged1;
  }

  /**
   * The parameter is a ConnectionStateCommand, not a ConnectionStateChanged, so passing the wrong
   * one of the two does not compile.
   */
  public static
  void setConnectionState
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.ConnectionStateCommand connectionState1
      )
  {
    instance.connectionState = connectionState1;
  }

  public static
  void setGetVirtualKeys
      (
          final KAAS instance,
          final GetVirtualKeys getVirtualKeys1
      )
  {
    instance.getVirtualKeys = getVirtualKeys1;
  }

  public static
  void setGetSelectedVirtualKey
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.GetSelectedVirtualKey getSelectedVirtualKey1
      )
  {
    instance.getSelectedVirtualKey = getSelectedVirtualKey1;
  }

  public static
  void setSelectVirtualKey_2
      (
          final KAAS instance,
          final SelectVirtualKey selectVirtualKey_21
      )
  {
    // The value goes to selectVirtualKeyAction, again without the _2 of the setter name.
    instance.selectVirtualKeyAction = selectVirtualKey_21;
  }

  public static
  void setSendCommand
      (
          final KAAS instance,
          final SendCommand sendCommand1
      )
  {
    instance.sendCommand = sendCommand1;
  }

  public static
  void setCreateVirtualKey_2
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.CreateVirtualKeyCommand createVirtualKey_21
      )
  {
    // A CreateVirtualKeyCommand is stored in createVirtualKeyAction.
    instance.createVirtualKeyAction = createVirtualKey_21;
  }

  public static
  void setRevokeVirtualKey
      (
          final KAAS instance,
          final RevokeVirtualKey revokeVirtualKey1
      )
  {
    instance.revokeVirtualKey = revokeVirtualKey1;
  }

  public static
  void setUpdateVirtualKey
      (
          final KAAS instance,
          final UpdateVirtualKey updateVirtualKey1
      )
  {
    // This setter has no _2 suffix, yet it still writes a field ending in Action:
    // updateVirtualKeyAction.
    instance.updateVirtualKeyAction = updateVirtualKey1;
  }

  public static
  void setReadRawVehicleData_2
      (
          final KAAS instance,
          final ReadVehicleData readRawVehicleData_21
      )
  {
    // A ReadVehicleData goes into readRawVehicleDataAction; the setter and the field say raw, but
    // the type does not.
    instance.readRawVehicleDataAction = readRawVehicleData_21;
  }

  public static
  void setGetVehicleData
      (
          final KAAS instance,
          final GetVehicleData getVehicleData1
      )
  {
    // GetVehicleData fills its own field, separate from the ReadVehicleData held in
    // readRawVehicleDataAction.
    instance.getVehicleData = getVehicleData1;
  }

  public static
  void setDiscoverVehicleData
      (
          final KAAS instance,
          final DiscoverVehicleData discoverVehicleData1
      )
  {
    instance.discoverVehicleData = discoverVehicleData1;
  }

  public static
  void setVehicleDataChanged
      (
          final KAAS instance,
          final VehicleDataChanged vehicleDataChanged1
      )
  {
    instance.vehicleDataChanged = vehicleDataChanged1;
  }

  public static
  void setCreateSessionRequestToken_2
      (
          final KAAS instance,
          final CreateSessionRequestToken createSessionRequestToken_21
      )
  {
    // The value is written to createSessionRequestTokenAction, distinct from the
    // getSessionRequestTokenAction set by setGetSessionRequestToken.
    instance.createSessionRequestTokenAction = createSessionRequestToken_21;
  }

  /**
   * Uses BluetoothStateChangedCommand, a different type from the KaasPreferences stored by setKaasPreferences.
   */
  public static
  void setBluetoothStateChanged
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.BluetoothStateChangedCommand bluetoothStateChanged1
      )
  {
    // The field and the setter drop the Command suffix of the value type.
    instance.bluetoothStateChanged = bluetoothStateChanged1;
  }

  public static
  void setDisconnectVehicle
      (
          final KAAS instance,
          final DisconnectVehicleCommand disconnectVehicle1
      )
  {
    // A DisconnectVehicleCommand is stored in the field disconnectVehicle, again without the
    // Command suffix.
    instance.disconnectVehicle = disconnectVehicle1;
  }

  public static
  void setUpdateClientDevice
      (
          final KAAS instance,
          final UpdateClientDevice updateClientDevice1
      )
  {
    instance.updateClientDevice = updateClientDevice1;
  }

  /**
   * The provider fields are private and written only by the constructor; injectMembers reads each
   * one once per call.
   */
  private Provider<com.solraria.kaas.library.c.KaasPreferences> kaasPreferencesProvider;

  private Provider<com.solraria.kaas.library.c.SecuredPreferences> sensitivePreferencesProvider;

  private Provider<SessionTokenRequest> getSessionRequestTokenProvider;

  private Provider<OpenSession> openSession_2Provider;

  private Provider<CloseSession> closeSessionProvider;

  private Provider<com.solraria.kaas.library.d.ConnectVehicle> connectVehicleProvider;

  private Provider<ScanVehicle> scanVehicleProvider;

  private Provider<ConnectionStateChanged> connectionStateChangedProvider;

  /**
   * This provider supplies ConnectionStateCommand for the KAAS field connectionState, not for
   * connectionStateChanged.
   */
  private Provider<com.solraria.kaas.library.d.ConnectionStateCommand> connectionStateProvider;

  private Provider<GetVirtualKeys> getVirtualKeysProvider;

  private Provider<com.solraria.kaas.library.d.GetSelectedVirtualKey> getSelectedVirtualKeyProvider;

  private Provider<SelectVirtualKey> selectVirtualKey_2Provider;

  private Provider<SendCommand> sendCommandProvider;

  private Provider<com.solraria.kaas.library.d.CreateVirtualKeyCommand> createVirtualKey_2Provider;

  private Provider<RevokeVirtualKey> revokeVirtualKeyProvider;

  private Provider<UpdateVirtualKey> updateVirtualKeyProvider;

  /**
   * This provider supplies a ReadVehicleData despite the readRawVehicleData name.
   */
  private Provider<ReadVehicleData> readRawVehicleData_2Provider;

  private Provider<GetVehicleData> getVehicleDataProvider;

  private Provider<DiscoverVehicleData> discoverVehicleDataProvider;

  private Provider<VehicleDataChanged> vehicleDataChangedProvider;

  /**
   * This provider is separate from getSessionRequestTokenProvider, whose type is
   * SessionTokenRequest.
   */
  private Provider<CreateSessionRequestToken> createSessionRequestToken_2Provider;

  private Provider<com.solraria.kaas.library.d.BluetoothStateChangedCommand> bluetoothStateChangedProvider;

  private Provider<DisconnectVehicleCommand> disconnectVehicleProvider;

  /**
   * This provider feeds the final setter call in injectMembers.
   */
  private Provider<UpdateClientDevice> updateClientDeviceProvider;
}
