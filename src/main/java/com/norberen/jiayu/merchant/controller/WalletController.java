/*
 * Wraps the merchant wallet endpoints (balance, safe password set/change/verify/reset, SMS codes,
 * bank cards, withdrawals, trade records) as blocking form POSTs through JiaYuHttpClient, each
 * carrying the merchant session id. It also caches the bound bank card as Gson JSON in a private
 * SharedPreferences file. That cache is keyed by the jid of the user returned by UserController,
 * so saveBankInfo and getBankInfo need a logged-in user. AOCBankCard and resetSafeCode share
 * putBankCardModel to flatten an AOCBankCardModel into form fields.
 */
package com.norberen.jiayu.merchant.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norberen.jiayu.merchant.network.JiaYuHttpClient;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.persistence.AOCBankCardModel;
import com.norberen.jiayu.merchant.persistence.BankCardModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包控制器：余额、安全密码、银行卡、提现、交易记录；本机缓存绑定的银行卡
 */
public class WalletController {

	private static final String PREF_NAME = "jiayu_wallet";
	/**
	 * The full key is this prefix plus the user's jid. For example, jid 42 gives the key
	 * "bank_info_42".
	 */
	private static final String PREF_KEY_BANK_INFO = "bank_info_";

	private static WalletController mInstance;

	private WalletController() {

	}

	/**
	 * Lazy singleton: the instance is created on the first call and reused after that.
	 */
	public static WalletController getInstance() {
		if (mInstance == null) {
			mInstance = new WalletController();
		}
		return mInstance;
	}

	/** 余额（分） */
	public JiaYuHttpResponse getBalance(String mer_session_id) {
		// With null params, the body holds only the mer_session_id field.
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/getBalance", null, mer_session_id);
	}

	/** 是否已设置安全密码（allow）、是否已绑定银行卡（bank） */
	public JiaYuHttpResponse getSafeCode(String mer_session_id) {
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/getSafeCode", null, mer_session_id);
	}

	/** 银行卡列表 */
	public JiaYuHttpResponse loadCardList(String mer_session_id) {
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/bankCardList", null, mer_session_id);
	}

	/** 添加／修改银行卡（model.action 为 add 或 edit） */
	public JiaYuHttpResponse AOCBankCard(AOCBankCardModel model, String mer_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		// The model is dereferenced inside putBankCardModel, so it must not be null.
		putBankCardModel(params, model);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/AOCBankCard", params, mer_session_id);
	}

	/** 向 phone 发送短信验证码 */
	public JiaYuHttpResponse sendSMS(String phone, String mer_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/sendSMS", params, mer_session_id);
	}

	/** 向银行卡预留手机号发送短信验证码（找回安全密码） */
	public JiaYuHttpResponse sendSMSBidding(String mer_session_id) {
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/sendSMSBidding", null, mer_session_id);
	}

	/** 提现：code 为安全密码（已加密），money 为提现金额（元） */
	public JiaYuHttpResponse withdrawals(String mer_session_id, String code, String cardId, String money) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		// The parameter cardId is sent under the form name card_id.
		params.put("card_id", cardId);
		params.put("money", money);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/withdrawals", params, mer_session_id);
	}

	/** 设置安全密码（code 已加密） */
	public JiaYuHttpResponse setSecPassword(String code, String mer_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/setSafeCode", params, mer_session_id);
	}

	/** 修改安全密码（新旧密码均已加密） */
	public JiaYuHttpResponse modeSafeCode(String oldcode, String newcode, String mer_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oldcode", oldcode);
		params.put("newcode", newcode);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/modSafeCode", params, mer_session_id);
	}

	/** 校验当前安全密码（code 已加密） */
	public JiaYuHttpResponse verifyCode(String code, String mer_session_id) {
		// This overload has two arguments and checks the safe password. The three-argument
		// overload below checks an SMS code. Note that mer_session_id comes last here but first in
		// that overload.
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/verifySafeCode", params, mer_session_id);
	}

	/** 校验短信验证码，session_id 为发送短信时返回的 session_id */
	public JiaYuHttpResponse verifyCode(String mer_session_id, String verify_code, String session_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("verify_code", verify_code);
		// This session_id is the one returned when the SMS was sent. It is separate from
		// mer_session_id, which the client appends on its own.
		params.put("session_id", session_id);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/verifySmsCode", params, mer_session_id);
	}

	/** 校验银行卡信息（找回安全密码） */
	public JiaYuHttpResponse verifyBankCardInfo(String mer_session_id, String card_no, String name, String bank_mobile, String identity_card) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_no", card_no);
		params.put("name", name);
		params.put("bank_mobile", bank_mobile);
		params.put("identity_card", identity_card);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/verifyBankCard", params, mer_session_id);
	}

	/** 重置安全密码（model.code 为加密后的新密码） */
	public JiaYuHttpResponse resetSafeCode(String mer_session_id, AOCBankCardModel model) {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the same flattening as AOCBankCard. Only the fields the reset flow fills are sent,
		// because null fields are dropped.
		putBankCardModel(params, model);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/resetSafeCode", params, mer_session_id);
	}

	/** 交易记录，每页 num 条 */
	public JiaYuHttpResponse getTradeRecords(int num, int page, String mer_session_id) {
		Map<String, String> params = new HashMap<String, String>();
		// The parameter order here is (num, page), the reverse of JobsController.getJobs(page,
		// num).
		params.put("num", String.valueOf(num));
		params.put("page", String.valueOf(page));
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/tradeList", params, mer_session_id);
	}

	/** 交易详情 */
	public JiaYuHttpResponse getTradeDetail(String mer_session_id, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerWallet/tradeDetail", params, mer_session_id);
	}

	/** 缓存当前商户绑定的银行卡 */
	public void saveBankInfo(BankCardModel model, Context context) {
		// commit() writes synchronously before returning. Gson serializes the model's fields, and
		// the key depends on the current user, so getUserInfo must not return null here.
		getPreferences(context).edit().putString(getBankInfoKey(context), new Gson().toJson(model)).commit();
	}

	/** 缓存的银行卡，没有则返回 null */
	public BankCardModel getBankInfo(Context context) {
		// The null default tells apart "nothing cached for this user" from a stored value.
		String json = getPreferences(context).getString(getBankInfoKey(context), null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, BankCardModel.class);
	}

	private SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps this file readable only by this app.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 按商户区分，切换账号后不会取到别人的卡 */
	private String getBankInfoKey(Context context) {
		// Keying by jid means a user who logs in after another one never reads the previous user's
		// card.
		return PREF_KEY_BANK_INFO + UserController.getInstance().getUserInfo(context).jid;
	}

	/** 把 model 的字段放入 params（为 null 的字段不会发出） */
	private void putBankCardModel(Map<String, String> params, AOCBankCardModel model) {
		// The enum constant's name is sent, for example add or edit. A null action leaves the
		// field out.
		if (model.action != null) {
			params.put("action", model.action.name());
		}
		// Null fields still go into the map, but JiaYuHttpClient.appendField skips null values, so
		// they never reach the request body.
		params.put("name", model.name);
		params.put("bank_type", model.bank_type);
		params.put("bank_mobile", model.bank_mobile);
		params.put("code", model.code);
		params.put("bank", model.bank);
		params.put("verify_code", model.verify_code);
		params.put("session_id", model.session_id);
		params.put("new_bank_mobile", model.new_bank_mobile);
		params.put("new_verify_code", model.new_verify_code);
		params.put("new_session_id", model.new_session_id);
		params.put("card_no", model.card_no);
		params.put("identity_card", model.identity_card);
	}
}
