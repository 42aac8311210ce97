package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * friends.get replies with a JSON array of the player's friend uids; on IOException null is
 * passed on to fullFriendListReceived.
 */
class RequestFullFriendList extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... args) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            return RenririoUnityOK.getInstance().okInstance.request("friends.get", params, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String res) {
        Log.v("RENRIRIO", "Response on fullFriendList: "+res);
        RenririoUnityOK.getInstance().fullFriendListReceived(res);
    }
}
