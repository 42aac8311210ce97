/*
 * Sends a friends.appInvite request on a background thread through the shared RenririoUnityOK
 * client, always offering the invite on both ANDROID and WEB devices. An IOException is printed
 * and turns into a null result, which onPostExecute then logs on the main thread like any reply.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * args[0] is the uid list and args[1] the invite text. The reply is only logged.
 */
class RequestInviteFriends extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... args) {
        try {
            // execute must get at least two strings: with fewer, the args lookups throw
            // ArrayIndexOutOfBoundsException, which the IOException catch does not take.
            Map<String, String> params = new HashMap<String, String>();
            params.put("uids", args[0]);
            params.put("text", args[1]);
            params.put("devices", "ANDROID,WEB");
            return RenririoUnityOK.getInstance().okInstance.request("friends.appInvite", params, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String res) {
        Log.v("RENRIRIO", "Response on InviteApp: "+res);
    }
}
