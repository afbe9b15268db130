package com.tortatix.module.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.mail.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Steps the user module's flow tests share: typing into the app's field layouts, tapping list rows
 * and dialog buttons by their text, and reading which screen was started next.
 */
public final class Steps {
    private Steps() {
    }

    /**
     * A fresh device for each test: no account stored, and the app's toast helper bound to this
     * test's Application (it keeps the first one it saw for the process).
     */
    public static void freshDevice() {
        AccountStore.clearAllAccount();
        try {
            Field instance = ToastManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types into a plain EditText or into the field of an EditTextLayout. */
    public static void type(AppDriver app, Activity activity, String id, String text) {
        View view = app.view(activity, id);
        EditText field = view instanceof EditTextLayout ? ((EditTextLayout) view).getEditTextView() : (EditText) view;
        field.setText(text);
        app.settle();
    }

    /** Taps the send-code text at the end of an EditTextLayout. */
    public static void tapSuffix(AppDriver app, Activity activity, String id) {
        ((EditTextLayout) app.view(activity, id)).getSuffixTextView().performClick();
        app.settle();
    }

    /** The view showing exactly the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows the text (laid out first), or null. */
    public static View rowOrNull(AppDriver app, Activity activity, String listId, String text) {
        RecyclerView list = (RecyclerView) app.view(activity, listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a list that shows the text (laid out first). */
    public static View row(AppDriver app, Activity activity, String listId, String text) {
        View row = rowOrNull(app, activity, listId, text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" in " + listId);
        }
        return row;
    }

    /** Taps the view showing the text in the newest dialog. */
    public static void tapInDialog(AppDriver app, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : withText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no dialog button \"" + text + "\"");
        }
        view.performClick();
        app.settle();
    }

    /** The SMS gateway reports a text the phone sent to the server's up-link number. */
    public static void textFromPhone(String mobile, String content) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mail.api.base") + "api/x/upSms/receive").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"mobile\":\"" + mobile + "\",\"content\":\"" + content + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!answer.contains("S_OK")) {
                throw new IOException(answer);
            }
        }
    }

    /** Forgets the screens started so far without opening them. */
    public static void dropStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The class name of the next started activity (left queued for AppDriver.follow()), or null. */
    public static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
