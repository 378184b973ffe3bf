// Stand-in for the Facebook SDK: a Graph "me" request. Run through GraphRequestBatch, it answers with the signed-in
// stand-in account's profile from com/facebook/profile.properties (stubs/resources): first_name, last_name, gender,
// and email only when the token carries the email permission. Not the vendor's code.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Answers the request with the profile. */
    void complete() {
        Properties profile = new Properties();
        JSONObject me = new JSONObject();
        try (InputStream in = GraphRequest.class.getResourceAsStream("profile.properties");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            profile.load(reader);
            for (String field : new String[] {"first_name", "last_name", "gender"}) {
                me.put(field, profile.getProperty(field));
            }
            if (accessToken.getPermissions().contains("email")) {
                me.put("email", profile.getProperty("email"));
            }
        } catch (IOException | JSONException e) {
            throw new FacebookException("stand-in profile unreadable: " + e);
        }
        callback.onCompleted(me, new GraphResponse());
    }
}
