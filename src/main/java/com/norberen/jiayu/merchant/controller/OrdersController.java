/*
 * Builds request parameters for merchant demand quoting and order handling and posts them through
 * JiaYuHttpClient.postHttp, returning its JiaYuHttpResponse unchanged. Each method fills a fresh
 * HashMap, so requests share no state; the only shared state is the lazily created instance. The
 * session id travels as the third postHttp argument on every call, and callers get back whatever
 * the client produced, with no checking done here.
 */
package com.norberen.jiayu.merchant.controller;

import com.norberen.jiayu.merchant.network.JiaYuHttpClient;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.DebugUtil;

import java.util.HashMap;
import java.util.Map;

public class OrdersController {
    /**
     * Holds the one instance handed out by getInstance; the private constructor keeps other code
     * from creating more.
     */
    private static OrdersController mInstance;
    private OrdersController(){}
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OrdersController getInstance(){
        if(mInstance == null)
            mInstance = new OrdersController();
        return mInstance;
    }

    ////////////////需求单订单报价///////////////////
    public JiaYuHttpResponse getOrderDetail(String mer_session_id,String id) {
        // Unlike the other requests here, the session id is also put into the form fields as
        // mer_session_id, besides being passed to postHttp.
        Map<String,String> params= new HashMap<>();
        params.put("id",id);
        params.put("mer_session_id",mer_session_id);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerDemand/get_member_demand",
                params,
                mer_session_id);
    }
    /**
     * The category_ids, prices, times and bidding_ids strings are forwarded as given; nothing here
     * splits, pairs or checks them against each other.
     */
    public JiaYuHttpResponse QuotePrice(String mer_session_id,String id,String category_ids,String prices,String times,String merchant_remark,String bidding_ids){
        Map<String,String> params= new HashMap<>();
        params.put("id",id);
        params.put("category_ids",category_ids);
        params.put("prices",prices);
        params.put("times",times);
        params.put("merchant_remark",merchant_remark);
        params.put("bidding_ids",bidding_ids);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerDemand/merchant_offer_price",
                params,
                mer_session_id);
    }
    /////////////////订单/////////////////
    public JiaYuHttpResponse getOrders(String mer_session_id,int page,String type) {
        Map<String,String> params= new HashMap<>();
        // The int page is turned into its decimal text, so page 2 is sent as "2".
        params.put("page",String.valueOf(page));
        DebugUtil.o(String.valueOf(page));
        params.put("type",type);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerOrder/merchant_order_list",
                params,
                mer_session_id);
    }
    public JiaYuHttpResponse getOrderDetails(String mer_session_id,String order_no) {
        Map<String,String> params= new HashMap<>();
        params.put("order_no",order_no);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerOrder/get_order",
                params,
                mer_session_id);
    }
    public JiaYuHttpResponse delOrder(String mer_session_id,String order_no) {
        Map<String,String> params= new HashMap<>();
        params.put("order_no",order_no);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerOrder/delOrder",
                params,
                mer_session_id);
    }
    public JiaYuHttpResponse userFaild(String mer_session_id,String order_no) {
        Map<String,String> params= new HashMap<>();
        params.put("order_no",order_no);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerOrder/confirm_user_failed",
                params,
                mer_session_id);
    }
    /**
     * real_price is sent as text, exactly as the caller formatted it; no number parsing happens
     * here.
     */
    public JiaYuHttpResponse confirmOrder(String mer_session_id,String order_no,String real_price) {
        Map<String,String> params= new HashMap<>();
        params.put("order_no",order_no);
        params.put("real_price",real_price);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerOrder/confirm_order",
                params,
                mer_session_id);
    }

    /**
     * Keyed by a demand id rather than an order_no, and sent to a member demand endpoint instead
     * of the merchant order ones used above.
     */
    public JiaYuHttpResponse getVoiceSource(String mer_session_id,String id) {
        Map<String,String> params= new HashMap<>();
        params.put("id",id);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MemberDemand/getVoiceSource",
                params,
                mer_session_id);
    }


}
