/*
 * Sends service-listing, service-editing and comment requests for a merchant through
 * JiaYuHttpClient and returns its JiaYuHttpResponse. Each method builds its own parameter map. The
 * calls for public merchant pages pass null where the others pass the session id, and
 * getSubjectCategories sends no parameters at all. addOrUpdateSubjects is the only call that
 * carries files. It serves both creating and editing a service, with the isUpdate flag choosing
 * the endpoint and which fields go out.
 */
package com.norberen.jiayu.merchant.controller;

import com.norberen.jiayu.merchant.network.JiaYuHttpClient;
import com.norberen.jiayu.merchant.network.JiaYuHttpResponse;
import com.norberen.jiayu.merchant.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectsController {
    private static SubjectsController mInstance;

    private SubjectsController(){}

    /**
     * Lazily creates the shared instance on the first call and returns it afterwards.
     */
    public static SubjectsController getInstance(){
        if(mInstance == null)
            mInstance = new SubjectsController();
        return mInstance;
    }

    /**
     * from is sent as the page field, type is always "1", and classid goes out under the name
     * check.
     */
    public JiaYuHttpResponse getSubjects(String mer_session_id,int from,int num,String classid){
        Map<String,String> params= new HashMap<String,String>();
        params.put("page",String.valueOf(from));
        params.put("num",String.valueOf(num));
        params.put("type","1");
        params.put("check",classid);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerService/service_list",
                params,
                mer_session_id);
    }

    /**
     * Passes null instead of a session id, so the request carries no merchant session.
     */
    public JiaYuHttpResponse getSimpleSubject(String mechatId,String classid){
        Map<String,String> params = new HashMap<String,String>();
        params.put("merchant_id",mechatId);
        params.put("classid",classid);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/Home/merchant_service_list",
                params,
                null);
    }

    public JiaYuHttpResponse getSubjectCategories(String mer_session_id){
        // Sends a null parameter map, so only the session id goes with the request.
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerService/merServiceSelectList",
                null,
                mer_session_id);
    }

    /**
     * Field names differ from parameter names: onSalePrice becomes sale_price, carSize becomes
     * car_size and timeOut becomes timeout. For example, isUpdate false with sub_id "7", and a
     * timeOut that StringUtils.isEmpty reports empty, sends intro, sale_price, car_size, material,
     * sub_id "7" and price to the add endpoint, with no timeout or service_id.
     */
    public JiaYuHttpResponse addOrUpdateSubjects(
            String service_id,
            String onSalePrice,
            String carSize,
            String material,
            String intro,
            String sub_id,
            String price,
            String timeOut,
            boolean isUpdate,
            String mer_session_id,
            List<File> files){
        Map<String,String> params = new HashMap<>();
        params.put("intro",intro);
        params.put("sale_price",onSalePrice);
        params.put("car_size",carSize);
        params.put("material",material);
        // On update, sub_id is sent only when StringUtils.isEmpty rejects it; a new service always
        // sends it, whatever its value.
        if(isUpdate){
            if(!StringUtils.isEmpty(sub_id))
                params.put("sub_id",sub_id);
        }
        else {
            params.put("sub_id", sub_id);
        }
        params.put("price", price);
        if(!StringUtils.isEmpty(timeOut))
            params.put("timeout", timeOut);
        // service_id is only sent for updates; the add path leaves it out.
        if(isUpdate)
            params.put("service_id",service_id);
        // isUpdate picks the mod_service endpoint, otherwise add_service; the files go along in
        // the same request.
        return JiaYuHttpClient.postHttpWithFiles(isUpdate?"https://www.merchant-api.example/index.php/App/MerService/mod_service":"https://www.merchant-api.example/index.php/App/MerService/add_service",
                params,
                mer_session_id,
                files);
    }


    public JiaYuHttpResponse loadDetail(String service_id,String mer_session_id){
        Map<String,String> params = new HashMap<>();
        params.put("service_id",service_id);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerService/get_service",
                params,
                mer_session_id);
    }

    /**
     * page and num are passed as strings the caller formatted, and no session id is sent.
     */
    public JiaYuHttpResponse getSubjectComments(String merchant_id,String category_id,String page,String num){
        Map<String,String> params = new HashMap<>();
        params.put("merchant_id",merchant_id);
        params.put("category_id",category_id);
        params.put("page",page);
        params.put("num",num);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/Home/get_mer_simpleComment/",
                params,
                null);
    }

    /**
     * Delete, put-on and put-off differ only in endpoint; each sends just service_id with the
     * session.
     */
    public JiaYuHttpResponse deleteSubject(String service_id,String mer_session_id){
        Map<String,String> params = new HashMap<>();
        params.put("service_id",service_id);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerService/del_service",
                params,
                mer_session_id);
    }

    public JiaYuHttpResponse putOnSubject(String service_id,String mer_session_id){
        Map<String,String> params = new HashMap<>();
        params.put("service_id",service_id);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerService/serviceUp",
                params,
                mer_session_id);
    }

    public JiaYuHttpResponse putOffSubject(String service_id,String mer_session_id){
        Map<String,String> params = new HashMap<>();
        params.put("service_id",service_id);
        return JiaYuHttpClient.postHttp("https://www.merchant-api.example/index.php/App/MerService/serviceDown",
                params,
                mer_session_id);
    }
}
