/*
 * Supplies the password reset server's settings to ServerUrl: a label from resources, a default
 * host, and its preferences key. The default includes a path, so URLs built from it carry that
 * path after the host. getInstance lazily creates one shared instance.
 */
package com.torravan.common.webservice.url;

import com.torravan.common.R;
import com.torravan.common.manager.ApplicationManager;

public class ForgotPassUrl extends ServerUrl {

    private static ForgotPassUrl instance;

    public static ForgotPassUrl getInstance() {
        if (instance == null) {
            instance = new ForgotPassUrl();
        }

        return instance;
    }

    @Override public String getIdentityName() {
        return ApplicationManager.getInstacne().getString(R.string.forgot_password_host_name);
    }

    @Override public String getDefaultHostName() {
        return "go.company.example/account/resetpassword";
    }

    @Override public String getHostNameConfigKey() {
        return "forget_pass_url";
    }
}
