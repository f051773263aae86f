/*
 * Dagger factory that returns one shared instance of itself; its get builds a fresh
 * UnsupportedSynthesisSource on each call, so sources are never shared.
 */
package com.solraria.kaas.library.internal.b;

import dagger.internal.Factory;

public final class UnsupportedSynthesisSourceFactory implements Factory {
    private static final UnsupportedSynthesisSourceFactory INSTANCE = new UnsupportedSynthesisSourceFactory();

    public static UnsupportedSynthesisSourceFactory create() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        return new UnsupportedSynthesisSource();
    }
}
