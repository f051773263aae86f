/*
 * Holds general SDK settings in its own encrypted file, addressed through the Key enum rather than
 * raw strings. The commands read SESSION_OPEN through getBoolean before doing any work. putTrue is
 * the only public way to set a flag, and a flag reads false again only after clear().
 */
package com.solraria.kaas.library.c;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class KaasPreferences extends BasePreferences {

    @Inject
    public KaasPreferences(final Context context) {
        // The file name keeps this store apart from the one SecuredPreferences uses.
        super(new SecurePreferences(context, "KAAS_PREFS_PASSWORD_PLACEHOLDER", "kaas_prefs.xml"));
    }

    public final void putTrue(final Key key) {
        super.putBoolean(key.value, true);
    }

    public final boolean getBoolean(final Key key) {
        return super.getBoolean(key.value, false);
    }

    public final void putString(final Key key, final String value) {
        super.putString(key.value, value);
    }

    public final String getString(final Key key, final String defaultValue) {
        return super.getString(key.value, defaultValue);
    }

    public enum Key {
        SESSION_OPEN("com.solraria.kaas.SESSION_OPEN"),
        BASE_URL("com.solraria.kaas.KAAS_URL"),
        SELECTED_VIRTUAL_KEY_ID("com.solraria.kaas.SELECTED_VIRTUAL_KEY_ID"),
        MIDDLEWARE_PUBLIC("com.solraria.kaas.MIDDLEWARE_PUBLIC_KEY");

        /**
         * This string is what gets written to the file; changing it leaves values saved under the
         * old string unreachable.
         */
        final String value;

        Key(final String value) {
            this.value = value;
        }
    }
}
