/*
 * Looks up profile fields for the given uids with users.getInfo on a background thread. The reply
 * goes to userInfoReceived, which wraps the parsed array under replyOn userInfo for Unity.
 */
package com.renririo.androidunity.odnoklassniki;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class RequestUserInfo extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... uids) {
        String result = null;
        try {

            Map<String, String> parameters = new HashMap<String, String>();
            String apiMethodName = "users.getInfo";
            // Only the first argument is read; requestUserInfo passes all the uids as one string.
            parameters.put("uids", uids[0]);
            parameters.put("fields", "uid,first_name,last_name,pic_5,gender");
            result = RenririoUnityOK.getInstance().okInstance.request(apiMethodName, parameters, RenririoUnityOK.HTTP_METHOD_GET);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.v("RENRIRIO", "Response on userInfo: " + s);
        RenririoUnityOK.getInstance().userInfoReceived(s);
    }
}
