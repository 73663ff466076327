package com.norberen.jiayu.merchant.network;

/**
 * 网络请求结果：success 为服务器是否接受（status 为 1），msg 为服务器给用户的提示，
 * response 为 data 的文本（对象/数组为其 JSON 文本，字符串为其本身，无 data 为 null）。
 * 网络错误时 success 为 false，msg 为 null。
 */
public class JiaYuHttpResponse {

	public boolean success;

	public String msg;

	public String response;
}
