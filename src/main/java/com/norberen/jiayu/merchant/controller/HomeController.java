/*
 * Lazily creates one shared controller and asks the server for the home page banners of a city.
 * The call blocks until the reply is read and unwrapped into a JiaYuHttpResponse, so it belongs on
 * a worker thread.
 */
package com.norberen.jiayu.merchant.controller;

import com.norberen.jiayu.merchant.network.JiaYuHttpClient;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页控制器：轮播图
 */
public class HomeController {

	private static HomeController mInstance;

	private HomeController() {

	}

	/**
	 * The first call creates the instance, and every later call returns that same one.
	 */
	public static HomeController getInstance() {
		if (mInstance == null) {
			mInstance = new HomeController();
		}
		return mInstance;
	}

	/** 所在城市的首页轮播图 */
	public JiaYuHttpResponse getBannerSet(String city_id) {
		Map<String, String> params = new HashMap<String, String>();
		// If city_id is null, the client leaves the field out of the request body instead of
		// sending an empty value.
		params.put("city_id", city_id);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Home/banner_list", params, null);
	}
}
