/*
 * Drives the splash screen through AppDriver against a shared stub backend and checks each dialog
 * it raises. Consent is read and written through the WMKV flag key_privacy_agree. Every test after
 * the first sets that flag to true up front, so the consent dialog does not come up ahead of the
 * dialog under test. The update tests check what the update dialog shows, its detour to the
 * unknown-sources settings screen when installs cannot be requested yet, and its return with a
 * toast after a failed download. The guide test pages to the last guide page and checks that
 * entering records the guide as shown and finishes the splash.
 */
package com.tortatix.lib.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.SharedBackend;
import com.tortatix.lib.base.cache.AppGlobalStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.user.VersionResult;
import com.tortatix.mail.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The dialogs of the app's start: B1 the privacy consent (a refusal only closes it for now, consent
 * is stored and not asked again), and the guide of a first start; B2 the update the server offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashDialogsTest {
    /**
     * Shared by every test and assigned once in startServer; the update test publishes its version
     * on it, and this class never stops it.
     */
    private static StubServer server;
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh driver.
     */
    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void startServer() throws Exception {
        // Taken from SharedBackend rather than started here, so the backend may outlive this
        // class.
        server = SharedBackend.get();
    }

    /**
     * The generic findViewById casts to TextView at the call site; an id that is not in the
     * dialog's view tree yields null, and the caller's next call throws.
     */
    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void privacyConsentIsAskedUntilGiven() {
        driver.open(null);
        // getLatestDialog returns the most recently shown dialog, so the cast fails the test if
        // the splash's first dialog is anything other than PrivacyDialog.
        PrivacyDialog privacy = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        CharSequence content = text(privacy, R.id.tvContent).getText();
        assertTrue(content.toString().contains("《星河信箱个人信息保护政策》"));
        // The policy text must carry at least two ClickableSpan links, searched over the whole
        // range from 0 to its length.
        assertTrue(((Spanned) content).getSpans(0, content.length(), ClickableSpan.class).length >= 2);

        // A refusal only closes the dialog and leaves the consent flag false, so the next open has
        // to ask again.
        text(privacy, R.id.negtive).performClick();
        driver.settle();
        assertFalse(privacy.isShowing());
        assertFalse(WMKV.getBoolean("key_privacy_agree", false));

        // The splash is reopened after the refusal; this activity is kept so its login button can
        // be checked once consent is given.
        Activity splash = driver.open(null);
        privacy = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertEquals("同意", text(privacy, R.id.positive).getText().toString());
        text(privacy, R.id.positive).performClick();
        driver.settle();
        assertFalse(privacy.isShowing());
        assertTrue(WMKV.getBoolean("key_privacy_agree", false));
        // btn_login belongs to the user module's R, not this library's R.
        assertEquals(View.VISIBLE, splash.findViewById(com.tortatix.module.user.R.id.btn_login).getVisibility());

        // Clears the recorded dialogs so that getLatestDialog after the third open sees only that
        // open's dialogs; without this, the old PrivacyDialog would still be the latest and the
        // check would fail.
        ShadowDialog.reset();
        driver.open(null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
    }

    @Test
    public void offeredUpdateIsShownAndAsksForTheInstallGrant() {
        // With consent already stored, the splash goes straight on to its version check.
        WMKV.setBoolean("key_privacy_agree", true);
        // Publishes version 2.0.0 with the update text the dialog must show.
        server.publishVersion("2.0.0", 200, "修复了收信的问题", false, new byte[]{1, 2, 3});
        driver.open(null);
        // The update dialog appears only after a network round trip, so the app is settled until
        // that dialog is the latest or 10 s pass; on timeout, the assert below prints whichever
        // dialog was shown last.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && !(ShadowDialog.getLatestDialog() instanceof ApkUpdateDialog); ) {
            driver.settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ApkUpdateDialog);
        assertEquals("2.0.0", text(dialog, R.id.tv_version_name).getText().toString());
        assertEquals("修复了收信的问题", text(dialog, R.id.tv_update_text).getText().toString());
        assertEquals(View.VISIBLE, text(dialog, R.id.tv_update_later).getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted so the click gets as far as the install check, and
        // setCanRequestPackageInstalls(false) makes that check fail, so the dialog must open the
        // unknown-sources settings screen instead of downloading.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        text(dialog, R.id.tv_update_now).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The dialog stays up while the user is sent to settings, so the offer is still there on
        // return.
        assertTrue(dialog.isShowing());

        // The later button, checked visible above, dismisses the offer.
        text(dialog, R.id.tv_update_later).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedUpdateDownloadIsToldAndTheUpdateOfferedAgain() {
        WMKV.setBoolean("key_privacy_agree", true);
        Activity splash = driver.open(null);
        // VersionBean is an inner class, so it needs an enclosing VersionResult instance; the
        // dialog is built by hand so that its download URL can point at a port where nothing
        // listens.
        VersionResult.VersionBean bean = new VersionResult().new VersionBean();
        bean.versionName = "2.0.0";
        bean.updateType = 2;
        bean.downloadUrl = "http://127.0.0.1:1/200.apk"; // nothing answers there
        ApkUpdateDialog dialog = new ApkUpdateDialog(splash);
        dialog.setData(bean);
        dialog.show();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With installs allowed, the same click goes straight to the download instead of to
        // settings.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        text(dialog, R.id.tv_update_now).performClick();
        // The dialog hides while the download runs; settleUntil waits for it to show again after
        // the failure, and the failure text arrives as a toast.
        assertFalse(dialog.isShowing());
        assertTrue(driver.settleUntil(dialog::isShowing));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideOffersItsEnterButtonOnItsLastPage() {
        WMKV.setBoolean("key_privacy_agree", true);
        Activity splash = driver.open(null);
        // The enter button is hidden while the guide is not on its last page.
        View open = splash.findViewById(R.id.tv_open);
        assertEquals(View.GONE, open.getVisibility());

        ((ViewPager) splash.findViewById(R.id.view_pager)).setCurrentItem(3);
        // The settle lets the page change reach the guide's listener, which is what reveals the
        // enter button for index 3.
        driver.settle();
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        driver.settle();
        // Entering records in AppGlobalStore that the guide was shown and finishes the splash.
        assertTrue(AppGlobalStore.hasShowGuid());
        assertTrue(splash.isFinishing());
    }
}
