// Stand-in for the Facebook Android SDK (com.facebook), which needs Facebook's Graph API server:
// the "me" request answers, on the main thread, from the stand-in account in login.LoginManager.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    /** The asked "fields" (Graph's default: id,name) of the account the token belongs to. */
    private JSONObject me() {
        JSONObject account = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            // A null token or another user's token gives an empty object and an empty response
            // here, whereas the real Graph API answers with that user's fields or reports an error
            // in the GraphResponse.
            if (accessToken != null && LoginManager.ACCOUNT_ID.equals(accessToken.getUserId())) {
                account.put("id", LoginManager.ACCOUNT_ID);
                account.put("name", LoginManager.ACCOUNT_NAME);
                account.put("first_name", LoginManager.ACCOUNT_FIRST_NAME);
                account.put("last_name", LoginManager.ACCOUNT_LAST_NAME);
                account.put("link", LoginManager.ACCOUNT_LINK);
                account.put("gender", LoginManager.ACCOUNT_GENDER);
                account.put("birthday", LoginManager.ACCOUNT_BIRTHDAY);
                account.put("email", LoginManager.ACCOUNT_EMAIL);
            }
            String fields = parameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                field = field.trim();
                if (account.has(field)) {
                    object.put(field, account.get(field));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
