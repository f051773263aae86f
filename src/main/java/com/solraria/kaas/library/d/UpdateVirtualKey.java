/*
 * Updates a virtual key through the repository and returns it in its external form. Callable
 * checks the open-session flag and builds an UpdateVirtualKeyJsonRequest from the caller's
 * request, keyed by id or integrator id. It sends the request with updateVirtualKey and converts
 * the VirtualKeyPrivate result with VirtualKeyConverter.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class UpdateVirtualKey extends Command<VirtualKey,
    UpdateVirtualKeyRequest> {

  private final com.solraria.kaas.library.c.KaasPreferences session;
  private final com.solraria.kaas.library.a.VirtualKeyConverter virtualKeyConverter;
  private final VirtualKeyRepository virtualKeyRepository;

  /**
   * Unlike the other commands shown, this one also takes a CloseSession, which it passes to the
   * three-argument Command constructor.
   */
  @Inject
  public UpdateVirtualKey(com.solraria.kaas.library.b.getState state,
                          com.solraria.kaas.library.b.reactivex reactivex,
                          com.solraria.kaas.library.c.KaasPreferences session,
                          com.solraria.kaas.library.a.VirtualKeyConverter virtualKeyConverter,
                          VirtualKeyRepository virtualKeyRepository,
                          CloseSession synch) {
    super(state, reactivex, synch);
    this.session = session;
    this.virtualKeyConverter = virtualKeyConverter;
    this.virtualKeyRepository = virtualKeyRepository;
  }

  @Override
  protected String Callable() {
    return "UpdateVirtualKey";
  }

  /**
   * The request is built before the Single is returned. An exception from the getters or the
   * Builder is therefore thrown by this method rather than emitted through the Single. Errors from
   * the repository pass through map unchanged.
   */
  @Override
  protected Single<com.solraria.kaas.library.external.VirtualKey>
  Callable(com.solraria.kaas.library.external.UpdateVirtualKeyRequest virtualKeyRequest) {
    // Read at call time. A closed session returns an error Single before any request is built or
    // sent.
    if (!session.getBoolean(
        com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
      return Single
          .error(new SessionClosedException(
              "SDK session is closed, call KAAS#openSession() first"));
    }

    // Both branches pass the same version, validity, action and flag fields. Only the first
    // argument differs: getId() when isNotNull accepts the id, otherwise getIntegratorId().
    UpdateVirtualKeyJsonRequest request =
        (com.solraria.kaas.library.Utils.isNotNull(virtualKeyRequest.getId()))
            ? new UpdateVirtualKeyJsonRequest.Builder(virtualKeyRequest.getId(),
        virtualKeyRequest.getVersion(), virtualKeyRequest.getValidityStartDate(),
        virtualKeyRequest.getValidityEndDate(),
        virtualKeyRequest.getAccessDeviceNumberOfActionsAllowed(),
        virtualKeyRequest.getAccessDeviceActionsAllowed(),
        virtualKeyRequest.getFlagAccessDevicePublicKeyOnline())
            .build()
            : new UpdateVirtualKeyJsonRequest.Builder(virtualKeyRequest.getIntegratorId(),
        virtualKeyRequest.getVersion(), virtualKeyRequest.getValidityStartDate(),
        virtualKeyRequest.getValidityEndDate(),
        virtualKeyRequest.getAccessDeviceNumberOfActionsAllowed(),
        virtualKeyRequest.getAccessDeviceActionsAllowed(),
        virtualKeyRequest.getFlagAccessDevicePublicKeyOnline())
            .build();

    // The repository's VirtualKeyPrivate result is turned into the external VirtualKey through the
    // converter's convert method.
    return virtualKeyRepository.updateVirtualKey(request)
        .map((Function<VirtualKeyPrivate, VirtualKey>) virtualKeyConverter::convert);
  }
}
