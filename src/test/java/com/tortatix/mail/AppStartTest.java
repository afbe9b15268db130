package com.tortatix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.tortatix.module.user.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The launcher intent opens the splash screen, which offers login and registration. */
    @Test
    public void launcherOpensSplashWithLoginAndRegister() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MailApplication);
        AppDriver driver = new AppDriver();
        Activity splash = driver.open(null);
        assertTrue(splash instanceof SplashActivity);
        Button login = (Button) driver.view(splash, "btn_login");
        Button register = (Button) driver.view(splash, "btn_register");
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals("登录", login.getText().toString());
        assertEquals("注册", register.getText().toString());
    }
}
