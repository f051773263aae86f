/*
 * Connects to the vehicle's BLE device for the current virtual key and emits
 * ConnectionResult.SUCCESSFUL once a connection is up. sync checks the open-session flag and loads
 * the key from virtualKeySource. connect then scans for the device by the key's Bluetooth name,
 * and establish opens the connection with an authenticator chosen by the key's module type. One
 * timeout covers the scan and the connection together. mapError turns each failure into a KaaS
 * exception, using the deviceScanned field set by the scan callbacks to tell a scan that found
 * nothing from a connection that stalled.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.KaasDeviceConfig;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleConnectionTimeoutException;
import com.solraria.kaas.library.exception.ble.KaaSBleDisconnectedException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.exception.ble.KaaSBleScanDeviceNotFoundException;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

public class ConnectVehicle extends
    Command<ConnectionResult, ConnectVehicle.ConnectParams> {

  /**
   * Set to false when a scan is subscribed and to true when the scan returns the device. mapError
   * reads it only after a timeout to choose the exception type. It is instance state, so it
   * reflects the latest scan started through this object.
   */
  private boolean deviceScanned = false;
  private final KaasBleClient bleClient;
  private final VirtualKeyRepository virtualKeyRepository;
  private final com.solraria.kaas.library.c.KaasPreferences
      session;
  private final com.solraria.kaas.library.internal.sync
      virtualKeySource;
  private final com.solraria.kaas.library.internal.e.b.TimeSynchronizer
      connectionStore;
  private final SecurityController securityController;
  private final AuthenticationController authenticationController;
  private final com.solraria.kaas.library.internal.e.EcuMessageSyncer
      connectionFactory;
  private final com.solraria.kaas.library.internal.e.EcuCommandSender
      connectionHelper;

  @Inject
  ConnectVehicle(
      com.solraria.kaas.library.b.getState state,
      com.solraria.kaas.library.b.reactivex reactivex,
      com.solraria.kaas.library.c.KaasPreferences session,
      KaasBleClient bleClient,
      VirtualKeyRepository virtualKeyRepository,
      com.solraria.kaas.library.internal.sync virtualKeySource,
      com.solraria.kaas.library.internal.e.b.TimeSynchronizer connectionStore,
      SecurityController securityController,
      com.solraria.kaas.library.internal.e.EcuMessageSyncer connectionFactory,
      com.solraria.kaas.library.internal.e.EcuCommandSender connectionHelper) {
    super(state, reactivex);
    this.virtualKeySource = virtualKeySource;
    this.connectionStore = connectionStore;
    this.session = session;
    this.bleClient = bleClient;
    this.virtualKeyRepository = virtualKeyRepository;
    this.securityController = securityController;
    this.authenticationController = null;
    this.connectionFactory = connectionFactory;
    this.connectionHelper = connectionHelper;
  }

  @Override
  public Flowable<ConnectionResult> sync(ConnectVehicle.ConnectParams params) {
    // The flag is read when sync is called, not on subscription. A closed session therefore yields
    // an error Flowable without touching the key source or the radio.
    if (!session.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
      return Flowable.error(
          new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }
    // Holds the subscription time. The final log reports the time from subscription to each
    // emitted result, which covers key lookup, scan and connection.
    AtomicReference<DateTime> timer = new AtomicReference<>();

    return virtualKeySource.Callable()
        .toFlowable()
        .flatMap(virtualKey -> connect(params, virtualKey))
        .doOnSubscribe(subscription -> timer
            .set(new DateTime()))
        .doOnNext(result -> Plop.d("[SPEED] [COMPLETE CONNECTION] [%s]",
            com.solraria.kaas.library.Utils.formatDuration(timer.get(), new DateTime())));
  }

  @Override
  protected String Callable() {
    return "ConnectVehicle";
  }

  private Flowable<ConnectionResult> connect(ConnectParams params,
      VirtualKeyPrivate virtualKey)
      throws Exception {
    AtomicReference<DateTime> timer = new AtomicReference<>();
    // The scan Single becomes a Flowable so establish can return a stream of connection results.
    // In the timeout, the first argument bounds only the first result: if none arrives within
    // timeout/timeUnit of subscribing, RxJava signals a TimeoutException, and Flowable.never()
    // lets later items wait without limit. For example, with 30 seconds, both a scan that finds
    // nothing in 30 seconds and a scan that succeeds but connects later end as a TimeoutException.
    return bleClient.scanKaasDevice(virtualKey.getBluetoothName())
        .doOnSubscribe(disposable -> onScanStarted(timer, disposable))
        .doOnSuccess(result -> onScanComplete(timer, result))
        .toFlowable()
        .flatMap(scanResult -> establish(virtualKey, params, scanResult))
        .timeout(Flowable.timer(params.timeout, params.timeUnit),
            (result) -> Flowable.never())
        .onErrorResumeNext((throwable) -> {
          // Every upstream error, including the timeout, is replaced by a mapped KaaS exception,
          // so subscribers never see the raw BLE or timeout error.
          return mapError(params, throwable);
        });
  }

  private void onScanStarted(AtomicReference<DateTime> timer, Disposable disposable)
      throws Exception {
    // Reset on every scan, so a timeout in this attempt is not blamed on the connection because an
    // earlier scan had succeeded.
    deviceScanned = false;
    timer.set(new DateTime());
  }

  private void onScanComplete(AtomicReference<DateTime> timer, KaasScanResult result)
      throws Exception {
    deviceScanned = true;
    Plop.d("[SPEED] [SCAN VEHICLE BEFORE CONNECTION] [%s]",
        com.solraria.kaas.library.Utils.formatDuration(timer.get(), new DateTime()));
  }

  private Publisher<ConnectionResult> establish(VirtualKeyPrivate virtualKey,
      ConnectParams params, KaasScanResult result) throws Exception {
    KaasDevice device = result.getKaasDevice();
    // An already connected device gives SUCCESSFUL at once, with no authenticator built and no new
    // connection opened.
    if (device.getConnectionState().isConnected()) {
      return Flowable.just(ConnectionResult.SUCCESSFUL);
    }

    boolean disableTimeSync = params.disableDeviceTimeSynchronization;
    if (com.solraria.kaas.library.Utils.isNotNull(authenticationController)) {
      int moduleType = virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2 ? 122 : 247;
      KaasDeviceConfig config = new KaasDeviceConfig.Builder(authenticationController,
          moduleType)
          .build();
    }
    KaasDeviceConfig deviceConfig = null;
    // RCK_2 keys get module value 122 with the RckTwoAuthenticator. All other module types get 247
    // with the RabbitAuthenticator, which is the only one that receives the time-sync flag.
    if (virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2) {
      deviceConfig = new KaasDeviceConfig.Builder(
          new com.solraria.kaas.library.internal.a.RckTwoAuthenticator(connectionFactory,
          connectionHelper,
          connectionStore, securityController,
          virtualKeyRepository, virtualKey), 122).build();
    } else {
      deviceConfig = new KaasDeviceConfig.Builder(
          new com.solraria.kaas.library.internal.a.RabbitAuthenticator(connectionFactory,
          connectionHelper,
          connectionStore, securityController,
          virtualKeyRepository, virtualKey, disableTimeSync), 247).build();
    }
    return device
        .establishConnection(deviceConfig)
        .map(ConnectVehicle::toConnectionResult);
  }

  /**
   * Checks the error type in order and always returns an error Flowable, never a recovered value.
   */
  private Publisher<ConnectionResult> mapError(ConnectParams params, Throwable throwable)
      throws Exception {
    if (throwable instanceof BleAuthenticationException) {
      // The supplier form of Flowable.error creates a fresh exception for each subscriber.
      return Flowable.error(
          KaaSBleAuthenticationException::new
      );
    } else if (throwable instanceof BleDisconnectedException) {
      return Flowable.error(KaaSBleDisconnectedException::new);
    } else if (throwable instanceof TimeoutException) {
      // If deviceScanned is false, the scan never returned the device, giving
      // KaaSBleScanDeviceNotFoundException. If it is true, the device was found but no result came
      // in time, giving KaaSBleConnectionTimeoutException with the configured timeout value.
      if (deviceScanned) {
        return Flowable.error(new KaaSBleConnectionTimeoutException(params.timeout));
      } else {
        return Flowable.error(KaaSBleScanDeviceNotFoundException::new);
      }
    } else {
      // Any other error is wrapped in KaaSBleException together with the original throwable.
      return Flowable.error(new KaaSBleException(throwable));
    }
  }

  /**
   * The connection argument is not read, so every connection the device emits becomes SUCCESSFUL.
   */
  private static ConnectionResult toConnectionResult(KaasBleConnection kaasBleConnection)
      throws Exception {
    return ConnectionResult.SUCCESSFUL;
  }

  /**
   * Options for one connect call. They can be built only through Builder, because the constructor
   * is private.
   */
  public static final class ConnectParams {

    private final long timeout;
    private final TimeUnit timeUnit;
    private final boolean disableDeviceTimeSynchronization;

    private ConnectParams(long timeout,
        TimeUnit timeUnit,
        boolean disableDeviceTimeSynchronization) {
      this.timeout = timeout;
      this.timeUnit = timeUnit;
      this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("Params{");
      sb.append("timeout=").append(timeout);
      sb.append(", timeUnit=").append(timeUnit);
      sb.append(", disableDeviceTimeSynchronization=")
          .append(disableDeviceTimeSynchronization);
      sb.append('}');
      return sb.toString();
    }

    public static final class Builder {

      private long timeout;
      private TimeUnit timeUnit;
      private boolean disableDeviceTimeSynchronization;

      public Builder timeout(long timeout, TimeUnit timeUnit) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        return this;
      }

      public Builder disableDeviceTimeSynchronization(boolean disableDeviceTimeSynchronization) {
        this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
        return this;
      }

      /**
       * build does not validate. Fields left unset keep their Java defaults: without timeout(...)
       * the timeout is 0 and the unit is null, and without disableDeviceTimeSynchronization(...)
       * the flag is false.
       */
      public ConnectParams build() {
        return new ConnectParams(timeout, timeUnit, disableDeviceTimeSynchronization);
      }

    }
  }
}
