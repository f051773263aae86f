package com.solraria.kaas.library.d;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new isSessionOpened with state, callbacks, pushController and
 * securityController in that order.
 */
public final class IsSessionOpenedFactory implements Factory<isSessionOpened> {
  private Provider<getState> state;
  private Provider<reactivex> callbacks;
  private Provider<PushController> pushController;
  private Provider<SecurityController> securityController;

  public IsSessionOpenedFactory(Provider<getState> state, Provider<reactivex> callbacks, Provider<PushController> pushController, Provider<SecurityController> securityController) {
    this.state = state;
    this.callbacks = callbacks;
    this.pushController = pushController;
    this.securityController = securityController;
  }

  @Override
  public isSessionOpened get() {    return new isSessionOpened(state.get(), callbacks.get(), pushController.get(), securityController.get() );
      }

  /**
   * Builds the object directly from dependencies the caller already holds.
   */
  public static isSessionOpened proxyIsSessionOpenedCommand(getState state, reactivex callbacks, PushController pushController, SecurityController securityController) {
    return new isSessionOpened(state, callbacks, pushController, securityController);
  }
}
