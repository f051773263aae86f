// Stands in for the backend client library's HTTP client: holds the backend address and the credentials sent with every call.
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;

import java.net.URI;
import java.net.URISyntaxException;

public final class RestApi {
    private volatile String baseUrl;
    private volatile String apiKey;
    private volatile String secretKey;

    public void setAuthentication(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /** Switches the backend address; a malformed URL (no http/https scheme or no host) is rejected. */
    public void baseUrl(String url) {
        final URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException | NullPointerException e) {
            throw new IllegalArgumentException("Malformed base URL: " + url, e);
        }
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            throw new IllegalArgumentException("Base URL needs an http or https scheme: " + url);
        }
        if (uri.getHost() == null) {
            throw new IllegalArgumentException("Base URL has no host: " + url);
        }
        this.baseUrl = url;
    }

    /** Read by every backend call: the in-process backend answers only at its own address. */
    public String getApiKey() {
        if (!KeyBackend.ADDRESS.equals(baseUrl)) {
            throw new NetworkConnectionException("Unable to reach " + baseUrl);
        }
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
