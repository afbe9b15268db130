package com.melletix.k9.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.mail.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * K19, the older avatar demo: its avatars show the person's initial while their picture loads, and a button
 * without a name fills the shared avatar with the default icon.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private StubServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("mail.api.base", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("mail.api.base");
        server.stop();
    }

    @Test
    public void buttonsFillTheAvatar() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DemoActivity.go(host);
        Activity demo = driver.follow();
        assertTrue(demo instanceof DemoActivity);
        assertTrue(((AvatarView) demo.findViewById(R.id.avShow)).getDrawable() instanceof BitmapDrawable);

        // What each button puts in at once, before the picture from the server can arrive.
        AvatarView avatar = demo.findViewById(R.id.avatarView);
        demo.findViewById(R.id.btnDefault).performClick();
        Drawable noName = avatar.getDrawable();
        assertNotNull(noName);
        assertFalse(noName instanceof BitmapDrawable);

        demo.findViewById(R.id.btnZh).performClick();
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        driver.settle();
    }
}
