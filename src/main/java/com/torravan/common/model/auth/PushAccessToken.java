/*
 * Holds a registration id and an integer version code, both set once by the constructor and
 * exposed only through getters.
 */
package com.torravan.common.model.auth;

public class PushAccessToken {
    private String regId;
    private int versionCode;

    public String getRegId() {
        return regId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public PushAccessToken(String regId, int versionCode) {
        this.regId = regId;
        this.versionCode = versionCode;
    }
}
