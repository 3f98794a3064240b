package com.torravan.common.context;

/**
 * A single-method hook; the implementation decides how the update is enforced.
 */
public interface ApplicationBehaviorProtocol {

    /**
     * Called when the app needs to be updated so that it can take appropriate action to force an update.
     * */
    public void forceAppUpdate();

}
