package com.renririo.androidunity.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * friends.getAppUsers replies with an object whose "uids" array lists the friends who use the
 * app, as appFriendsListReceived expects. A failed request passes null on.
 */
class RequestAppFriendList extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            String apiMethodName = "friends.getAppUsers";
            result = RenririoUnityOK.getInstance().okInstance.request(apiMethodName, parameters, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.v("RENRIRIO", "Response on appFriendList: " + s);
        RenririoUnityOK.getInstance().appFriendsListReceived(s);
    }
}
