/*
 * Fetches the signed-in user's uid, names, pic_5 picture and gender with users.getCurrentUser off
 * the main thread, then hands the raw reply to playerInfoReceived on the main thread.
 */
package com.renririo.androidunity.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class RequestPlayerInfo extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;
        try {

            Map<String, String> parameters = new HashMap<String, String>();
            String apiMethodName = "users.getCurrentUser";
            // playerInfoReceived reads each of these fields with getString, so a reply without any
            // one of them throws JSONException there and nothing reaches Unity.
            parameters.put("fields", "uid,first_name,last_name,pic_5,gender");
            result = RenririoUnityOK.getInstance().okInstance.request(apiMethodName, parameters, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.v("RENRIRIO", "Response on playerInfo: " + s);
        // When init found an existing token, this reply is what sends the init message to Unity.
        RenririoUnityOK.getInstance().playerInfoReceived(s);
    }
}
