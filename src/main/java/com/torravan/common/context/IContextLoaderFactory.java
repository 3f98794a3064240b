/*
 * Declares a factory whose createLoader returns an IContextLoader, which supplies the user detail,
 * access token, device access token, app name and server version.
 */
package com.torravan.common.context;

import com.torravan.common.model.auth.AccessToken;
import com.torravan.common.model.user.AUserDetail;

public interface IContextLoaderFactory {

    /**
     * Interface for client
     * */
    public interface IContextLoader
    {
        public AUserDetail userDetail();

        public AccessToken accessToken();

        public String deviceAccessToken();

        public String appName();

        public String serverVersionNumber();

    }

    public IContextLoader createLoader();

}
