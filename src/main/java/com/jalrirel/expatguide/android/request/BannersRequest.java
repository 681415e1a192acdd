package com.jalrirel.expatguide.android.request;

import com.jalrirel.expatguide.android.entities.BannerData;

import dk.brarono.library.network.volley.requests.SHPRequest;

public class BannersRequest extends SHPRequest {

    private static final String DATA_EXTENSION = "api/banners_for_todo.json/";

    public BannersRequest(String endPoint, String urlExtension, String taskId) {
        super(endPoint + DATA_EXTENSION + "?todo_id=" + taskId + transformUrlExtension(urlExtension));

        _elementInResponseToParse = "data";
        _clazz = BannerData.class;
    }

    /**
     * Example: "a=b" becomes "&a=b", and an empty string adds nothing. A null argument throws
     * NullPointerException.
     */
    public static String transformUrlExtension(String urlExtension) {
        if (urlExtension.length() > 0) {
            return "&" + urlExtension;
        } else {
            return urlExtension;
        }
    }
}
