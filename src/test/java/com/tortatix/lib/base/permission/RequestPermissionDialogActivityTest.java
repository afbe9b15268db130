/*
 * Exercises RequestPermissionDialogActivity in two ways: directly with the intent that
 * RequestMyMultiplePermissions builds, and through the wrapper attached to a ComponentActivity.
 * The first test grants one permission beforehand, so only the other is requested. It then answers
 * the system request by hand and parses the result intent back through the same contract. The
 * second test returns a cancelled result to the host and checks that the callback passed to
 * requestPermission never ran.
 */
package com.tortatix.lib.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.tortatix.lib.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * B6: asking for runtime permissions. The wrapper's contract starts RequestPermissionDialogActivity,
 * which skips what is already granted, shows the reason of each permission while the system asks
 * for it, and hands back every answer in request order.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionDialogActivityTest {

    @Test
    public void asksWithTheReasonAndReturnsTheAnswersInOrder() {
        // READ_CONTACTS is granted before the activity starts, so the activity must skip it and
        // ask only for CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The first reason has a null title; it is never shown because its permission is already
        // granted.
        ArrayList<PermissionReason> asked = new ArrayList<>(Arrays.asList(
                new PermissionReason(Manifest.permission.READ_CONTACTS, null, "用于从手机通讯录选择联系人"),
                new PermissionReason(Manifest.permission.CAMERA, "相机权限", "用于拍摄照片作为附件")));
        RequestMyMultiplePermissions contract = new RequestMyMultiplePermissions();
        Intent intent = contract.createIntent(RuntimeEnvironment.getApplication(), asked);
        Activity activity = Robolectric.buildActivity(RequestPermissionDialogActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The title and reason on screen belong to CAMERA, the only permission still asked for.
        assertEquals("相机权限", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("用于拍摄照片作为附件", ((TextView) activity.findViewById(R.id.tv_reason)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        // No system dialog runs under Robolectric, so the test delivers the answer itself, reusing
        // the request's own code and permissions and denying the one permission asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs whatever the activity posts after the answer, including
        // setting its result and finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Map<String, Boolean> answers = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
        // The keys come back in request order, with the skipped permission first, so the map must
        // keep insertion order; the values pair true for the pre-granted permission with false for
        // the denied one.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA), new ArrayList<>(answers.keySet()));
        assertEquals(Arrays.asList(true, false), new ArrayList<>(answers.values()));
    }

    /** Leaving the dialog gives no answer, so the action that needs the permission does not run. */
    @Test
    public void leavingTheDialogRunsNothing() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        // The wrapper is attached to the host after create and before start and resume.
        RequestPermissionWrapper wrapper = RequestPermissionWrapperKt.addRequestPermissionWrapperTo(controller.get());
        ComponentActivity host = controller.start().resume().get();
        // A one-element array lets the lambda record that it ran.
        boolean[] ran = {false};
        wrapper.requestPermission(new ArrayList<>(Collections.singletonList(
                new PermissionReason(Manifest.permission.CAMERA, "相机权限", "用于拍摄照片作为附件"))), () -> ran[0] = true);
        // The activity the wrapper started is answered with RESULT_CANCELED and no data, as when
        // the user leaves the dialog.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ran[0]);
    }
}
