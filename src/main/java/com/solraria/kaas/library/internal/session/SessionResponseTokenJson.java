/*
 * The outer object carries the backend's public key and a nested ClearTextMessage; both have empty
 * constructors for reflective building, and a missing clearTextMessage key leaves that field null.
 */
package com.solraria.kaas.library.internal.session;

/**
 * The JSON payload of a session response token (Gson: field names are the JSON keys).
 */
public class SessionResponseTokenJson {

    public ClearTextMessage clearTextMessage;
    public String backendPublicKey;

    public SessionResponseTokenJson() {
    }

    /**
     * The backend host and the credentials for this session.
     */
    public static class ClearTextMessage {

        public String url;
        public String apiKey;
        public String secretKey;

        public ClearTextMessage() {
        }
    }
}
