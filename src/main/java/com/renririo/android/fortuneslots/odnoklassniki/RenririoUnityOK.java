/*
 * Bridges Unity game code to the Odnoklassniki SDK through one shared instance. Unity calls init,
 * authorize, requestFriends, requestUserInfo or inviteFriends. Each request runs as a background
 * task, which hands its raw reply to a matching ...Received method. That method turns the reply
 * into a JSON string with a replyOn field and passes it to the Unity object named at init through
 * SendUnityMessage. init must run first, because it sets that receiver name and creates
 * okInstance, which the other methods use. Friends arrive in two steps: the full list is cached,
 * then the app-user list is fetched, and both are sent together.
 */
package com.renririo.android.fortuneslots.odnoklassniki;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

/**
 * As the SDK's token listener it receives the outcome of authorize and of token refreshes.
 * onSuccess leads to a player-info request that produces the login reply, while onCancel and
 * onError send a failed login reply.
 */
public class RenririoUnityOK implements OkTokenRequestListener{
    /**
     * Created lazily by getInstance and dropped by disposeInstance, so the next getInstance builds
     * a fresh object whose okInstance stays null until init runs again.
     */
    private static RenririoUnityOK _instance;
    /**
     * Static and set only by init; every reply goes to the Unity object with this name.
     */
    private static String unityReceiverObjectName;
    public static String HTTP_METHOD_GET = "GET";

    /**
     * Holds the full friends reply between fullFriendListReceived and appFriendsListReceived,
     * which parses it as a JSON array.
     */
    private String cachedFullFriendsJSONString;

    public Odnoklassniki okInstance;
    /**
     * True only between an init that found a stored token and the player-info reply that completes
     * that init.
     */
    private Boolean waitForInit = false;
    private Boolean wasInitiated = false;
    private Boolean updatingToken = false;

    /**
     * The message always goes to the method ReceiverFromIOS on the receiver object.
     */
    public static void SendUnityMessage(String message) {
        UnityPlayer.UnitySendMessage(unityReceiverObjectName,"ReceiverFromIOS", message);
    }

    public static RenririoUnityOK getInstance(){
        if (_instance == null) {_instance = new RenririoUnityOK();}
        return _instance;
    }

    private void requestPlayerInfo(){
        RequestPlayerInfo playerInfoRequest = new RequestPlayerInfo();
        playerInfoRequest.execute();
    }

    public void appFriendsListReceived(String jsonString){
        // null: the request failed. As with a reply that does not parse, nothing goes to Unity.
        if(jsonString == null)
            return;
        try {
            Log.v("RENRIRIO", "pack and send to Unity friendsLists");
            JSONArray friendsAll = new JSONArray(cachedFullFriendsJSONString);
            // The app-friends reply must be an object with a uids array. For example, 120 cached
            // friends and 15 uids send {"replyOn":"friends","friends":[120
            // entries],"appFriends":[15 entries]}. A missing key throws, and nothing is sent.
            JSONArray friendsApp = (new JSONObject(jsonString)).getJSONArray("uids");
            Log.v("RENRIRIO", "App/Total: "+friendsApp.length()+"/"+friendsAll.length());

            JSONObject friendsListReply = new JSONObject();
            friendsListReply.put("replyOn", "friends");
            friendsListReply.put("friends", friendsAll);
            friendsListReply.put("appFriends", friendsApp);

            SendUnityMessage(friendsListReply.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void authorize() {
        Log.v("RENRIRIO","requesting authorization");
        // The result comes back through onSuccess, onCancel or onError on this listener, not as a
        // return value.
        okInstance.requestAuthorization(UnityPlayer.currentActivity, false, new String[] { "VALUABLE_ACCESS", "APP_INVITE", });
    }

    public boolean authorized(){
        return okInstance.hasAccessToken();
    }

    public void disposeInstance(){
        okInstance.removeTokenRequestListener();
        _instance = null;
    }

    public void fullFriendListReceived(String jsonString){
        // null: the request failed. As with a reply that does not parse, nothing goes to Unity.
        if(jsonString == null)
            return;
        Log.v("RENRIRIO", "Got full friends list, requesting AppUsers");
        // Caching it lets the second request finish before both lists are combined; a later
        // full-list reply overwrites this value.
        cachedFullFriendsJSONString = jsonString;
        RequestAppFriendList friendListRequest = new RequestAppFriendList();
        friendListRequest.execute();
    }

    public void init(String gameObjectName) {
        RenririoUnityOK.unityReceiverObjectName = gameObjectName;
        okInstance = Odnoklassniki.createInstance(UnityPlayer.currentActivity, "YOUR_OK_APP_ID", "YOUR_OK_APP_SECRET", "YOUR_OK_APP_KEY");
        okInstance.setTokenRequestListener(this);

        // With a stored token, the init reply waits for player info, so Unity gets "init:<uid>"
        // followed by a login reply instead of "initSuccess". Without a token, initSuccess is sent
        // at once, and login waits for authorize.
        if(authorized()){
            waitForInit = true;
            requestPlayerInfo();
        } else {
            wasInitiated = true;
            SendUnityMessage("initSuccess");
        }
    }

    public void inviteFriends(String uidsString, String titleText) {
        Log.v("RENRIRIO", "Invite request: [" + uidsString+"]"+", text = "+titleText);

        RequestInviteFriends inviteFriends = new RequestInviteFriends();
        // The ids and the text reach the task as args[0] and args[1], in this order.
        inviteFriends.execute(uidsString, titleText);
    }

    public void logout(){
        Log.v("RENRIRIO", "Try to logout, clear tokens");
        okInstance.clearTokens(UnityPlayer.currentActivity);
    }

    @Override
    public void onCancel() {
        Log.v("RENRIRIO","Token cancel");
        // Failure replies are fixed literal strings with unquoted keys, unlike the success reply,
        // which is built with JSONObject.
        SendUnityMessage("{replyOn:login, success:false, canceled:true}");
    }

    @Override
    public void onError() {
        Log.v("RENRIRIO","Token error");
        SendUnityMessage("{replyOn:login, success:false, canceled:false}");
    }

    @Override
    public void onSuccess(String token) {
        Log.v("RENRIRIO","Token success");
        if(updatingToken)
            updatingToken = false;
        // A new token and a refreshed token both lead here, and the player-info request then
        // produces the login reply.
        requestPlayerInfo();
    }

    public void playerInfoReceived(String jsonString){
        // null: the request failed. As with a reply that does not parse, nothing goes to Unity.
        if(jsonString == null)
            return;
        try {
            Log.v("RENRIRIO","playerInfo reply: "+jsonString);

            JSONObject response = new JSONObject(jsonString);
            // An error reply stops processing here. Code 102 also starts a token refresh, and its
            // onSuccess requests player info again.
            if(processErrorCodes(response,"")) {
                Log.v("RENRIRIO", "Has error codes, stop process response");
                return;
            }

            // A reply with neither a uid nor a blocking error code is dropped without any message
            // to Unity.
            if(response.has("uid")){
                if(waitForInit) {
                    String uid = response.getString("uid");
                    SendUnityMessage("init:" + uid);
                    wasInitiated = true;
                    waitForInit = false;
                }

                JSONObject loginReply = new JSONObject();
                loginReply.put("replyOn","login");
                // success is sent as the string "true", not as a JSON boolean.
                loginReply.put("success","true");

                JSONObject user = new JSONObject();
                // All five fields must be present. A missing one throws, and no login reply is
                // sent, although the init message may already have gone out.
                user.put("user_id", response.getString("uid"));
                user.put("first_name", response.getString("first_name"));
                user.put("last_name", response.getString("last_name"));
                user.put("pic_url", response.getString("pic_5"));
                user.put("gender", response.getString("gender"));

                loginReply.put("user", user);

                SendUnityMessage(loginReply.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the caller must stop: for code 102, after starting a token refresh, or
     * when error_code cannot be read as an int. Any other code returns false. For example, a reply
     * with error_code 100 and no uid is then dropped by the uid check in playerInfoReceived.
     */
    public boolean processErrorCodes(JSONObject jsonObj, String keyFormat){
        if(jsonObj.has("error_code"))
            try {
                int error_code = jsonObj.getInt("error_code");
                switch(error_code){
                    case 102:
                        updatingToken = true;
                        Log.v("RENRIRIO", "Detected expired token. Refreshing");
                        okInstance.refreshToken(UnityPlayer.currentActivity);
                        return true;
                }
            } catch (JSONException e){
                e.printStackTrace();
                return true;
            }
        return false;
    }

    public void requestFriends(){
        RequestFullFriendList friendListRequest = new RequestFullFriendList();
        friendListRequest.execute();
    }

    public void requestUserInfo(String uidsString){
        RequestUserInfo info = new RequestUserInfo();
        info.execute(uidsString);
    }

    public void userInfoReceived(String jsonString){
        // null: the request failed. As with a reply that does not parse, nothing goes to Unity.
        if(jsonString == null)
            return;
        try {
            Log.v("RENRIRIO", "userInfoReply raw: "+jsonString);
            // The reply must be a JSON array of user objects, which is forwarded unchanged under
            // users.
            JSONArray usersList = new JSONArray(jsonString);
            JSONObject userInfoReply = new JSONObject();
            userInfoReply.put("replyOn", "userInfo");
            userInfoReply.put("users", usersList);

            SendUnityMessage(userInfoReply.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
