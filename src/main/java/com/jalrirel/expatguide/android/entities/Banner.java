/*
 * Holds one banner's image URL and link, filled by Jackson from "banner_url" and "link", with
 * unknown JSON properties ignored.
 */
package com.jalrirel.expatguide.android.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    @JsonProperty("banner_url")
    private String mBannerUrl;
    @JsonProperty("link")
    private String mLink;

    public String getLink() {
        return mLink;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

}
