/*
 * Robolectric tests for two settings screens: clearing the cache from the settings hub, and the
 * about page with its version label and the terms page it opens. One account is added to a
 * UserServer once for the whole class, and each test starts with a fresh login of that account.
 * Each test then drives activities through the app driver and server fields inherited from Steps.
 */
package com.tortatix.module.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tortatix.lib.base.config.ProtocolConfig;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.mail.AppDriver;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * U27: the settings hub clears the cache; U33: about us, with the terms page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Steps {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so the account already exists when every @Before logIn uses
        // it.
        server = UserServer.start();
        server.addUser("carol@88.com", "pass1234", "13800000003");
    }

    @Before
    public void logIn() {
        Steps.logIn(app, "carol@88.com", "pass1234");
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsTheNewSize() throws IOException {
        // A 4096-byte file in the application cache makes the cache non-empty, so the size shown
        // before clearing must differ from the zero size expected after it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "attachment.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity settings = Steps.openSettings(app);
        String before = text(app, settings, "tv_cache");

        app.click(settings, "ll_clear_cache_layout");

        assertFalse(cached.exists());
        // The expected label is built with CommonUtils.getFormatSize(0), so this does not depend
        // on how sizes are formatted.
        assertEquals(CommonUtils.getFormatSize(0), text(app, settings, "tv_cache"));
        assertNotEquals(before, text(app, settings, "tv_cache"));
        assertEquals("清理完成", AppDriver.toastText());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheTerms() {
        Activity about = app.open(new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
        // The leading space in " 1.0" makes the check match a separate version token, so a value
        // such as "11.0" fails it.
        assertTrue(text(app, about, "tv_version").endsWith(" 1.0"));

        app.click(about, "ll_law_layout");
        Activity law = app.follow();

        assertEquals(LawActivity.class, law.getClass());
        WebView web = (WebView) app.view(law, "web_view");
        // The terms URL is derived from the logged-in account's email, so it must equal what
        // ProtocolConfig gives for the same address.
        assertEquals(ProtocolConfig.getServiceProtocol("carol@88.com"), shadowOf(web).getLastLoadedUrl());
    }
}
