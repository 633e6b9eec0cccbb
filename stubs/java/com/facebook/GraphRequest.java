// Stand-in for the Facebook SDK's GraphRequest (the SDK talks to Facebook's Graph servers): "me" is answered from the signed-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * httpMethod is ignored.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Answers on the main thread. "me" gives the token's profile, only the fields named in the
     * "fields" parameter when it is given ("picture.type(large)" gives "picture"); anything else,
     * or no token, gives a response without JSON.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(answer()));
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.profile == null || !"me".equals(graphPath)) {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            return accessToken.profile;
        }
        JSONObject result = new JSONObject();
        try {
            // Only the named fields come back; the Graph API also always returns id.
            for (String field : fields.split(",")) {
                String name = field.trim().split("[.(]")[0];
                if (accessToken.profile.has(name)) {
                    result.put(name, accessToken.profile.get(name));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
