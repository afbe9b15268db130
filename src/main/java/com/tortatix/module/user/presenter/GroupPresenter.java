/*
 * Loads, searches and saves contact groups and contacts by building a map, turning it into a
 * request body with RequestBodyUtil and sending it through the shared API service. Each call
 * subscribes on the io scheduler and delivers its result to the caller's listener on the Android
 * main thread. The resulting disposable is kept in the CompositeDisposable given to the
 * constructor. getAllGroups and updateGroups share the GroupResult type, so the data a caller
 * reads can be edited and passed back to updateGroups.
 */
package com.tortatix.module.user.presenter;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.contact.OrderBean;
import com.tortatix.lib.base.model.user.GroupResult;
import com.tortatix.lib.base.model.user.SearchContactResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录分组管理
 *
 */
public class GroupPresenter {
    /**
     * Owned by the caller; disposing it cancels every pending request started here. It is not
     * null-checked, so a null value fails at the first add.
     */
    private CompositeDisposable mCompositeSubscription;

    public GroupPresenter(CompositeDisposable compositeSubscription) {
        mCompositeSubscription = compositeSubscription;
    }

    /**
     * 获取所有分组列表
     *
     * @param listener
     */
    public void getAllGroups(final OnNetResultListener<GroupResult> listener) {
        // Left empty on purpose, so the request still carries a body built from a map with no
        // keys.
        Map<String, Object> map = new HashMap<>();
        // Disposing the container before the reply arrives cancels the call, and neither listener
        // method runs.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
            .getAllGroup(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new ResultCallback<GroupResult>() {
                @Override
                protected void onFailure(CustomException exception) {
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                protected void onSuccess(GroupResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }
            }));
    }

    /**
     * 获取所有通讯录联系人
     *
     * @param listener 获取通讯录联系人列表
     */
    public void getContactsData(final OnNetResultListener<SearchContactResult> listener) {
        Map<String, Object> map = new HashMap<>();
        // The six attribute names are sent verbatim, semicolons included, as the returnAttrs list.
        // ArrayList keeps them in the order they are added here.
        List<String> returnAttrs = new ArrayList<>();
        returnAttrs.add("id");
        returnAttrs.add("FN");
        returnAttrs.add("EMAIL;PREF");
        returnAttrs.add("TEL;CELL;VOICE");
        returnAttrs.add("groups");
        returnAttrs.add("TEL;HOME;VOICE");
        List<OrderBean> ordersData = new ArrayList<>();
        // A single ordering entry on the "FN" key with the flag false; add more OrderBean entries
        // to this list to sort on further keys.
        ordersData.add(new OrderBean("FN", false));
        map.put("returnAttrs", returnAttrs);
        // The value is the literal string "or", sent alongside the attribute list and ordering.
        map.put("operator", "or");
        map.put("orders", ordersData);
        // Like the group calls, the listener is optional and receives the search result on the
        // main thread.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
            .searchContacts(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new ResultCallback<SearchContactResult>() {
                @Override
                protected void onFailure(CustomException exception) {
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                protected void onSuccess(SearchContactResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }
            }));
    }

    /**
     * 创建/修改/删除 分组接口
     *
     * @param isNeedDelete 是否需要删除默认分组
     * @param dataBean     GroupResult.GroupDataBean
     * @param listener     更新分组结果
     */
    public void updateGroups(boolean isNeedDelete, List<GroupResult.GroupDataBean> dataBean, final OnNetResultListener<GroupResult> listener) {
        Map<String, Object> map = new HashMap<>();
        // The list is stored by reference, so the body reflects its contents at the moment
        // RequestBodyUtil.getBody serialises the map.
        map.put("groups", dataBean);
        // Always sent, as an autoboxed Boolean, so false is sent explicitly rather than left out.
        map.put("deleteReservedGroup", isNeedDelete);
        // Replies with a GroupResult, the same type getAllGroups returns, and hands it to the
        // listener on the main thread.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
            .updateAllGroups(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(new ResultCallback<GroupResult>() {
                @Override
                protected void onFailure(CustomException exception) {
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                protected void onSuccess(GroupResult result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }
            }));
    }
}
