package com.solraria.kaas.library;

import com.solraria.kaas.library.d.cancel;
import com.solraria.kaas.library.d.closeSession;
import com.solraria.kaas.library.d.createSessionRequestToken;
import com.solraria.kaas.library.d.createVirtualKey;
import com.solraria.kaas.library.d.disconnect;
import com.solraria.kaas.library.d.init;
import com.solraria.kaas.library.d.isConnected;
import com.solraria.kaas.library.d.isSessionOpened;
import com.solraria.kaas.library.d.openSession;
import com.solraria.kaas.library.d.readRawVehicleData;
import com.solraria.kaas.library.d.revokeVirtualKey;
import com.solraria.kaas.library.d.scan;
import com.solraria.kaas.library.d.selectVirtualKey;
import com.solraria.kaas.library.d.sync;
import com.solraria.kaas.library.d.updateVirtualKey;
import com.solraria.kaas.library.d.valueOf;
import com.solraria.kaas.library.d.values;

import dagger.MembersInjector;

import javax.inject.Provider;

// Fills every injected field of a KAAS instance from its provider.
public final class KaasMembersInjector implements MembersInjector
{

  public KaasMembersInjector
      (
          final Provider<com.solraria.kaas.library.c.KaasPreferences> kaasPreferencesProvider,
          final Provider<com.solraria.kaas.library.c.SecuredPreferences> sensitivePreferencesProvider,
          final Provider<isSessionOpened> getSessionRequestTokenProvider,
          final Provider<createVirtualKey> openSession_2Provider,
          final Provider<sync> closeSessionProvider,
          final Provider<com.solraria.kaas.library.d.getState> connectVehicleProvider,
          final Provider<selectVirtualKey> scanVehicleProvider,
          final Provider<values> connectionStateChangedProvider,
          final Provider<com.solraria.kaas.library.d.async> connectionStateProvider,
          final Provider<closeSession> getVirtualKeysProvider,
          final Provider<com.solraria.kaas.library.d.KAAS> getSelectedVirtualKeyProvider,
          final Provider<revokeVirtualKey> selectVirtualKey_2Provider,
          final Provider<disconnect> sendCommandProvider,
          final Provider<com.solraria.kaas.library.d.CreateVirtualKeyCommand> createVirtualKey_2Provider,
          final Provider<updateVirtualKey> revokeVirtualKeyProvider,
          final Provider<isConnected> updateVirtualKeyProvider,
          final Provider<createSessionRequestToken> readRawVehicleData_2Provider,
          final Provider<openSession> getVehicleDataProvider,
          final Provider<init> discoverVehicleDataProvider,
          final Provider<readRawVehicleData> vehicleDataChangedProvider,
          final Provider<valueOf> createSessionRequestToken_2Provider,
          final Provider<com.solraria.kaas.library.d.Callable> bluetoothStateChangedProvider,
          final Provider<cancel> disconnectVehicleProvider,
          final Provider<scan> updateClientDeviceProvider
      )
  {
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
   * Each provider's get() is called once per injection, and the results are written in the order
   * below. If a provider throws, the fields before it stay set and the ones after it keep their
   * old values. Passing anything other than a KAAS fails with ClassCastException at the first
   * cast, before any field changes.
   */
  @Override
  public final void injectMembers
      (
          final Object instance
      )
  {
    // Every setter call casts the same instance again; the field type must match what the provider
    // yields, so rewiring a provider means changing both the field and its setter.
    setKaasPreferences((KAAS) instance,
        kaasPreferencesProvider.get());
    setSensitivePreferences((KAAS) instance,
        sensitivePreferencesProvider.get());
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
    setUpdateClientDevice((KAAS) instance,
        updateClientDeviceProvider.get());
  }

  /**
   * Each static setter below writes one field directly with no check, so a null argument simply
   * stores null. Parameter names follow the target field, while the parameter type can carry a
   * different name.
   */
  public static
  void setKaasPreferences
      (
          final KAAS instance,
          final com.solraria.kaas.library.c.KaasPreferences kaasPreference1
      )
  {
    instance.kaasPreferences = kaasPreference1;
  }

  public static
  void setSensitivePreferences
      (
          final KAAS instance,
          final com.solraria.kaas.library.c.SecuredPreferences sensitivePreferences1
      )
  {
    instance.sensitivePreferences = sensitivePreferences1;
  }

  public static
  void setGetSessionRequestToken
      (
          final KAAS instance,
          final isSessionOpened getSessionRequestToken1
      )
  {
    instance.getSessionRequestTokenAction = getSessionRequestToken1;
  }

  /**
   * The field openSession_2 takes a createVirtualKey; go by the declared type, not the field name,
   * when tracing what is stored here.
   */
  public static
  void setOpenSession_2
      (
          final KAAS instance,
          final createVirtualKey openSession_21
      )
  {
    instance.openSessionAction = openSession_21;
  }

  public static
  void setCloseSession
      (
          final KAAS instance,
          final sync closeSession1
      )
  {
    instance.closeSession = closeSession1;
  }

  public static
  void setConnectVehicle
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.getState connectVehicle1
      )
  {
    instance.connectVehicle = connectVehicle1;
  }

  public static
  void setScanVehicle
      (
          final KAAS instance,
          final selectVirtualKey scanVehicle1
      )
  {
    instance.scanVehicle = scanVehicle1;
  }

  public static
  void setConnectionStateChanged
      (
          final KAAS instance,
          final values connectionStateChanged1
      )
  {
    instance.connectionStateChanged = connectionStateChanged1;
  }

  public static
  void setConnectionState
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.async connectionState1
      )
  {
    instance.connectionState = connectionState1;
  }

  public static
  void setGetVirtualKeys
      (
          final KAAS instance,
          final closeSession getVirtualKeys1
      )
  {
    instance.getVirtualKeys = getVirtualKeys1;
  }

  public static
  void setGetSelectedVirtualKey
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.KAAS getSelectedVirtualKey1
      )
  {
    instance.getSelectedVirtualKey = getSelectedVirtualKey1;
  }

  public static
  void setSelectVirtualKey_2
      (
          final KAAS instance,
          final revokeVirtualKey selectVirtualKey_21
      )
  {
    instance.selectVirtualKeyAction = selectVirtualKey_21;
  }

  public static
  void setSendCommand
      (
          final KAAS instance,
          final disconnect sendCommand1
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
    instance.createVirtualKeyAction = createVirtualKey_21;
  }

  public static
  void setRevokeVirtualKey
      (
          final KAAS instance,
          final updateVirtualKey revokeVirtualKey1
      )
  {
    instance.revokeVirtualKey = revokeVirtualKey1;
  }

  public static
  void setUpdateVirtualKey
      (
          final KAAS instance,
          final isConnected updateVirtualKey1
      )
  {
    instance.updateVirtualKeyAction = updateVirtualKey1;
  }

  public static
  void setReadRawVehicleData_2
      (
          final KAAS instance,
          final createSessionRequestToken readRawVehicleData_21
      )
  {
    instance.readRawVehicleDataAction = readRawVehicleData_21;
  }

  public static
  void setGetVehicleData
      (
          final KAAS instance,
          final openSession getVehicleData1
      )
  {
    instance.getVehicleData = getVehicleData1;
  }

  public static
  void setDiscoverVehicleData
      (
          final KAAS instance,
          final init discoverVehicleData1
      )
  {
    instance.discoverVehicleData = discoverVehicleData1;
  }

  public static
  void setVehicleDataChanged
      (
          final KAAS instance,
          final readRawVehicleData vehicleDataChanged1
      )
  {
    instance.vehicleDataChanged = vehicleDataChanged1;
  }

  public static
  void setCreateSessionRequestToken_2
      (
          final KAAS instance,
          final valueOf createSessionRequestToken_21
      )
  {
    instance.createSessionRequestTokenAction = createSessionRequestToken_21;
  }

  /**
   * Uses d.Callable, a different type from the c.Callable stored by setKaasPreferences.
   */
  public static
  void setBluetoothStateChanged
      (
          final KAAS instance,
          final com.solraria.kaas.library.d.Callable bluetoothStateChanged1
      )
  {
    instance.bluetoothStateChanged = bluetoothStateChanged1;
  }

  public static
  void setDisconnectVehicle
      (
          final KAAS instance,
          final cancel disconnectVehicle1
      )
  {
    instance.disconnectVehicle = disconnectVehicle1;
  }

  public static
  void setUpdateClientDevice
      (
          final KAAS instance,
          final scan updateClientDevice1
      )
  {
    instance.updateClientDevice = updateClientDevice1;
  }

  /**
   * There is one provider per injected field, and its type parameter must match the matching
   * setter's parameter type.
   */
  private Provider<com.solraria.kaas.library.c.KaasPreferences> kaasPreferencesProvider;

  private Provider<com.solraria.kaas.library.c.SecuredPreferences> sensitivePreferencesProvider;

  private Provider<isSessionOpened> getSessionRequestTokenProvider;

  private Provider<createVirtualKey> openSession_2Provider;

  private Provider<sync> closeSessionProvider;

  private Provider<com.solraria.kaas.library.d.getState> connectVehicleProvider;

  private Provider<selectVirtualKey> scanVehicleProvider;

  private Provider<values> connectionStateChangedProvider;

  private Provider<com.solraria.kaas.library.d.async> connectionStateProvider;

  private Provider<closeSession> getVirtualKeysProvider;

  private Provider<com.solraria.kaas.library.d.KAAS> getSelectedVirtualKeyProvider;

  private Provider<revokeVirtualKey> selectVirtualKey_2Provider;

  private Provider<disconnect> sendCommandProvider;

  private Provider<com.solraria.kaas.library.d.CreateVirtualKeyCommand> createVirtualKey_2Provider;

  private Provider<updateVirtualKey> revokeVirtualKeyProvider;

  private Provider<isConnected> updateVirtualKeyProvider;

  private Provider<createSessionRequestToken> readRawVehicleData_2Provider;

  private Provider<openSession> getVehicleDataProvider;

  private Provider<init> discoverVehicleDataProvider;

  private Provider<readRawVehicleData> vehicleDataChangedProvider;

  private Provider<valueOf> createSessionRequestToken_2Provider;

  private Provider<com.solraria.kaas.library.d.Callable> bluetoothStateChangedProvider;

  private Provider<cancel> disconnectVehicleProvider;

  private Provider<scan> updateClientDeviceProvider;
}
