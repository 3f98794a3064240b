/*
 * Address accessors shared by places; APlace returns empty strings, and APlaceDetail returns its
 * own fields.
 */
package com.torravan.common.model.job.place;

public interface iPlaceSharedResources
{
    String getFormattedAddress();
    String getAddress2();
    String getCountryCode();
}
