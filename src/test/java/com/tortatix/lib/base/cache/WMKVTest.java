/*
 * Checks that WMKV values written before MMKV.initialize runs again can be read back after it,
 * that a removed key reads as "", and that keys never set give the default passed in, or false.
 */
package com.tortatix.lib.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WMKVTest {

    @Test
    public void valuesSurviveARestartAndRemovedOnesDoNot() {
        WMKV.setBoolean("key_privacy_agree", true);
        WMKV.setString("kv_user_email", "alice@88.com");
        WMKV.setInt("key_text_size", 120);
        WMKV.setString("ssid", "s-1");
        // Removed before the restart, so getString must return "" for it afterwards.
        WMKV.removeValueForKey("ssid");

        // A new start reads the store back from its file.
        MMKV.initialize(RuntimeEnvironment.getApplication());

        assertTrue(WMKV.getBoolean("key_privacy_agree", false));
        assertEquals("alice@88.com", WMKV.getString("kv_user_email"));
        assertEquals(120, WMKV.getInt("key_text_size", 100));
        assertEquals("", WMKV.getString("ssid"));
        assertFalse(WMKV.getBoolean("key_has_guide"));
        assertEquals(100, WMKV.getInt("missing", 100));
    }
}
