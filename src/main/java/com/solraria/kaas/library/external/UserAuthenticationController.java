package com.solraria.kaas.library.external;

import io.reactivex.Flowable;

/**
 * Implemented by the app: asks the user to authenticate or to set up a lock screen.
 */
public interface UserAuthenticationController {

    /**
     * Prompts the user; emits true when the user authenticated, false when the user refused.
     */
    Flowable<Boolean> requestUserAuthentication();

    /**
     * Asks the user to set up a secure lock screen; any emission makes the SDK try again.
     */
    Flowable<Boolean> requestSecureLockScreen();

    /**
     * Dismisses a pending prompt (the SDK gives up after two minutes).
     */
    void requestCancelAuthentication();
}
