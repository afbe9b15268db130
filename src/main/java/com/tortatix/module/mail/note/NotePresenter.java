/*
 * Issues the note HTTP calls through ApiClient's service and reports the results to the caller.
 * Five asynchronous methods build an RxJava request, run it on the io scheduler, deliver
 * ResultCallback on the Android main thread and add the subscription to the CompositeDisposable
 * passed in. Disposing that container cancels pending calls. uploadPicture instead runs
 * synchronously and returns a path string or null. transformDataForNoteList reshapes a note list
 * into display rows: a search header, then either an empty row or optional section labels and
 * notes.
 */
package com.tortatix.module.mail.note;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.mail.note.CreateNoteResult;
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean;
import com.tortatix.lib.base.model.mail.note.NoteDetailVosResult;
import com.tortatix.lib.base.model.mail.note.NoteListResult;
import com.tortatix.lib.base.model.mail.note.NoteUpdateResult;
import com.tortatix.lib.base.model.user.FileUploadResult;
import com.tortatix.lib.localstore.entity.NoteEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class NotePresenter {

    /**
     * Owned by the caller; each subscription made here is added to it, so the caller controls
     * cancellation.
     */
    private CompositeDisposable mCompositeSubscription;

    public NotePresenter(CompositeDisposable mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }

    /**
     * Fetches one note by its server id; a null listener means the result is dropped.
     */
    public void getNoteById(long id, final OnNetResultListener<NoteDetailVosResult> listener) {
        // subscribeOn puts the network work on the io scheduler wherever it sits in the chain,
        // while observeOn makes onSuccess and onFailure run on the main thread.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().getNoteByNetId(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<NoteDetailVosResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(NoteDetailVosResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Sends the caller's top value for this server id; transformDataForNoteList treats top == 1 as
     * pinned.
     */
    public void updateNoteTop(long netId, int top, final OnNetResultListener<NoteUpdateResult> listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().updateNoteTop(netId, top)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<NoteUpdateResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(NoteUpdateResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Deletes the note with this server id and reports the plain BaseResult.
     */
    public void deleteNote(long netId, final OnNetResultListener<BaseResult> listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().deleteNote(netId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Sends a stored note's full editable state as a map keyed by server field names, with netId
     * as the id.
     */
    public void updateNote(NoteEntity entity, final OnNetResultListener<CreateNoteResult> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", entity.netId);
        map.put("subject", entity.title);
        map.put("summary", entity.summary);
        map.put("firstThumbnailUrl", entity.imageUrl);
        map.put("content", entity.content);
        //latest update time
        map.put("updateTime", entity.updateTime);
        map.put("top", entity.top);
        // Every call from this method sends forceUpdate as false.
        map.put("forceUpdate", false);

        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().updateNote(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CreateNoteResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(CreateNoteResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Creates a note from the entity's title, summary, first image URL and content only; unlike
     * updateNote, it sends no id, update time or top flag.
     */
    public void createNote(final NoteEntity entity, final OnNetResultListener<CreateNoteResult> listener) {
        // An initial capacity of 4 matches the four keys put below.
        Map<String, Object> map = new HashMap<>(4);
        map.put("subject", entity.title);
        map.put("summary", entity.summary);
        map.put("firstThumbnailUrl", entity.imageUrl);
        map.put("content", entity.content);

        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().createNote(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CreateNoteResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(CreateNoteResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Requests the note list with beginTime as the only body field.
     */
    public void getNoteList(long beginTime, final OnNetResultListener<NoteListResult> listener) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("beginTime", beginTime);

        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().noteList(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<NoteListResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(NoteListResult data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Uploads one file and blocks until the server answers, so it must run off the main thread.
     * Returns the result's var field, or null when the response is unsuccessful, has no body or no
     * var, or when any exception is thrown.
     */
    public String uploadPicture(File file) {
        // The file goes in a form part named file, with its own name as the filename and the
        // application/octet-stream type.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.get("application/octet-stream"), file));
        // No extra form parameters are sent with the file.
        HashMap<String, Object> params = new HashMap<>();
        FileUploadResult result;
        try {
            Response<FileUploadResult> response = ApiClient.INSTANCE.getApiService().fileUploadFullPath(part, params).execute();
            if (response.isSuccessful() && (result = response.body()) != null && result.var != null) {
                return result.var;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Builds display rows from server notes. Every input note is tagged ViewTypeNote, and pinned
     * notes (top == 1) go only into the top label's subList, never directly into the result. For
     * example, A(top 1), B(top 0), C(top 0) gives [search header, top label with subList [A] and
     * itemState 1, bottom label, B, C]. B and C alone give [header, B, C] with no label, and null
     * or empty input gives [header, empty row].
     */
    public List<NoteDetailVosBean> transformDataForNoteList(List<NoteDetailVosBean> data) {
        List<NoteDetailVosBean> resultList = new ArrayList<>();
        List<NoteDetailVosBean> topList = new ArrayList<>();
        List<NoteDetailVosBean> bottomList = new ArrayList<>();

        // A null input is iterated as an empty list, so the tagging loop is skipped instead of
        // failing.
        for (NoteDetailVosBean item : data != null ? data : new ArrayList<NoteDetailVosBean>()) {
            if (item.top == 1) {
                topList.add(item);
            } else {
                bottomList.add(item);
            }
            item.viewType = NoteDetailVosBean.ViewTypeNote;
        }

        // The search header is always the first row, even for empty input.
        NoteDetailVosBean headerFakeBean = new NoteDetailVosBean();
        headerFakeBean.viewType = NoteDetailVosBean.ViewTypeSearch;
        resultList.add(headerFakeBean);
        if (data == null || data.isEmpty()) {
            NoteDetailVosBean noteSearchEmptyBean = new NoteDetailVosBean();
            noteSearchEmptyBean.viewType = NoteDetailVosBean.ViewTypeEmpty;
            resultList.add(noteSearchEmptyBean);
            return resultList;
        }

        // Labels appear only when at least one pinned note exists, and the bottom label only when
        // unpinned notes follow it.
        if (topList.size() > 0) {
            NoteDetailVosBean topLabelBean = new NoteDetailVosBean();
            topLabelBean.viewType = NoteDetailVosBean.ViewTypeLabel;
            topLabelBean.labelHasArrow = true;
            topLabelBean.labelName = "已置顶";
            topLabelBean.subList = new ArrayList<>();
            topLabelBean.subList.addAll(topList);
            // Only the top label gets an arrow, a subList and itemState 1; the bottom label gets
            // itemState 0 and level 0.
            topLabelBean.itemState = 1;
            resultList.add(topLabelBean);

            if (bottomList.size() > 0) {
                NoteDetailVosBean bottomLabelBean = new NoteDetailVosBean();
                bottomLabelBean.viewType = NoteDetailVosBean.ViewTypeLabel;
                bottomLabelBean.labelHasArrow = false;
                bottomLabelBean.labelName = "便签";
                bottomLabelBean.itemState = 0;
                bottomLabelBean.level = 0;
                resultList.add(bottomLabelBean);
                resultList.addAll(bottomList);
            }
        } else {
            // With nothing pinned, the unpinned notes follow the header directly, with no label
            // row.
            resultList.addAll(bottomList);
        }
        return resultList;
    }
}
