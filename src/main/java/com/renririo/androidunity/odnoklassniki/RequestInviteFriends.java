/*
 * Sends a game invitation through the friends.appInvite API call on a background thread. It takes
 * the uid list and then the message text, in the order inviteFriends passes them. The reply is
 * only logged, and nothing is sent to Unity.
 */
package com.renririo.androidunity.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class RequestInviteFriends extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            String apiMethodName = "friends.appInvite";
            parameters.put("uids", params[0]);
            parameters.put("text", params[1]);
            parameters.put("devices", "ANDROID,WEB");
            // init must have run first, because okInstance is only assigned there. An IOException
            // leaves result null, which onPostExecute then logs.
            result = RenririoUnityOK.getInstance().okInstance.request(apiMethodName, parameters, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.v("RENRIRIO", "Response on InviteApp: " + s);
    }
}
