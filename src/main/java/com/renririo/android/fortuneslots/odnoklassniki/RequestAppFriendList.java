package com.renririo.android.fortuneslots.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * friends.getAppUsers replies with an object whose "uids" array lists the friends who use the
 * app; on IOException null is passed on to appFriendsListReceived.
 */
class RequestAppFriendList extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... args) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            return RenririoUnityOK.getInstance().okInstance.request("friends.getAppUsers", params, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String res) {
        Log.v("RENRIRIO", "Response on appFriendList: "+res);
        RenririoUnityOK.getInstance().appFriendsListReceived(res);
    }
}
