/*
 * Declares three callbacks, each given the Application, for foreground, background and
 * restart-request events.
 */
package com.torravan.common.crypto;

import android.app.Application;

public interface ApplicationLifecycleCallbackListener {

    public void onForeground(Application app);
    public void onBackground(Application app);
    public void onRestartRequest(Application app);

}
