/*
 * Replaces the locally stored message list with the JSON strings sent in an intent, handled one
 * intent at a time on the IntentService worker thread. A save wipes every stored message first,
 * then inserts one entity per string, keyed by its "id" field with the raw JSON kept alongside.
 */
package com.tortatix.module.mail.service;

import android.app.IntentService;
import android.content.Intent;

import com.tortatix.lib.base.enums.EnMessageDbAction;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.entity.MessageItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MailIntentService extends IntentService {

    public MailIntentService() {
        super("mail-task-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives null, which the constant's equals() rejects, so the intent is
        // ignored.
        String action = intent.getStringExtra("action");
        if (EnMessageDbAction.SaveMessage.getAction().equals(action)) {
            onSaveMessage(intent);
        }
    }

    private void onSaveMessage(Intent intent) {
        ArrayList<String> messages = intent.getStringArrayListExtra("messages");
        // A null or empty list leaves stored messages untouched; only a non-empty list triggers
        // the wipe.
        if (messages != null && !messages.isEmpty()) {
            LocalDBStore.deleteMessageAll();

            List<MessageItemEntity> entities = new ArrayList<>();
            for (String json : messages) {
                // Invalid JSON or a missing "id" skips just that string; if all fail, the table
                // ends up empty.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String id = jsonObject.getString("id");
                    MessageItemEntity entity = new MessageItemEntity(id, json);
                    entities.add(entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            LocalDBStore.insertMessages(entities);
        }
    }
}
