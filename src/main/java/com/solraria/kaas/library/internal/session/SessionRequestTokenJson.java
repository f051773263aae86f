/*
 * Plain public fields with no logic; the empty public constructor lets a reflective JSON mapper
 * build it, and absent keys leave fields null, or zero for version.
 */
package com.solraria.kaas.library.internal.session;

/**
 * The JSON payload of a session request token (Gson: field names are the JSON keys).
 */
public class SessionRequestTokenJson {

    public int version;
    public String offlinePublicKey;
    public String onlinePublicKey;
    public String phoneBrand;
    public String phoneModel;
    public String phoneOS;
    public String phoneOSVersion;
    public String sdkVersion;
    public String pushProviderToken;

    public SessionRequestTokenJson() {
    }
}
