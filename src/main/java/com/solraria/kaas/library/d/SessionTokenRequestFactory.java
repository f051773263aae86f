/*
 * Builds SessionTokenRequest for Dagger from getState and reactivex values followed by a
 * PushController and a SecurityController. get() resolves all four providers anew on each call and
 * returns a new object each time. The static method takes ready values and uses no providers.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new SessionTokenRequest with state, callbacks, pushController and
 * securityController in that order.
 */
public final class SessionTokenRequestFactory implements Factory<SessionTokenRequest> {
  /**
   * These are set once in the constructor, so one factory can be asked for many instances without
   * changing.
   */
  private Provider<getState> state;
  private Provider<reactivex> callbacks;
  private Provider<PushController> pushController;
  private Provider<SecurityController> securityController;

  public SessionTokenRequestFactory(Provider<getState> state, Provider<reactivex> callbacks, Provider<PushController> pushController, Provider<SecurityController> securityController) {
    this.state = state;
    this.callbacks = callbacks;
    this.pushController = pushController;
    this.securityController = securityController;
  }

  @Override
  public SessionTokenRequest get() {    return new SessionTokenRequest(state.get(), callbacks.get(), pushController.get(), securityController.get() );
      }

  /**
   * Builds the object directly from dependencies the caller already holds.
   */
  public static SessionTokenRequest proxyIsSessionOpenedCommand(getState state, reactivex callbacks, PushController pushController, SecurityController securityController) {
    return new SessionTokenRequest(state, callbacks, pushController, securityController);
  }
}
