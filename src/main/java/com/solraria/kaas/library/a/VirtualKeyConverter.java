package com.solraria.kaas.library.a;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

@Singleton
public final class VirtualKeyConverter
{

  /**
   * Returns null when Utils.isNotNull rejects the input, so callers must expect null. Otherwise
   * every field is copied, and the two dates are set only where their own check passes.
   */
  public final VirtualKey convert
      (
          final
          VirtualKeyPrivate virtualKeyPrivate
      )
  {
    VirtualKey virtualKey = null;
    if (Utils.isNotNull(virtualKeyPrivate))
    {
      virtualKey = new VirtualKey();

      virtualKey.setId(virtualKeyPrivate.getId());

      virtualKey.setActionsAllowedMask(virtualKeyPrivate
          .getClientDeviceActionsAllowed());

      virtualKey.setNumberOfActionsAllowed(virtualKeyPrivate
          .getClientDeviceNumberOfActionsAllowed());

      virtualKey.setBluetoothName(virtualKeyPrivate.getBluetoothName());
      virtualKey.setEnableUserAuthenticated(virtualKeyPrivate
          .isFlagClientDevicePublicKeyOnline());
      virtualKey.setSerialNumber(virtualKeyPrivate.getSerialNumber());
      virtualKey.setVehicleId(virtualKeyPrivate.getSharedDeviceId());
      virtualKey.setSharedDeviceModuleType(virtualKeyPrivate
          .getSharedDeviceModuleType());

      // A date that fails the check is not set, so the VirtualKey keeps whatever default it has
      // for that date.
      if (Utils.isNotNull(virtualKeyPrivate.getValidityEndDate()))
      {
        virtualKey.setValidityEndDate
            (new DateTime(virtualKeyPrivate.getValidityEndDate()));
      }
      if (Utils.isNotNull(virtualKeyPrivate.getValidityStartDate()))
      {
        virtualKey.setValidityStartDate
            (new DateTime(virtualKeyPrivate.getValidityStartDate()));
      }

      virtualKey.setVirtualKeyVersion(virtualKeyPrivate
          .getVirtualKeyVersion());
    }

    return virtualKey;
  }

  
  /**
   * The result is a new ArrayList in the input's iteration order. An empty input gives an empty
   * list, a null collection throws NullPointerException in the loop, and results rejected by
   * Utils.isNotNull are dropped.
   */
  public final List<VirtualKey> convertAll
      (
          final
          Collection<VirtualKeyPrivate> virtualKeysPrivate
      )
  {
    final List<VirtualKey> virtualKeys = new ArrayList<>();
    for (VirtualKeyPrivate currentVirtualKeyPrivate : virtualKeysPrivate)
    {
      final
      VirtualKey virtualKey = convert(currentVirtualKeyPrivate);
      if (Utils.isNotNull(virtualKey))
      {
        virtualKeys.add(virtualKey);
      }
    }
    return virtualKeys;
  }

  @Inject
  public VirtualKeyConverter()
  {
  }
}
