/*
 * Dagger factory that hands out one shared instance of itself and builds a new
 * RabbitSynthesisSource on every get call.
 */
package com.solraria.kaas.library.internal.b;

import dagger.internal.Factory;

public final class RabbitSynthesisSourceFactory implements Factory {
    private static final RabbitSynthesisSourceFactory INSTANCE = new RabbitSynthesisSourceFactory();

    public static RabbitSynthesisSourceFactory create() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        return new RabbitSynthesisSource();
    }
}
