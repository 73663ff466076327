/*
 * Builds the form fields for the merchant demand endpoints (list, quote, withdraw a quote, delete)
 * and sends each one through JiaYuHttpClient.postHttp, which appends the session id as
 * mer_session_id. Each call blocks until the reply is parsed. A network or HTTP failure comes back
 * as a response with success false, not as an exception.
 */
package com.norberen.jiayu.merchant.controller;

import com.norberen.jiayu.merchant.network.JiaYuHttpClient;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 需求（作业）控制器：需求列表、报价、撤回报价、删除需求
 */
public class JobsController {

	private static JobsController mInstance;

	private JobsController() {

	}

	/**
	 * Lazy singleton: the instance is created on the first call and reused after that.
	 */
	public static JobsController getInstance() {
		if (mInstance == null) {
			mInstance = new JobsController();
		}
		return mInstance;
	}

	/**
	 * 需求列表
	 *
	 * @param type "1" 本店未报价的需求，"2" 本店已报价的需求
	 */
	public JiaYuHttpResponse getJobs(String mer_session_id, int page, int num, String type) {
		Map<String, String> params = new HashMap<String, String>();
		// Numbers are sent as decimal strings. For example, page 2 and num 10 put page=2 and
		// num=10 into the form body.
		params.put("page", String.valueOf(page));
		params.put("num", String.valueOf(num));
		params.put("type", type);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerDemand/merchant_demand_list", params, mer_session_id);
	}

	/** 撤回本店对需求 id 的报价 */
	public static JiaYuHttpResponse delOfferPrice(String mer_session_id, String id) {
		// This method is static, unlike the others here, so it is called as
		// JobsController.delOfferPrice(...) without getInstance().
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerDemand/del_offer_price", params, mer_session_id);
	}

	/** 从本店列表中删除需求 id（已被别家接单或用户已取消） */
	public JiaYuHttpResponse delJobs(String mer_session_id, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerDemand/del_member_demand", params, mer_session_id);
	}

	/** 报价（新报价或修改报价），各列表以逗号分隔、顺序一致 */
	public JiaYuHttpResponse offerPrice(String mer_session_id, String id, String category_ids, String prices, String times, String merchant_remark, String bidding_ids, String gift_ids) {
		// The comma-separated lists are passed through unchanged, so entry n of each list must
		// describe the same item. Any argument that is null is dropped from the body by the
		// client, so a quote without gifts can pass gift_ids as null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("category_ids", category_ids);
		params.put("prices", prices);
		params.put("times", times);
		params.put("merchant_remark", merchant_remark);
		params.put("bidding_ids", bidding_ids);
		params.put("gift_ids", gift_ids);
		return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerDemand/merchant_offer_price", params, mer_session_id);
	}
}
