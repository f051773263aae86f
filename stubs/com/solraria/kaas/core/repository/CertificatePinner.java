// Stands in for the backend client library: the backend's pinned TLS keys per host (kept, no effect in process).
package com.solraria.kaas.core.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CertificatePinner {
    private final Map<String, List<String>> pins;

    private CertificatePinner(Map<String, List<String>> pins) {
        this.pins = pins;
    }

    public static final class Builder {
        private final Map<String, List<String>> pins = new LinkedHashMap<>();

        public Builder add(String host, String... hostPins) {
            List<String> list = pins.get(host);
            if (list == null) {
                list = new ArrayList<>();
                pins.put(host, list);
            }
            Collections.addAll(list, hostPins);
            return this;
        }

        public CertificatePinner build() {
            return new CertificatePinner(new LinkedHashMap<>(pins));
        }
    }
}
