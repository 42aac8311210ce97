package com.renririo.androidunity.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * friends.get replies with a JSON array of the player's friend uids, which fullFriendListReceived
 * caches before asking for the app users. A failed request passes null on.
 */
class RequestFullFriendList extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            String apiMethodName = "friends.get";
            result = RenririoUnityOK.getInstance().okInstance.request(apiMethodName, parameters, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.v("RENRIRIO", "Response on fullFriendList: " + s);
        RenririoUnityOK.getInstance().fullFriendListReceived(s);
    }
}
