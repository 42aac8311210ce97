/*
 * Fetches the current user's uid, names, small picture and gender from users.getCurrentUser on a
 * background thread through the shared RenririoUnityOK client. On the main thread it logs the raw
 * reply and hands it, or null after an IOException, to RenririoUnityOK.playerInfoReceived.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields are the ones playerInfoReceived reads; on IOException null is passed on.
 */
class RequestPlayerInfo extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... args) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("fields", "uid,first_name,last_name,pic_5,gender");
            return RenririoUnityOK.getInstance().okInstance.request("users.getCurrentUser", params, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String res) {
        Log.v("RENRIRIO", "Response on playerInfo: "+res);
        RenririoUnityOK.getInstance().playerInfoReceived(res);
    }
}
