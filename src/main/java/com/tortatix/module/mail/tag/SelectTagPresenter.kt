/*
 * Sends the mail tag requests to the server: creating, editing and deleting tags, changing which
 * tags a set of messages carry, and listing tags. Every method builds a JSON body and runs the
 * call on the io scheduler. It hands the result to a listener on the Android main thread. It also
 * adds the subscription to the shared CompositeDisposable, so when the owner disposes it, pending
 * requests are cancelled and their callbacks no longer fire.
 */
package com.tortatix.module.mail.tag

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.mail.MessageTagListResult
import com.tortatix.lib.base.model.mail.UpdateMessageTagResult
import com.tortatix.lib.base.model.user.Account

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.json.JSONObject

import java.util.HashMap

/**
 * The caller supplies this CompositeDisposable and it collects every request made here; nothing in
 * this class clears or disposes it.
 */
class SelectTagPresenter(var mCompositeSubscription: CompositeDisposable) {

    /**
     * Creates one tag. JSONObject.quote escapes the name and adds the surrounding quotes, so
     * tagName a"b with colorIndex 3 gives {"add":[["a\"b",{"color":3}]]}. Without it, a quote or
     * backslash in the name would produce invalid JSON.
     */
    fun addTag(account: Account?, tagName: String, colorIndex: Int,
               onNetResultListener: OnNetResultListener<BaseResult>?) {
        val jsonStr = """
            {
              "add":[[${JSONObject.quote(tagName)},{"color":$colorIndex}]]
            }
            """
        // subscribeOn applies to the source wherever it sits in the chain, so the request still
        // runs on io even though observeOn comes first. observeOn only moves the callbacks to the
        // main thread.
        mCompositeSubscription.add(ApiClient.createApiService(account).manageTags(RequestBodyUtil.getBodyFromJson(jsonStr))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    // With a null listener both outcomes are dropped, and the request still runs.
                    override fun onFailure(e: CustomException?) {
                        onNetResultListener?.onFailure(e)
                    }

                    override fun onSuccess(result: BaseResult?) {
                        onNetResultListener?.onSuccess(result)
                    }

                })
        )
    }


    /**
     * Sends the caller's JSON string as the body exactly as given, so the caller must supply the
     * full structure and escape any names itself.
     */
    fun updateTag(account: Account?, json: String,
                  onNetResultListener: OnNetResultListener<BaseResult>?) {
        mCompositeSubscription.add(ApiClient.createApiService(account).manageTags(RequestBodyUtil.getBodyFromJson(json))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onFailure(e: CustomException?) {
                        onNetResultListener?.onFailure(e)
                    }

                    override fun onSuccess(result: BaseResult?) {
                        onNetResultListener?.onSuccess(result)
                    }
                })
        )
    }


    /**
     * Deletes one tag by name with the same quoting as addTag; for example, Work gives
     * {"delete":["Work"]}.
     */
    fun deleteTag(account: Account?, tagName: String,
                  onNetResultListener: OnNetResultListener<BaseResult>?) {
        val jsonStr = """
                {"delete":[${JSONObject.quote(tagName)}]}
            """
        mCompositeSubscription.add(ApiClient.createApiService(account).manageTags(RequestBodyUtil.getBodyFromJson(jsonStr))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onFailure(e: CustomException?) {
                        onNetResultListener?.onFailure(e)
                    }

                    override fun onSuccess(result: BaseResult?) {
                        onNetResultListener?.onSuccess(result)
                    }
                })
        )
    }


    /**
     * Adds and removes tags on the messages listed in ids in a single request. Empty adds or
     * deletes lists are still sent under their keys.
     */
    fun updateMessageTags(account: Account?, ids: List<String>, adds: List<String>, deletes: List<String>,
                          onNetResultListener: OnNetResultListener<UpdateMessageTagResult>?) {

        val paramMap = mutableMapOf<String, Any>()
        paramMap["ids"] = ids
        paramMap["add"] = adds
        paramMap["delete"] = deletes

        mCompositeSubscription.add(ApiClient.createApiService(account).updateMessageTags(RequestBodyUtil.getBody(paramMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<UpdateMessageTagResult>() {
                    override fun onFailure(e: CustomException?) {
                        onNetResultListener?.onFailure(e)
                    }

                    override fun onSuccess(result: UpdateMessageTagResult?) {
                        onNetResultListener?.onSuccess(result)
                    }
                })
        )
    }


    /**
     * Here the listener is non-null, unlike the other methods. Both flags ask the server to
     * include stats and threads in the tag list.
     */
    fun listTags(account: Account?,
                 onNetResultListener: OnNetResultListener<MessageTagListResult>) {

        val paramMap = HashMap<String, Any>()
        paramMap["stats"] = true
        paramMap["threads"] = true

        mCompositeSubscription.add(ApiClient.createApiService(account).listTags(RequestBodyUtil.getBody(paramMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<MessageTagListResult>() {
                    override fun onFailure(e: CustomException) {
                        onNetResultListener.onFailure(e)
                    }

                    override fun onSuccess(tagListResult: MessageTagListResult?) {
                        onNetResultListener.onSuccess(tagListResult)
                    }
                })
        )
    }
}
