/*
 * Declares a single callback that receives a JResponseError.
 */
package com.torravan.common.context;

import com.torravan.common.model.JResponseError;

public interface ApplicationLifecycleProtocol {

    public void appLifeccycleLogOut(JResponseError apiResp);

}
