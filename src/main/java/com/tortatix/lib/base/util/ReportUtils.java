/*
 * Sends a user-action report to the backend by posting the action type's id through the service
 * from ApiClient.INSTANCE. The request subscribes on the IO scheduler and delivers its outcome on
 * the Android main thread. One overload forwards success or failure to a listener that may be
 * null; the other fires the request and ignores the result.
 */
package com.tortatix.lib.base.util;

import com.tortatix.lib.base.enums.EnCardTaskType;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.common.ReportActionResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {

    /**
     * 上报用户行为
     */
    public static void reportAction(EnCardTaskType actionType,OnNetResultListener<ReportActionResult> onNetResultListener) {
        // Only one entry is put. A null actionType throws NullPointerException at getId before any
        // request is made.
        Map<String, Object> params = new HashMap<>(4);
        params.put("actionType", actionType.getId());
        ApiClient.INSTANCE.getApiService()
                .reportAction(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<ReportActionResult>() {
                    @Override
                    protected void onSuccess(ReportActionResult advInfoResult) {
                        // Listener calls run on the main thread because of the observeOn above;
                        // where subscribeOn sits in the chain does not matter.
                        if(onNetResultListener!=null){
                            onNetResultListener.onSuccess(advInfoResult);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if(onNetResultListener!=null){
                            onNetResultListener.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 上报用户行为
     */
    public static void reportAction(EnCardTaskType actionType) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("actionType", actionType.getId());
        ApiClient.INSTANCE.getApiService()
                .reportAction(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<BaseResult>() {
                    // Both callbacks are empty, so neither success nor failure is reported back.
                    @Override
                    protected void onSuccess(BaseResult advInfoResult) {
                    }

                    @Override
                    protected void onFailure(CustomException e) {

                    }
                });
    }

}
