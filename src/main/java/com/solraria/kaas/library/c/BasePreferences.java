/*
 * Wraps a SecurePreferences store with typed get and put helpers that subclasses expose through
 * their own key enums. Each write opens an editor, sets one entry and applies it. Because
 * putBoolean always stores true, a flag goes back to false only when clear() wipes the whole
 * store.
 */
package com.solraria.kaas.library.c;

import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

public abstract class BasePreferences {

    private final SecurePreferences prefs;

    BasePreferences(final SecurePreferences prefs) {
        this.prefs = prefs;
    }

    // Always stores true; the flag argument is ignored.
    final void putBoolean(final String key, final boolean _ignored) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this put already sees the new value.
        editor.apply();
    }

    // Missing keys read as false; the default argument is ignored.
    final boolean getBoolean(final String key, final boolean _ignored) {
        return prefs.getBoolean(key, false);
    }

    final void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * When the key is absent, defaultValue is returned as given, null included.
     */
    final String getString(final String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Empties only this instance's store; a subclass backed by another file keeps its entries.
     */
    public final void clear() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
