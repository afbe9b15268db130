package com.tortatix.lib.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortatix.lib.base.widget.SwitchButton.OnStateChangedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap runs the click listener, then asks the state listener to switch, which decides by calling
 * toggleSwitch (a settings screen may refuse and open the system settings instead); with no state
 * listener the switch flips by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void tapAsksStateListenerOrFlips() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        button.setOnClickListener(v -> calls.add("click"));
        button.setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchButton view) {
                calls.add("on");
            }

            @Override
            public void toggleToOff(SwitchButton view) {
                calls.add("off");
                view.toggleSwitch(false);
            }
        });
        button.performClick();
        assertFalse(button.isOpened());
        button.toggleSwitch(true);
        button.performClick();
        assertFalse(button.isOpened());
        assertEquals(List.of("click", "on", "click", "off"), calls);

        SwitchButton plain = new SwitchButton(RuntimeEnvironment.getApplication());
        plain.performClick();
        assertTrue(plain.isOpened());
    }
}
