/*
 * Fetches app update information and downloads the update package through JiaYuHttpClient. It also
 * offers a login request with the same endpoint and fields as UserController.login. One shared
 * instance is created on first use by getInstance.
 */
package com.norberen.jiayu.merchant.controller;

import com.norberen.jiayu.merchant.network.JiaYuHttpClient;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.DownloadFileProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本控制器
 */
public class VersionController {

	private VersionController() {

	}

	private static VersionController controller;

	public static VersionController getInstance() {
		if (controller == null) {
			synchronized (VersionController.class) {
				controller = new VersionController();
			}
		}
		return controller;
	}

	/**
	 * The device field is always "android", and version_code is sent as its decimal string.
	 */
	public JiaYuHttpResponse getVersionCode(int version_code,String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version_code", String.valueOf(version_code));
		params.put("device", "android");
		params.put("type", type);
		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Config/version_update", params, null);
	}

	public JiaYuHttpResponse login(String userName, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);

		return JiaYuHttpClient.postHttp("https://www.merchant-service.example/index.php/App/Merchant/login", params, null);
	}
	
	public String downloadApk(String url)
	{
		// Saves into DownloadFileProvider.DOWNLOAD_DIR; the returned string comes straight from
		// JiaYuHttpClient.downloadFile.
		return JiaYuHttpClient.downloadFile(url, DownloadFileProvider.DOWNLOAD_DIR);
	}
}
