/*
 * Wraps the merchant account endpoints and the signed-in user's local state behind one shared
 * instance. Most request methods pack their arguments into a string map and post it through
 * JiaYuHttpClient, returning the response unparsed. The session id travels either as the client's
 * third argument or as a session_id form field, depending on the endpoint. The signed-in user is
 * kept in preferences and cached in userModel by getUserInfo. loginSuccess writes the user,
 * account, city and do-not-disturb settings, and logout clears them. Push is paused around login,
 * and push and chat are both shut down at logout.
 */
package com.norberen.jiayu.merchant.controller;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayu.merchant.network.JiaYuHttpClient;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.DBHelper;
import com.norberen.jiayu.merchant.persistence.UserModel;
import com.norberen.jiayu.merchant.utils.PrefUtil;
import com.norberen.jiayu.merchant.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserController {
	private UserController() {

	}

	/**
	 * Created on the first getInstance call and kept in this static field afterwards.
	 */
	private static UserController mInstance = null;
	/**
	 * Cached signed-in user, null until getInstance's caller loads it through getUserInfo. logout
	 * sets it back to null, and updateUserAvatar reads it directly.
	 */
	private UserModel userModel;

	public static UserController getInstance() {
		if (mInstance == null) {
			mInstance = new UserController();
		}
		return mInstance;
	}

	public JiaYuHttpResponse login(String userName, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);

		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/login", params, null);
	}

	public JiaYuHttpResponse modPasswordByNor(String mer_session_id, String oldpwd, String newpwd, String renewpwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oldpwd", oldpwd);
		params.put("newpwd", newpwd);
		params.put("renewpwd", renewpwd);

		// Here the session id is handed to the client's third argument rather than sent as a form
		// field, unlike updateDisturbStatus or reportUser.
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/modPasswordByNor", params, mer_session_id);
	}
	
	public JiaYuHttpResponse modUsername(String orgname, String orgcode_verify, String session_id, String username, String now_code_verify, String now_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		// orgname is always sent, even when empty or null. Each other field is added only when
		// StringUtils.isEmpty reports content, so the key is left out rather than sent blank.
		params.put("orgname", orgname);
		if(!StringUtils.isEmpty(orgcode_verify)) {
			params.put("orgcode_verify", orgcode_verify);
		}
		if(!StringUtils.isEmpty(session_id)) {
			params.put("session_id", session_id);
		}
		if(!StringUtils.isEmpty(username)) {
			params.put("username", username);
		}
		if(!StringUtils.isEmpty(now_code_verify)) {
			params.put("now_code_verify", now_code_verify);
		}
		if(!StringUtils.isEmpty(now_session_id)) {
			params.put("now_session_id", now_session_id);
		}

		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/modUsername", params, null);
	}
	
	public JiaYuHttpResponse feedback(String mer_session_id, String content) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/feedback", params, mer_session_id);
	}
	
	public JiaYuHttpResponse getCompanyIntroduction(String merchant_id, String mer_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchant_id", merchant_id);
		
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Home/getMerchant", params, mer_session_id);
	}
	
	public JiaYuHttpResponse getComments(String merchant_id, String page, String num) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchant_id", merchant_id);
		params.put("page", page);
		params.put("num", num);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Home/get_mer_totalComment", params, null);
	}
	
	public JiaYuHttpResponse updateCompanyIntroduction(String merchant_id, boolean wifi_enable, boolean lounge_enable, boolean card_enable, String tel, String intro, String address, String business_time, String pics, String sessionId, List<File> files) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchant_id", merchant_id);
		// Booleans go over the wire as "1" or "0", e.g. wifi on and lounge off send wifi_enable=1
		// and lounge_enable=0.
		params.put("wifi_enable", wifi_enable ? "1" : "0");
		params.put("lounge_enable", lounge_enable ? "1" : "0");
		params.put("card_enable", card_enable ? "1" : "0");
		params.put("tel", tel);
		params.put("intro", intro);
		params.put("address", address);
		params.put("business_time", business_time);
		params.put("pics", pics);
		// Uses the multipart variant so the image files travel with the text fields in one
		// request.
		return JiaYuHttpClient.postHttpWithFiles("https://www.merchant-service.example/index.php/App/Merchant/modMerchant", params, sessionId, files);
	}

	public JiaYuHttpResponse updateAvatar(String sessionId, File avatarFile) {
		// The client takes a list, so the single avatar is wrapped in one; no text fields are
		// sent, as params is null.
		List<File> files = new ArrayList<File>();
		files.add(avatarFile);
		return JiaYuHttpClient.postHttpWithFiles("https://www.merchant-service.example/index.php/App/Merchant/merchantHeader", null,sessionId, files);
	}

	public UserModel getUserInfo(Context context) {
		// Preferences are read only while the cache is empty. Later calls return the same object
		// until logout resets it.
		if (userModel == null) {
			userModel = PrefUtil.getInstance(context).getUserInfo();
		}
		return userModel;
	}
	public boolean isLogin(Context context) {
		// Logged in means the cache or preferences hold a user model; no server check is made.
		return getUserInfo(context) != null;
	}

	public void loginSuccess(Context context, String response, String usrName, String usrPwd) {
		// Push is stopped while the account switches and resumed near the end, once the new user's
		// settings are stored.
		if(JPushInterface.getConnectionState(context)){
			JPushInterface.stopPush(context);
		}
		
		// The same response body is parsed twice: once into the model and once as a raw object for
		// the fields read below.
		UserModel userModel = UserModel.fromJsonModel(response);

		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(response).getAsJsonObject();
		
		PrefUtil.getInstance(context).saveUserInfo(userModel);
		PrefUtil.getInstance(context).saveUserAccount(usrName, usrPwd);

		// Keys missing from the response leave these defaults, which are still written below,
		// replacing the previous account's values: no city_id stores null, and no is_silent turns
		// do-not-disturb off.
		String cityId = null;
		String disturbRange = null;
		boolean doNotDisturb = false;
		if (json.has("city_id")) {
			cityId = json.get("city_id").getAsString();
		}
		if (json.has("is_silent")) {
			// Any positive is_silent enables do-not-disturb, e.g. 1 gives true and 0 gives false.
			if(json.get("is_silent").getAsInt() > 0) {
				doNotDisturb = true;
			} else {
				doNotDisturb = false;
			}
		}
		if (json.has("silent_range")) {
			disturbRange = json.get("silent_range").getAsString();
		}
		PrefUtil.getInstance(context).setUserCityId(cityId);
		setDisturbModeRange(context, disturbRange);
		setDisturbMode(context, doNotDisturb);

		if(JPushInterface.isPushStopped(context)){
			JPushInterface.resumePush(context);
		}
		// Runs before the event is posted, so subscribers to the "switchAccount" string are
		// notified only after preferences and the database helper are updated.
		DBHelper.forceGetInstance(context);
		EventBus.getDefault().post("switchAccount");
	}

	public String getUserPassword(Context context) {
		return PrefUtil.getInstance(context).getUserPassword();
	}

	public String getUserAccount(Context context) {
		return PrefUtil.getInstance(context).getUserAccount();

	}

	public void logout(Context context) {
		// Both the stored copy and the cache are cleared, so isLogin turns false. Clearing only
		// preferences would leave the cached model and keep isLogin true.
		PrefUtil.getInstance(context).removeUserInfo();
		userModel = null;
		JPushInterface.stopPush(context);
		EMChatManager.getInstance().logout();
	}

	public JiaYuHttpResponse recoveryPassword(String cellphone, String password, String code_verify, String session_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", cellphone);
		params.put("password", password);
		// The new password is sent twice, as password and as its confirmation repassword.
		params.put("repassword", password);
		params.put("code_verify", code_verify);
		params.put("session_id", session_id);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/modPassword", params, null);
	}

	public JiaYuHttpResponse register(String cellphone, String password, String code_verify, String session_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", cellphone);
		params.put("password", password);
		params.put("code_verify", code_verify);
		params.put("session_id", session_id);

		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/register", params, null);
	}

	public JiaYuHttpResponse updateDisturbStatus(boolean is_silent, String session_Id) {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the Merchant endpoints, this one carries the session as a session_id form field
		// and passes null to the client.
		params.put("is_silent", is_silent ? "1" : "0");
		params.put("session_id", session_Id);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Home/mod_silent_status", params, null);
	}
	
	public JiaYuHttpResponse updateDisturbRange(String range, String session_Id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("silent_range", range);
		params.put("session_id", session_Id);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Home/mod_silent_range", params, null);
	}

	public JiaYuHttpResponse requestRegisterValidCode(String cellphone) {
		Map<String, String> params = new HashMap<String, String>();
		// Same endpoint as register; the request differs only in leaving out the password, code
		// and session fields.
		params.put("username", cellphone);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/register", params, null);
	}
	
	public JiaYuHttpResponse requestRecoverPasswordValidCode(String cellphone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", cellphone);
		// Same endpoint as recoveryPassword, sent with only the phone number and none of the
		// password, code or session fields.
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/modPassword", params, null);
	}

	public void updateUserAvatar(Context context, String avatar) {
		// Precondition: the cache must already be loaded through getUserInfo, since userModel is
		// dereferenced directly. The whole model is then saved back to preferences.
		userModel.header = avatar;
		PrefUtil.getInstance(context).saveUserInfo(userModel);
	}
	
	public boolean getDisturbMode(Context context)
	{
		return PrefUtil.getInstance(context).getDisturbMode();
	}
	public void setDisturbMode(Context context, boolean factor)
	{
		PrefUtil.getInstance(context).setDisturbMode(factor);
	}
	public String getDisturbModeRange(Context context)
	{
		return PrefUtil.getInstance(context).getDisturbModeRange();
	}
	public void setDisturbModeRange(Context context, String factor)
	{
		PrefUtil.getInstance(context).setDisturbModeRange(factor);
	}
	public String getCityId(Context context)
	{
		return PrefUtil.getInstance(context).getUserCityId();
	}
	
	public JiaYuHttpResponse reportUser(String sessionId, String targetJid, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("session_id", sessionId);
		params.put("position", "6");
		params.put("obj_id", targetJid);
		params.put("type", type);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Member/report", params, null);
	}
	public JiaYuHttpResponse loadMyReward(int page, int num, String mer_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		// Page and count are sent as decimal strings, e.g. page 2 and num 10 send "2" and "10".
		params.put("page", String.valueOf(page));
		params.put("num", String.valueOf(num));
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/merchantReward", params, mer_session_id);
	}
	
}
