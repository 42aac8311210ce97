/*
 * Runs the users.getInfo call off the main thread for the ids passed to requestUserInfo.
 * onPostExecute then hands the raw reply to the shared RenririoUnityOK on the main thread.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class RequestUserInfo extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... args) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            String idsString = args[0];
            params.put("uids", idsString);
            // These field names are the ones Unity receives in each user object.
            params.put("fields", "uid,first_name,last_name,pic_5,gender");
            return RenririoUnityOK.getInstance().okInstance.request("users.getInfo", params, RenririoUnityOK.HTTP_METHOD_GET);
         } catch (IOException e) {
            e.printStackTrace();
         }
        // After an IOException the task yields null, and userInfoReceived ignores null.
        return null;
    }

    @Override
    protected void onPostExecute(String res) {
        Log.v("RENRIRIO", "Response on userInfo: "+res);
        RenririoUnityOK.getInstance().userInfoReceived(res);
    }
}
