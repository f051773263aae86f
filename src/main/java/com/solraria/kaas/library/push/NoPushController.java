/*
 * Reports push as off and fails every token request with an IllegalStateException delivered
 * through the Single, so the failure appears only on subscription.
 */
package com.solraria.kaas.library.push;

import io.reactivex.Single;

/**
 * The default PushController: push notifications are off.
 */
public class NoPushController implements PushController {

    public NoPushController() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Single<String> getPushToken() {
        return Single.error(new IllegalStateException("Push notifications are not enabled"));
    }
}
