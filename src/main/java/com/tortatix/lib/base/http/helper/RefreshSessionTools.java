/*
 * Rebuilds the server session from stored credentials. It first refreshes account meta info and
 * then logs in again with the stored login name and password. It saves the new sid and the user's
 * profile fields to WMKV, then builds a getUser request that carries the new sid. Both Retrofit
 * calls use execute(), so they block the calling thread. The method is static synchronized, so
 * callers in different threads take turns.
 */
package com.tortatix.lib.base.http.helper;

import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.ApiService;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.model.user.LoginResult;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.safe.RiskManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class RefreshSessionTools {

    //防止sid失效自动重新获取sid
    public static synchronized void refreshSession(){
        // One map is reused as the body for all three requests and cleared before each new body is
        // built.
        Map<String, Object> params = new HashMap<>();
        params.put("regInfo", true);
        params.put("userInfo", true);
        ApiService apiService = ApiClient.INSTANCE.getApiService();
        Call<MetaInfoResult> call = apiService.refreshMetaInfo(RequestBodyUtil.getBody(params));
        try {
            Response<MetaInfoResult> response = call.execute();
            MetaInfoResult result = response.body();
            // Login is tried only after meta info succeeds, because the profile fields saved later
            // come from result.var.userInfo.
            if(null !=result && result.isOk()){
                //获取sid
                params.clear();
                params.put("email", WMKV.getString("kv_user_login_name"));
                params.put("password", WMKV.getString("kv_user_login_pwd"));
                params.put("isEncrypt", true);
                params.put("isAutoLogin", true);
                // The risk string from RiskManager is sent as its own argument next to the JSON
                // body.
                Call<LoginResult> call1 = apiService.reLogin(RequestBodyUtil.getBody(params), RiskManager.getInstance().generateRiskString());
                Response<LoginResult> response1 = call1.execute();
                LoginResult lr = response1.body();
                if(null != lr && lr.isOk()){
                    String sid = lr.getSid();
                    // Nothing is written to WMKV unless both responses are non-null and report
                    // isOk; uid is stored as its decimal string.
                    WMKV.setString("Coremail.sid", sid);
                    WMKV.setBoolean("key_user_online", true);
                    WMKV.setString("kv_user_name", result.var.userInfo.fullName);
                    WMKV.setString("kv_user_email", result.var.userInfo.email);
                    WMKV.setString("kv_user_mobile_email", result.var.userInfo.mobileEmail);
                    WMKV.setString("kv_user_uid", String.valueOf(result.var.userInfo.uid));
                    params.clear();
                    List<String> attrIds = new ArrayList<String>();
                    attrIds.add("email");
                    params.put("attrIds", attrIds);
                    apiService.getUser(RequestBodyUtil.getBody(params), sid);
                }
            }
        } catch (IOException e) {
            // An IOException from either execute is printed and swallowed, so the caller gets no
            // sign of failure.
            e.printStackTrace();
        }
    }
}
