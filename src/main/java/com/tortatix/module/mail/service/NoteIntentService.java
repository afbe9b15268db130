/*
 * Uploads a note's local images on the IntentService worker thread and rewrites the note to point
 * at the uploaded copies. Each intent carries a NoteEntity and an isLast flag. A RefreshNoteEvent
 * with the note id and true is posted before any upload. One with false, the upload outcome and
 * isLast is posted afterwards. The note is written back through NoteDBStore only when at least one
 * image got a remote URL, and the first such URL becomes its imageUrl.
 */
package com.tortatix.module.mail.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.event.RefreshNoteEvent;
import com.tortatix.lib.base.util.JsonContentParseHelper;
import com.tortatix.lib.localstore.NoteDBStore;
import com.tortatix.lib.localstore.entity.NoteEntity;
import com.tortatix.module.mail.note.NotePresenter;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.util.List;

public class NoteIntentService extends IntentService {

    private JsonContentParseHelper jsonHelper = new JsonContentParseHelper();
    private NotePresenter presenter = new NotePresenter(new CompositeDisposable());

    public NoteIntentService() {
        super("note-task-service");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // IntentService's onStartCommand calls onStart, so this registers on each start;
        // onDestroy, which runs once the queue is drained, unregisters.
        RxBus.get().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NoteEntity entity = (NoteEntity) intent.getSerializableExtra("entity");
        boolean isLast = intent.getBooleanExtra("isLast", false);

        RxBus.get().post(new RefreshNoteEvent(entity.id, true));

        List<String> imageList = jsonHelper.getImageListFromJson(entity.content);
        boolean uploadSuccess = true;
        String uploadUrl = "";
        // 逐个上传
        for (int i = 0; i < imageList.size(); i++) {
            String sourcePath = imageList.get(i);
            if (TextUtils.isEmpty(sourcePath) || !sourcePath.startsWith("file://")) continue;

            sourcePath = Uri.parse(imageList.get(i)).getPath();
            File img = new File(sourcePath);
            if (img.isFile() && img.exists()) {
                // The upload returns the URL directly, so images go one after another and block
                // this worker thread.
                String url = presenter.uploadPicture(img);
                if (!TextUtils.isEmpty(url)) {
                    // 本地路径 -> 远程路径url
                    entity.content = entity.content.replace(imageList.get(i), url);
                    // 记下第一张照片地址
                    if (TextUtils.isEmpty(uploadUrl)) {
                        uploadUrl = url;
                    }
                } else {
                    uploadSuccess = false;
                }
            } else {
                uploadSuccess = false;
            }
        }

        // Example: first image fails, second uploads as URL u, so uploadSuccess is false, yet
        // imageUrl becomes u and the note is saved.
        if (!TextUtils.isEmpty(uploadUrl)) {
            entity.imageUrl = uploadUrl;
            NoteDBStore.updateNote(this, entity);
        }

        RefreshNoteEvent pendingNote = new RefreshNoteEvent(entity.id, false);
        pendingNote.uploadSuccess = uploadSuccess;
        pendingNote.isLast = isLast;
        RxBus.get().post(pendingNote);
    }
}
