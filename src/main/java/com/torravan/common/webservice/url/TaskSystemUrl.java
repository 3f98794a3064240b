/*
 * Supplies the task system's host settings to ServerUrl: a display label from resources, the
 * default host, and the preferences key for a user-set host. getInstance lazily creates one shared
 * instance.
 */
package com.torravan.common.webservice.url;

import com.torravan.common.R;
import com.torravan.common.manager.ApplicationManager;

public class TaskSystemUrl extends ServerUrl {

    private static TaskSystemUrl instance;
    public static TaskSystemUrl getInstance() {
        if (instance == null) { instance = new TaskSystemUrl(); }
        return instance;
    }

    @Override public String getIdentityName() {
        return ApplicationManager.getInstacne().getString(R.string.task_system_host_name);
    }

    @Override
    public String getDefaultHostName() {
        return "tasks.company.example";
    }

    @Override public String getHostNameConfigKey() {
        return "ts_api_url";
    }
}
