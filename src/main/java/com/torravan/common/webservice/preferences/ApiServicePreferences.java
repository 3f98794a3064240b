package com.torravan.common.webservice.preferences;

import android.content.Context;

import com.torravan.common.preferences.Preferences;
import com.torravan.common.webservice.url.ServerUrl;

import java.net.URL;
import java.util.ArrayList;

/**
 * Protocol, certificate authority and group ID used by every web service, kept in the shared
 * Preferences next to the host keys of each ServerUrl.
 */
public class ApiServicePreferences {

    public enum ServerUrlProtocol { http, https }

    /** Default trusts the system certificates; AllowAll accepts any certificate (self-signed test hosts). */
    public enum ServerUrlCertificateAuthority { Default, AllowAll }

    private static final String PROTOCOL_KEY = "api_protocol";
    private static final String CERT_AUTH_KEY = "api_ca";
    private static final String GROUP_ID_KEY = "api_group_id";

    public static ServerUrlProtocol getProtocol(Context ctx) {
        String value = new Preferences(ctx).get(PROTOCOL_KEY);
        for (ServerUrlProtocol protocol : ServerUrlProtocol.values()) {
            if (protocol.toString().equals(value)) {
                return protocol;
            }
        }
        return ServerUrlProtocol.https;
    }

    public static ServerUrlCertificateAuthority getCertificateAuthority(Context ctx) {
        String value = new Preferences(ctx).get(CERT_AUTH_KEY);
        for (ServerUrlCertificateAuthority certAuth : ServerUrlCertificateAuthority.values()) {
            if (certAuth.toString().equals(value)) {
                return certAuth;
            }
        }
        return ServerUrlCertificateAuthority.Default;
    }

    public static String getGroupID(Context ctx) {
        return new Preferences(ctx).get(GROUP_ID_KEY);
    }

    /**
     * Stores everything in one commit. A host equal to its default is stored as "" (unset). A null
     * groupId leaves the stored one unchanged. Returns null on success, otherwise the error whose
     * message is shown; nothing is stored then.
     */
    public static Exception savePreferences(Context ctx, ServerUrlProtocol protocol, ServerUrlCertificateAuthority certAuth, ArrayList<ServerUrl> urls, String groupId) {
        Preferences prefs = new Preferences(ctx);
        try {
            for (ServerUrl url : urls) {
                String host = url.requestedUrl == null ? "" : url.requestedUrl.trim();
                url.requestedUrl = host;
                if (host.length() > 0) {
                    // Throws MalformedURLException for a host that cannot form a URL.
                    new URL(protocol.toString() + "://" + host);
                }
                prefs.set(url.getHostNameConfigKey(), url.isRequestedDefaultHost() ? "" : host);
            }
        } catch (Exception e) {
            return e;
        }

        prefs.set(PROTOCOL_KEY, protocol.toString());
        prefs.set(CERT_AUTH_KEY, certAuth.toString());
        if (groupId != null) {
            prefs.set(GROUP_ID_KEY, groupId.trim());
        }
        prefs.commit();
        return null;
    }
}
