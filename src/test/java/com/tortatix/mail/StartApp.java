/*
 * Runs the app by hand rather than checking it. A @BeforeClass hook starts a stub server and
 * points the api, push and crash base properties at its URL. The single test can register a user,
 * opens the start activity, prints it, and replays a comma-separated list of actions, printing the
 * screen after each one. A click goes to a showing dialog first, if the dialog has a view with
 * that id; otherwise every action goes to the current activity through AppDriver. show prints the
 * view dump and, in native graphics mode, also writes a numbered PNG.
 */
package com.tortatix.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

/**
 * The README's start command (tools/start): starts the stand-in server, opens the launcher activity (or
 * -Dstart.activity=<class>) under Robolectric and prints the screen; on x86 also writes it to target/screen-N.png.
 * -Dstart.user=email:password makes an account on the server first; -Dstart.actions="type:id=text,click:id,back"
 * walks a job, printing the screen after each step (type: fills the named view or the first EditText inside it).
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Static because the class-level start and stop hooks share it.
     */
    private static StubServer server;
    private final AppDriver driver = new AppDriver();
    /**
     * Counter for screenshot names; it is incremented before use, so the first file is
     * screen-1.png.
     */
    private int screens;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
        // These are set before the test opens any activity.
        System.setProperty("mail.api.base", server.url());
        System.setProperty("mail.push.base", server.url());
        System.setProperty("mail.crash.base", server.url());
        System.out.println("stand-in server at " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            // A limit of 2 splits at the first colon only, so a password may contain colons; a
            // value with no colon leaves no parts[1] and throws ArrayIndexOutOfBoundsException.
            String[] parts = user.split(":", 2);
            server.addUser(parts[0], parts[1], "");
        }
        String start = System.getProperty("start.activity", "");
        // An empty property gives a null intent, which leaves the choice of activity to
        // AppDriver.open.
        Intent intent = start.isEmpty() ? null
                : new Intent(RuntimeEnvironment.getApplication(), Class.forName(start));
        driver.open(intent);
        show(driver.follow());
        // With the property unset, split yields one empty string, which the isEmpty check skips;
        // empty items between commas are skipped the same way.
        for (String action : System.getProperty("start.actions", "").split(",")) {
            if (action.isEmpty()) {
                continue;
            }
            Activity activity = driver.current();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A click on a showing dialog is tried there first. The id is looked up by name in the
            // app's package, and the click goes to the dialog only when the dialog has that view;
            // otherwise it falls through to the activity below.
            if (dialog != null && dialog.isShowing() && action.startsWith("click:")) {
                int id = activity.getResources().getIdentifier(action.substring(6), "id", activity.getPackageName());
                View view = dialog.findViewById(id);
                if (view != null) {
                    view.performClick();
                    driver.settle();
                    System.out.println("after " + action + ":");
                    show(driver.follow());
                    continue;
                }
            }
            if (action.equals("back")) {
                activity.onBackPressed();
                driver.settle();
            } else if (action.startsWith("click:")) {
                driver.click(activity, action.substring(6));
            } else if (action.startsWith("type:")) {
                // A limit of 2 keeps any further '=' inside the text; for example
                // type:et_title=a=b types a=b into et_title.
                String[] idText = action.substring(5).split("=", 2);
                // firstEditText returns null when it finds no EditText, and setText then throws
                // NullPointerException.
                firstEditText(driver.view(activity, idText[0])).setText(idText[1]);
                driver.settle();
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
            System.out.println("after " + action + ":");
            show(driver.follow());
        }
    }

    /** The view itself when it is an EditText, else the first EditText inside it (an EditTextLayout's has no id). */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The search is depth-first with children in order; for a view that is not a group the
        // loop condition fails at once and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText editText = firstEditText(((ViewGroup) view).getChildAt(i));
            if (editText != null) {
                return editText;
            }
        }
        return null;
    }

    private void show(Activity activity) throws IOException {
        System.out.println(AppDriver.dump(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog " + dialog.getClass().getName());
            System.out.println(AppDriver.dump(dialog.getWindow().getDecorView()));
        }
        // Pixels are drawn only in Robolectric's NATIVE graphics mode; in any other mode only the
        // text dump is printed.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View decor = activity.getWindow().getDecorView();
            // Each side is at least 1 because createBitmap rejects a zero width or height, such as
            // a decor view that has not been laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            String file = "target/screen-" + (++screens) + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + file);
        }
    }
}
