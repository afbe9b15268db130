/*
 * Opens FieldEditActivity with a FieldEditConfig passed under the "page_config" extra and checks
 * the title, the prefilled value, the clear button and the check on save. A value that fails the
 * check leaves the activity open with a toast hint. A good value finishes the activity with
 * RESULT_OK and hands the trimmed value back under "input_value". The second test sends the same
 * bad address through two input-type encodings of an email field.
 */
package com.tortatix.lib.base.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.common.FieldEditConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * B8: the shared field editor. A screen opens it with its page config; a value that fails the
 * check stays with a hint, a good one goes back as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldEditActivityTest {

    @Test
    public void checksTheValueAndHandsItBack() {
        FieldEditConfig config = new FieldEditConfig();
        config.pageTitle = "修改邮箱";
        config.inputText = "old@88.com";
        // modifyWhat set to email selects the email check, whose hint comes in a custom toast
        // view.
        config.modifyWhat = FieldEditConfig.MODIFY_TYPE_EMAIL;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FieldEditActivity.class)
                .putExtra("page_config", config);
        Activity activity = Robolectric.buildActivity(FieldEditActivity.class, intent).setup().get();
        assertEquals("修改邮箱", ((TextView) activity.findViewById(R.id.toolbar_title_tv)).getText().toString());
        EditText input = activity.findViewById(R.id.et_input_value);
        assertEquals("old@88.com", input.getText().toString());

        // Clearing empties the input, and the clear button hides because there is nothing left to
        // clear.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_clear).getVisibility());

        input.setText("not-an-address");
        TextView save = activity.findViewById(R.id.right_btn);
        assertEquals("保存", save.getText().toString());
        save.performClick();
        // The toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The hint lives in tvMessage of the toast's custom view, so it is read from that view
        // rather than from the toast text.
        TextView hint = ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage);
        assertEquals("请输入正确的邮箱地址", hint.getText().toString());
        assertFalse(activity.isFinishing());

        // The surrounding spaces are trimmed before the check, and the value handed back has none.
        input.setText(" new@88.com ");
        save.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("new@88.com", shadow.getResultIntent().getStringExtra("input_value"));
    }

    @Test
    public void anEmailFieldChecksTheAddress() {
        // the contact screens pass the bare variation, other screens its text class with it
        for (int inputType : new int[]{InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS}) {
            // A fresh config for each encoding leaves inputType as the only thing that marks the
            // field as email.
            FieldEditConfig config = new FieldEditConfig();
            config.pageTitle = "邮箱";
            config.inputType = inputType;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FieldEditActivity.class)
                    .putExtra("page_config", config);
            Activity activity = Robolectric.buildActivity(FieldEditActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.et_input_value)).setText("not-an-address");
            activity.findViewById(R.id.right_btn).performClick();
            // This path's hint text differs from that of the modifyWhat email check in the first
            // test.
            assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }
}
