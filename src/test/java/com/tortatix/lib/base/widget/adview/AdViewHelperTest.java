/*
 * Tests against the shared stub server. One test publishes a full-window ad and lets AdViewHelper
 * fetch it and show it as a popup. It then taps the ad image and checks the web view intent that
 * is started. The other two tests run FutureFloatView's countdown. Work arrives from threads off
 * the main thread, so the tests alternate main-looper idles with short real sleeps instead of
 * idling once.
 */
package com.tortatix.lib.base.widget.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.SharedBackend;
import com.tortatix.lib.base.app.CommonPresenter;
import com.tortatix.lib.base.ui.BaseWebViewActivity;
import com.tortatix.lib.base.widget.FutureFloatView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import stubserver.StubServer;

/**
 * B5: the ad the server places over the message list shows in a full window; tapping it closes the
 * window and opens its page in the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewHelperTest {
    /**
     * Set once for the class in startServer, and read by every test in it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SharedBackend.get();
    }

    @Test
    public void fullWindowAdOpensItsPage() throws Exception {
        // The banner image URL points at the stub server itself. The last argument is the page the
        // tap must open, which is checked at the end.
        server.publishAdvertisement(AdBannerView.BANNER_LOCATION_MESSAGE_LIST_FULL_WINDOW, "抽卡活动",
                server.url() + "banner.png", "https://m.mail.example/card");
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // As the home screen does when the message list opens.
        new AdViewHelper().initPopAdWindow(home, new CommonPresenter(new CompositeDisposable()));
        PopupWindow window = null;
        // Polls for up to ten seconds. Each pass runs posted main-looper work, looks for the
        // newest popup, then sleeps 20 ms so background threads can deliver the ad. If no popup
        // appears, window stays null and the next assertion fails.
        for (long end = System.currentTimeMillis() + 10_000; window == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Thread.sleep(20);
        }
        assertTrue(window instanceof AdPopupFullWindow && window.isShowing());

        ViewPager pages = window.getContentView().findViewById(R.id.view_pager);
        // Exactly one ad was published, so the pager holds one page.
        assertEquals(1, pages.getAdapter().getCount());
        pages.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        // Runs the work posted by the click, so both the dismissal and the activity start are
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The web view activity receives its address under the extra key "k_url".
        assertEquals("https://m.mail.example/card", page.getStringExtra("k_url"));
    }

    /** B5: the card countdown, stopped when its tab hides, gives its text back its own width. */
    @Test
    public void cancelledCountdownRestoresTextWidth() throws Exception {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FutureFloatView floatView = new FutureFloatView(home);
        home.setContentView(floatView);
        View text = floatView.findViewById(R.id.ll_text_layout);
        settle();
        // Each settle lets the countdown's timer steps reach the main looper before the next call.
        floatView.startCountDown();
        settle();
        floatView.cancelCountDown();
        settle();
        // After the cancel, the text layout's width is back to WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text.getLayoutParams().width);
    }

    /** B5: the tab shown again at once after it hid restarts the countdown without a crash. */
    @Test
    public void countdownRestartedDuringItsShrinkDoesNotCrash() throws Exception {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FutureFloatView floatView = new FutureFloatView(home);
        home.setContentView(floatView);
        settle();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads, such as the timer's, are recorded here instead of
        // ending the run. The finally puts the previous handler back so later tests are
        // unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Start, cancel and start follow each other with no settle in between, so the restart
            // falls inside the shrink begun by the cancel.
            floatView.startCountDown();
            floatView.cancelCountDown();
            floatView.startCountDown();
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the printed list makes a failure show the caught exceptions themselves.
        assertEquals("[]", crashes.toString());
    }

    /** Runs the main looper for a fifth of a second while the shrinking timer posts to it. */
    private static void settle() throws InterruptedException {
        // Ten passes of idle plus a 20 ms sleep give roughly 200 ms of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
