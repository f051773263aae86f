/*
 * Reads the vehicle's data items for the current virtual key over the device's BLE connection.
 * Callable checks the open-session flag and loads the key. readVehicleData then takes the
 * connection of the device found by the key's Bluetooth name and hands it to the controller that
 * matches the key's module type. That controller's Single of items is the result.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Item;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@SuppressWarnings("WeakerAccess")
public class DiscoverVehicleData extends
    Command<List<Item>, Object> {

  private final com.solraria.kaas.library.c.KaasPreferences session;
  private final KaasBleClient bleClient;
  private final com.solraria.kaas.library.internal.sync vehicleKeySource;
  /**
   * Injected by name, but readVehicleData still checks its class. A controller bound under this
   * name is used only if it is the expected type.
   */
  private final com.solraria.kaas.library.internal.b.getState rabbitDataController;

  private final com.solraria.kaas.library.internal.b.getState mouseDataController;

  @Inject
  DiscoverVehicleData(
      com.solraria.kaas.library.b.getState state,
      com.solraria.kaas.library.b.reactivex reactivex,
      com.solraria.kaas.library.c.KaasPreferences session,
      KaasBleClient bleClient,
      com.solraria.kaas.library.internal.sync vehicleKeySource,
      @Named("RabbitVehicleDataController")
          com.solraria.kaas.library.internal.b.getState rabbitDataController,
      @Named("MouseVehicleDataController")
          com.solraria.kaas.library.internal.b.getState mouseDataController) {
    super(state, reactivex);
    this.session = session;
    this.bleClient = bleClient;
    this.vehicleKeySource = vehicleKeySource;
    this.rabbitDataController = rabbitDataController;
    this.mouseDataController = mouseDataController;
  }

  @Override
  public Single<List<com.solraria.kaas.library.external.Item>> Callable(Object unused) {
    // Checked when Callable is called, so a closed session gives an error Single without reading
    // the key.
    if (!session.getBoolean(
        com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
      return Single.error(
          new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
    }
    // The list order, Rabbit controller then Mouse controller, is the order in which
    // readVehicleData tries them. An exception thrown inside readVehicleData reaches subscribers
    // as the Single's error.
    return vehicleKeySource.Callable().flatMap((Function<VirtualKeyPrivate, SingleSource<List<com.solraria.kaas.library.external.Item>>>)
        virtualKey ->
            readVehicleData(bleClient,
                Arrays.asList(
                    rabbitDataController,
                    mouseDataController),
                virtualKey));
  }

  private static SingleSource<List<com.solraria.kaas.library.external.Item>> readVehicleData(
      KaasBleClient client,
      List<com.solraria.kaas.library.internal.b.getState> dataList,
      VirtualKeyPrivate virtualKey)
      throws Exception {
    // The connection is looked up before any controller is chosen, so this runs even for a module
    // type that no controller handles.
    KaasBleConnection connection =
        client.getKaasDevice(virtualKey.getBluetoothName())
            .getKaasBleConnection();
    // The first controller whose class matches the key's module type is used: RabbitSynthesisSource for
    // RABBIT, UnsupportedSynthesisSource for MOUSE. Its Single is returned directly.
    for (com.solraria.kaas.library.internal.b.getState dataController : dataList) {
      if (dataController instanceof com.solraria.kaas.library.internal.b.RabbitSynthesisSource
          && (virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT)) {
        return dataController.discoverItems(connection);
      } else if (dataController instanceof com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource
          && (virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE)) {
        return dataController.discoverItems(connection);
      }
    }
    // Reached when no controller matches. For example, a key whose module type is RCK_2 passes
    // neither branch, so the result is an error Single rather than an empty list.
    return Single.error(new IllegalArgumentException("Implementation not available"));
  }

  @Override
  protected String Callable() {
    return "DiscoverVehicleData";
  }
}
