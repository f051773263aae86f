// Stand-in for the maker's BLE library: which notified resources observeResource passes on.
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.util.regex.Pattern;

public final class Notification {
    private final Pattern resource;

    private Notification(Pattern resource) {
        this.resource = resource;
    }

    /** True when the regex is found in the notified resource path. */
    public boolean covers(String resourcePath) {
        return resource.matcher(resourcePath).find();
    }

    public static final class Builder {
        private final String regex;

        public Builder(String regex) {
            this.regex = regex;
        }

        public Notification build() {
            return new Notification(Pattern.compile(regex));
        }
    }
}
