package com.renririo.androidunity.odnoklassniki;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

/**
 * Мост между Unity3d и SDK Одноклассников.
 * 
 * Этот класс управляет основными вещами, такими как 
 * 		- авторизация
 * 		- работа с api ОК
 * 		- отправка результатов в Unity3d
 * 
 * Класс реализует паттерн синглтон. Чтобы получить инстанс - {@code getInstance}.
 * Чтобы убить инстанс {@code disposeInstance}. 
 */
public class RenririoUnityOK implements OkTokenRequestListener {

	/**
	 * Created in init; the request tasks read it through getInstance, so init must run before
	 * authorize or any API call.
	 */
	public Odnoklassniki okInstance;
	public static String HTTP_METHOD_GET 					= "GET";
	
	private static RenririoUnityOK _instance 	= null;	// Singleton - One instance
	private static String unityReceiverObjectName;	// Имя объекта-ресивера сообщений в Unity
	
	/**
	 * Set only when init finds a stored token. The next player-info reply with a uid then sends
	 * "init:<uid>" once and clears it.
	 */
	private Boolean waitForInit 	= false;
	private Boolean wasInitiated 	= false;
	private Boolean updatingToken 	= false;
	
	private String cachedFullFriendsJSONString;
	
	/**
	 * Отправляет в Unity3d сообщение 
	 * 
	 * У объекта-ресивера будет вызван метод <emph>ReceiverFromIOS</emph>.
	 * 
	 * @param unityMessage - Сообщение, которое нужно отправить в Unity3d.
	 */
	public static void SendUnityMessage(String unityMessage) {
		// All messages go to the receiver name stored by init.
		UnityPlayer.UnitySendMessage(RenririoUnityOK.unityReceiverObjectName, "ReceiverFromIOS", unityMessage);
	}

	/**
	 * Метод уничтожения. Снимает слушателя токена и обнуляет &#95;instance.
	 */
	public void disposeInstance() {
		okInstance.removeTokenRequestListener();
		// After this, getInstance builds a new object whose okInstance stays unset until init runs
		// again.
		_instance = null;
	}

	/**
	 * Метод используется для имплементации паттерна Singlton.
	 * @return Возвращает инстанс класса.
	 */
	public static RenririoUnityOK getInstance() {
		if (_instance == null) {
			_instance = new RenririoUnityOK();
		}
		return _instance;
	}
	
	/**
	 * Инициализация функциональности ОК.
	 * 
	 * Если пользователь уже авторизован, запрашивается информация об игроке и в Unity
	 * отправляется "init:" с его uid. Иначе в Unity сразу отправляется "initSuccess".
	 * 
	 * @param receiverObjectName - Имя объекта в Unity3d, который будет отвечать на сообщения
	 */
	public void init(String receiverObjectName) {
		// Сохраняем имя объекта-ресивера, который будет принимать сообщения
		RenririoUnityOK.unityReceiverObjectName = receiverObjectName;
		okInstance = Odnoklassniki.createInstance(UnityPlayer.currentActivity, "YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_APP_KEY");
		okInstance.setTokenRequestListener(this);
		
	    // With a stored token, init finishes only after player info arrives ("init:<uid>").
	    // Without one, "initSuccess" is sent at once.
	    if(authorized()) {
	    	waitForInit = true;
	    	requestPlayerInfo();
	    } else {
			wasInitiated = true;
			SendUnityMessage("initSuccess");
		}
	}
	
	/**
	 * Авторизация в ОК.
	 */
	public void authorize() {
		Log.v("RENRIRIO", "requesting authorization");
	    okInstance.requestAuthorization(UnityPlayer.currentActivity, false, new String[]{"VALUABLE_ACCESS", "APP_INVITE"});
	}
	
	/**
	 * Возвращает true если пользователь авторизован и false иначе. 
	 */
	public boolean authorized() {
		return okInstance.hasAccessToken();
	}
	
	/**
	 * Просит ОК api предоставить информацию об игроке.
	 * После получения информации вызовется {@code <b>public void</b> playerInfoReceived(String response)}
	 */
	private void requestPlayerInfo() {
		new RequestPlayerInfo().execute();
	}
	
	/**
	 * Handles the users.getCurrentUser reply. A missing first_name, last_name, pic_5 or gender
	 * throws JSONException, and nothing is sent to Unity.
	 */
	public void playerInfoReceived(String response) {
		// null: the request failed. As with a reply that does not parse, nothing goes to Unity.
		if (response == null) {
			return;
		}
        try {
            Log.v("RENRIRIO", "playerInfo reply: " + response);
        	JSONObject rsp = new JSONObject(response);
        	if (processErrorCodes(rsp, "")) {
        		Log.v("RENRIRIO", "Has error codes, stop process response");
        		return;
        	}
            if (rsp.has("uid")) {
				// "init:" is sent before the login payload, so Unity sees init first.
				if (waitForInit) {
					SendUnityMessage("init:" + rsp.getString("uid"));
					wasInitiated = true;
					waitForInit = false;
				}
            	
            	// Формируем сообщение в Unity3d с инфой об игроке
            	JSONObject res = new JSONObject();
            	res.put("replyOn", "login");
            	res.put("success", "true");
            	
            	JSONObject ures = new JSONObject();
            	ures.put("user_id", rsp.getString("uid"));
            	ures.put("first_name", rsp.getString("first_name"));
            	ures.put("last_name", rsp.getString("last_name"));
            	ures.put("pic_url", rsp.getString("pic_5"));
            	ures.put("gender", rsp.getString("gender"));
            	
            	res.put("user", ures);
            	SendUnityMessage(res.toString());
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns true when the caller should stop: on code 102, after starting a token refresh, or
	 * when error_code can't be read as an int. Any other error code returns false, and processing
	 * continues.
	 */
	public boolean processErrorCodes(JSONObject response, String methodName) {
		if (response.has("error_code")) {
			try {
				// 102 - истекший токен
				if (response.getInt("error_code") == 102) {
					updatingToken = true;
					Log.v("RENRIRIO", "Detected expired token. Refreshing");
					// The new token arrives in onSuccess, which requests player info again.
					okInstance.refreshToken(UnityPlayer.currentActivity);
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Разлогиниться.
	 * Сносятся токены.
	 */
	public void logout() {
		Log.v("RENRIRIO", "Try to logout, clear tokens");
		okInstance.clearTokens(UnityPlayer.currentActivity);
	}
	
	/**
	 * Отправляет приглашение в игру указанным друзьям.
	 */
	public void inviteFriends(String friendList, String text) {
		Log.v("RENRIRIO", "Invite request: [" + friendList + "], text = " + text);
		new RequestInviteFriends().execute(friendList, text);
	}
	
	public void requestFriends() {
		new RequestFullFriendList().execute();
	}
	
	public void requestUserInfo(String uids) {
		new RequestUserInfo().execute(uids);
	}
	
	/**
	 * The friend list takes two requests. The full list is cached here, then app users are
	 * requested, and appFriendsListReceived merges both. Another requestFriends before the second
	 * reply overwrites the cache.
	 */
	public void fullFriendListReceived(String response) {
		// null: the request failed. As with a reply that does not parse, nothing goes to Unity.
		if (response == null) {
			return;
		}
		Log.v("RENRIRIO", "Got full friends list, requesting AppUsers");
		cachedFullFriendsJSONString = response;
        new RequestAppFriendList().execute();
	}

	public void appFriendsListReceived(String response) {
		// null: the request failed. As with a reply that does not parse, nothing goes to Unity.
		if (response == null) {
			return;
		}
		try {
            Log.v("RENRIRIO", "pack and send to Unity friendsLists");
            JSONArray fullFriendsList = new JSONArray(cachedFullFriendsJSONString);
        	// The full list must parse as a JSON array, and app users are read from the "uids"
        	// array.
        	JSONArray appFriendsList = new JSONObject(response).getJSONArray("uids");
        	Log.v("RENRIRIO", "App/Total: " + appFriendsList.length() + "/" + fullFriendsList.length());
        	
        	JSONObject res = new JSONObject();
        	res.put("replyOn", "friends");
        	res.put("friends", fullFriendsList);
        	res.put("appFriends", appFriendsList);
        	SendUnityMessage(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	public void userInfoReceived(String response) {
		// null: the request failed. As with a reply that does not parse, nothing goes to Unity.
		if (response == null) {
			return;
		}
		try {
            Log.v("RENRIRIO", "userInfoReply raw: " + response);
            JSONArray arr = new JSONArray(response);
        	JSONObject res = new JSONObject();
        	res.put("replyOn", "userInfo");
        	res.put("users", arr);
        	SendUnityMessage(res.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onCancel() {
		Log.v("RENRIRIO", "Token cancel");
		// Отправляем ошибку в Unity, обрабатывать там
	    SendUnityMessage("{replyOn:login, success:false, canceled:true}");
	}
	@Override
	public void onError() {
		Log.v("RENRIRIO", "Token error");
		// Отправляем ошибку в Unity, обрабатывать там
		SendUnityMessage("{replyOn:login, success:false, canceled:false}");
	}
	@Override
	public void onSuccess(String token) {
		Log.v("RENRIRIO", "Token success");
		if (updatingToken) {
			updatingToken = false;
		}
		requestPlayerInfo();
	}
	
}
