package com.tortatix.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way its host would under Robolectric: opens activities, starts the ones they start, lets
 * the main looper and the background work run, finds, clicks and types into views, and prints a screen.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Opens the activity the intent names (the launcher when null) and returns it. */
    public Activity open(Intent intent) {
        if (intent == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            opened.add(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the queued work run: the main looper, and background work that posts back to it, until quiet. */
    public void settle() {
        long end = System.currentTimeMillis() + 10_000;
        long lastQuiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (ran) {
                lastQuiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastQuiet > 300) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /** Settles until the condition holds (a server's answer may take longer than a quiet looper); false after 10 s. */
    public boolean settleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle();
        }
        return true;
    }

    /** Opens each activity that has been started since the last call; returns the last one (or the current). */
    public Activity follow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            open(next);
        }
        return current();
    }

    /** The newest opened activity that is not finishing. */
    public Activity current() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return opened.isEmpty() ? null : opened.get(opened.size() - 1).get();
    }

    public View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    public void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        settle();
    }

    public void type(Activity activity, String idName, String text) {
        ((EditText) view(activity, idName)).setText(text);
        settle();
    }

    /** The text of the newest toast (the app's own toasts carry their layout), or null when none showed. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : firstText(toast.getView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The view tree of the activity's window, one view a line, with ids and texts. */
    public static String dump(Activity activity) {
        return activity.getClass().getName() + '\n' + dump(activity.getWindow().getDecorView());
    }

    /** A view and its children, one a line, with ids and texts. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, 1, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // an id made in code
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            out.append(" (invisible)");
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                out.append(" \"").append(textView.getText()).append('"');
            } else if (textView.getHint() != null) {
                out.append(" hint \"").append(textView.getHint()).append('"');
            }
        }
        if (view.getContentDescription() != null) {
            out.append(" [").append(view.getContentDescription()).append(']');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
