package com.torravan.common.keychain;

import android.content.Context;

import com.torravan.common.bluetoothspp.BTDeviceInfo;
import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.auth.PushAccessToken;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.preferences.Preferences;
import com.torravan.common.utility.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent store of the session: access token, logged-in user, last login email, push
 * registration and last Bluetooth scanner, kept in Preferences. Models are stored as JSON text.
 */
public class KeychainManager {

    private static final String ACCESS_TOKEN = "kc_access_token";
    private static final String USER_DETAIL = "kc_user_detail";
    private static final String LOGIN_EMAIL = "kc_login_email";
    private static final String PUSH_REG_ID = "kc_push_reg_id";
    private static final String PUSH_VERSION_CODE = "kc_push_version_code";
    private static final String BT_SCANNER = "kc_bt_scanner";

    public static void storeAccessToken(Context context, AccessToken token) {
        new Preferences(context).set(ACCESS_TOKEN, token.toJson().toString()).commit();
    }

    /**
     * @return null when no token is stored.
     */
    public static AccessToken storedAccessToken(Context context) {
        JSONObject json = storedJson(context, ACCESS_TOKEN);
        return json == null ? null : new AccessToken(json);
    }

    public static void resetAccessToken(Context context) {
        remove(context, ACCESS_TOKEN);
    }

    /**
     * The raw server payload is stored when the user still holds it, since toJson leaves out
     * fields such as the locale and home network.
     */
    public static void storeUserDetail(Context context, AUserDetail userDetail) {
        String data = userDetail.haveModelData() ? userDetail.getModelData() : userDetail.toJson().toString();
        new Preferences(context).set(USER_DETAIL, data).commit();
    }

    /**
     * @return null when no user is stored.
     */
    public static AUserDetail storedUserDetail(Context context) {
        JSONObject json = storedJson(context, USER_DETAIL);
        return json == null ? null : new AUserDetail(context, json);
    }

    public static void resetUserDetails(Context context) {
        remove(context, USER_DETAIL);
    }

    public static void storeLocalLoginEmail(Context context, String email) {
        new Preferences(context).set(LOGIN_EMAIL, email).commit();
    }

    /**
     * @return "" when none is stored.
     */
    public static String storedLocalLoginEmail(Context context) {
        return new Preferences(context).get(LOGIN_EMAIL);
    }

    public static void storePushAccessToken(Context context, PushAccessToken token) {
        new Preferences(context).set(PUSH_REG_ID, token.getRegId()).set(PUSH_VERSION_CODE, token.getVersionCode()).commit();
    }

    /**
     * Never null: with nothing stored the registration id is "".
     */
    public static PushAccessToken storedPushAccessToken(Context context) {
        Preferences pref = new Preferences(context);
        return new PushAccessToken(pref.get(PUSH_REG_ID), pref.getInt(PUSH_VERSION_CODE));
    }

    public static void storeBtScannerInfo(Context context, BTDeviceInfo device) {
        new Preferences(context).set(BT_SCANNER, device.toJson().toString()).commit();
    }

    /**
     * Never null: with nothing stored the name and address are "".
     */
    public static BTDeviceInfo storedBtScannerInfo(Context context) {
        return new BTDeviceInfo(storedJson(context, BT_SCANNER));
    }

    public static void resetBtScannerAddress(Context context) {
        remove(context, BT_SCANNER);
    }

    private static JSONObject storedJson(Context context, String key) {
        Preferences pref = new Preferences(context);
        if (!pref.contains(key)) {
            return null;
        }
        try {
            return new JSONObject(pref.get(key));
        } catch (JSONException e) {
            Log.e(e.getMessage() + " at storedJson(" + key + ") of KeychainManager");
            return null;
        }
    }

    private static void remove(Context context, String key) {
        Preferences pref = new Preferences(context);
        pref.removeKey(key);
        pref.commit();
    }
}
