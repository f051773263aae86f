/*
 * Keeps the API key and secret key in a separate encrypted file from the general settings in
 * KaasPreferences, so clearing one store leaves the other intact. Only string access is exposed,
 * through the SecureKey enum.
 */
package com.solraria.kaas.library.c;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SecuredPreferences extends BasePreferences {

    @Inject
    public SecuredPreferences(final Context context) {
        super(new SecurePreferences(context, "KAAS_SECURED_PREFS_PASSWORD_PLACEHOLDER", "kaas_secured_prefs.xml"));
    }

    public final void putString(final SecureKey key, final String value) {
        super.putString(key.value, value);
    }

    public final String getString(final SecureKey key, final String defaultValue) {
        return super.getString(key.value, defaultValue);
    }

    public enum SecureKey {
        API_KEY("com.solraria.kaas.API_KEY"),
        SECRET_KEY("com.solraria.kaas.SECRET_KEY");

        /**
         * Raw key written to the file; changing it makes values stored under the old string
         * unreachable.
         */
        final String value;

        SecureKey(final String value) {
            this.value = value;
        }
    }
}
