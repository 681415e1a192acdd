/*
 * Wraps the "banners" JSON array for Jackson; the array stays null when the property is absent.
 */
package com.jalrirel.expatguide.android.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerData {

    @JsonProperty("banners")
    private Banner[] mBanners;

    public BannerData() {
    }

    public Banner[] getBanners() {
        return mBanners;
    }

}
