/*
 * Common accessors for a user's complete name and phone.
 */
package com.torravan.common.model.user.info;

import com.torravan.common.model.job.APhone;

public interface iUserInfoSharedResources {

    public String getCompleteName();
    public APhone getPhone();
}
