/*
 * The SDK's source of push state: an on/off flag and an asynchronous token.
 */
package com.solraria.kaas.library.push;

import io.reactivex.Single;

/**
 * Implemented by the app to give the SDK its push token.
 */
public interface PushController {

    boolean isEnabled();

    Single<String> getPushToken();
}
