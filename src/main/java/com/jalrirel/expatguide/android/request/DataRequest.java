/*
 * Builds the network request for the main data set from the endpoint, a fixed path and optional
 * query text. The "data" element of the response is parsed into Data.
 */
package com.jalrirel.expatguide.android.request;

import com.jalrirel.expatguide.android.entities.Data;

import dk.brarono.library.network.volley.requests.SHPRequest;

public class DataRequest extends SHPRequest {

    private static final String DATA_EXTENSION = "api.json/";

    public DataRequest(String endPoint, String urlExtension) {
        super(endPoint + DATA_EXTENSION + transformUrlExtension(urlExtension));

        _elementInResponseToParse = "data";
        _clazz = Data.class;
    }

    /**
     * This path has no query yet, so a non-empty extension opens one with "?": "a=b" becomes
     * "?a=b". An empty one adds nothing, and a null argument fails on length().
     */
    public static String transformUrlExtension(String urlExtension) {
        if (urlExtension.length() > 0) {
            return "?" + urlExtension;
        } else {
            return urlExtension;
        }
    }
}
