// Stand-in for the Facebook SDK's GraphResponse (the SDK talks to Facebook's Graph servers): the answer of a GraphRequest.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * The answer, or null when the request could not be answered.
     */
    public JSONObject getJSONObject() {
        return json;
    }
}
