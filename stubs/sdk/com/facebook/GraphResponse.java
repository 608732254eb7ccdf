// Stand-in for the Facebook SDK's GraphResponse (com.facebook.GraphResponse): the object a stand-in
// GraphRequest answered (null when it had no profile to give).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + object + "}";
    }
}
