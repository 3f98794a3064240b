/*
 * Contact and place getters that every job spot exposes, implemented with empty defaults in
 * AJobSpot.
 */
package com.torravan.common.model.job.spot;

import com.torravan.common.model.AContactProperty;
import com.torravan.common.model.job.place.APlace;

public interface iJobSpotSharedResources {
    String getCompanyName();

    String getContactName();

    APlace getPlace();

    AContactProperty getContactProperty();

}
