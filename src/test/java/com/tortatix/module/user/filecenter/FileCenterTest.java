package com.tortatix.module.user.filecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.user.R;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;
import com.tortatix.module.user.contact.Fixtures;
import com.tortatix.module.user.filecenter.netdisc.fragment.MyNetworkDiscFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * U22 file center lists, U23 upload to the disc, U24 disc folders, U25 download and open a file,
 * U26 pick a disc file as an attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCenterTest extends Steps {
    private static final String ME = "dave@alpha.example";
    private static final byte[] REPORT = "quarterly numbers".getBytes(StandardCharsets.UTF_8);
    private String sid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser(ME, "pass1234", "13800000021");
        server.addUser("erin@beta.example", "pass1234", "13800000022");
        String sid = TestBackend.session(ME, "pass1234");
        Fixtures.diskFile(sid, "report.txt", REPORT);
        Fixtures.mailWithAttachment(TestBackend.session("erin@beta.example", "pass1234"), ME, "Minutes", "minutes.txt",
                "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void logIn() {
        TestBackend.loginAndOpenHome(app, ME, "pass1234");
        sid = TestBackend.appSid();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the file center as the discovery page does. */
    private Activity fileCenter() {
        ARouter.getInstance().build("/user/fileCenterActivity")
                .withInt("from", 0)
                .withString("uid", AccountStore.getDefaultAccount().getUserInfo().uid)
                .withInt("requestCode", 0)
                .navigation();
        return app.follow();
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Hands the result of a finished screen to the screen that started it for a result. */
    private void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        app.settle();
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.rv_list);
    }

    @Test
    public void u22_fileCenterListsTheDiscAndTheMailAttachments() {
        Activity center = fileCenter();
        assertTrue(center instanceof FileCenterActivity);
        assertEquals(1, ((ViewPager) app.view(center, "view_pager")).getCurrentItem());
        assertNotNull(TestBackend.row(app, list(fragment(center, MyNetworkDiscFragment.class)), "report.txt"));

        ((ViewPager) app.view(center, "view_pager")).setCurrentItem(0);
        app.settle();
        assertNotNull(TestBackend.row(app, list(fragment(center, AttachmentFragment.class)), "minutes.txt"));
    }

    @Test
    public void u22_refreshAfterTheLastPageLetsTheDiscPageAgain() {
        MyNetworkDiscFragment disc = fragment(fileCenter(), MyNetworkDiscFragment.class);
        RecyclerView list = list(disc);
        SmartRefreshLayout refresh = disc.requireView().findViewById(R.id.refreshLayout);
        assertNotNull(TestBackend.row(app, list, "report.txt"));
        disc.onLoadMore(refresh);
        assertTrue(app.settleUntil(() -> Fixtures.listShows(app, list, "没有更多了")));

        disc.onRefresh(refresh);
        assertTrue(app.settleUntil(() -> !Fixtures.listShows(app, list, "没有更多了")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void u22_forwardInAnAttachmentsShareSheetSendsThatAttachment() {
        Activity center = fileCenter();
        ((ViewPager) app.view(center, "view_pager")).setCurrentItem(0);
        app.settle();
        RecyclerView list = list(fragment(center, AttachmentFragment.class));
        TestBackend.row(app, list, "minutes.txt").findViewById(R.id.iv_more).performClick();
        app.settle();
        Fixtures.tapInDialog(center.getString(R.string.action_file_share));
        app.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_forward_layout).performClick();
        app.settle();

        Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(compose);
        List<AttachmentBean> sent = (List<AttachmentBean>) compose.getSerializableExtra("msg_forward_filecenter");
        assertEquals(1, sent.size());
        assertEquals("minutes.txt", sent.get(0).name);
    }

    @Test
    public void u23_uploadPutsThePickedFileIntoTheDisc() throws IOException {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("the plan".getBytes(StandardCharsets.UTF_8));
        }
        Activity center = fileCenter();
        app.view(center, "right_image").performClick();
        app.settle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_upload_attachment).performClick();
        app.settle();

        returnResult(center, app.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String root = Fixtures.diskRoot(sid);
        assertTrue(app.settleUntil(() -> discFiles(root).contains("\"plan.txt\"")));
        RecyclerView list = list(fragment(center, MyNetworkDiscFragment.class));
        assertTrue(app.settleUntil(() -> Fixtures.listShows(app, list, "plan.txt")));
    }

    private String discFiles(String fid) {
        try {
            return Fixtures.diskFiles(sid, fid).toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void u24_discFolderIsCreatedRenamedAndDeleted() {
        Activity center = fileCenter();
        app.view(center, "right_image").performClick();
        app.settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_create_folder).performClick();
        app.settle();
        Activity create = app.follow();
        assertTrue(create instanceof NetDiscCreateFolderActivity);
        app.type(create, "et_filecenter_folder_name", "Contracts");
        app.click(create, "tvComplete");
        assertTrue(app.settleUntil(() -> create.isFinishing() && folders().contains("\"Contracts\"")));
        returnResult(center, create);

        RecyclerView list = list(fragment(center, MyNetworkDiscFragment.class));
        assertTrue(app.settleUntil(() -> Fixtures.listShows(app, list, "Contracts")));
        TestBackend.row(app, list, "Contracts").findViewById(R.id.iv_more).performClick();
        app.settle();
        Fixtures.tapInDialog(center.getString(R.string.action_file_edit));
        app.settle();
        Activity rename = app.follow();
        assertEquals("Contracts", text(app, rename, "et_filecenter_folder_name"));
        app.type(rename, "et_filecenter_folder_name", "Signed");
        app.click(rename, "tvComplete");
        assertTrue(app.settleUntil(() -> rename.isFinishing() && folders().contains("\"Signed\"")));
        returnResult(center, rename);

        assertTrue(app.settleUntil(() -> Fixtures.listShows(app, list, "Signed")));
        TestBackend.row(app, list, "Signed").findViewById(R.id.iv_more).performClick();
        app.settle();
        Fixtures.tapInDialog(center.getString(R.string.action_file_delete));
        assertTrue(app.settleUntil(() -> !folders().contains("\"Signed\"")));
        assertTrue(app.settleUntil(() -> !Fixtures.listShows(app, list, "Signed")));
    }

    @Test
    public void u24_deletingADiscFileSaysItIsDeleted() throws IOException {
        Fixtures.diskFile(sid, "draft.txt", "draft".getBytes(StandardCharsets.UTF_8));
        Activity center = fileCenter();
        RecyclerView list = list(fragment(center, MyNetworkDiscFragment.class));
        assertTrue(app.settleUntil(() -> Fixtures.listShows(app, list, "draft.txt")));
        TestBackend.row(app, list, "draft.txt").findViewById(R.id.iv_more).performClick();
        app.settle();
        Fixtures.tapInDialog(center.getString(R.string.action_file_delete));

        assertEquals(center.getString(R.string.delete_success), toast(app, center.getString(R.string.delete_success)));
    }

    private String folders() {
        try {
            return TestBackend.api(sid, "nf:getAllFolders", new JsonObject()).toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void u25_openingADiscFileDownloadsItAndShowsItInAViewer() throws IOException {
        Activity center = fileCenter();
        TestBackend.row(app, list(fragment(center, MyNetworkDiscFragment.class)), "report.txt").performClick();
        Activity download = app.follow();
        assertTrue(download instanceof FileDownloadActivity);
        app.settle();
        assertEquals("查看", text(app, download, "tv_download_text"));
        assertArrayEquals(REPORT, Files.readAllBytes(new File(download.getExternalCacheDir(), "report.txt").toPath()));

        app.click(download, "rl_download_layout");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void u26_aDiscFileIsPickedAsAnAttachment() {
        ARouter.getInstance().build("/user/mySpaceFolderActivity")
                .withString("uid", AccountStore.getDefaultAccount().getUserInfo().uid)
                .withString("k_fid", "")
                .withString("k_fName", "个人网盘")
                .withBoolean("k_select_flag", true)
                .navigation();
        Activity picker = app.follow();
        assertTrue(picker instanceof MySpaceFolderActivity);
        TestBackend.row(app, list(fragment(picker, MySpaceFragment.class)), "report.txt").performClick();
        app.settle();
        app.view(picker, "custom_toolbar_manage").findViewById(R.id.right_btn).performClick();
        app.settle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        JsonArray picked = JsonParser.parseString(shadowOf(picker).getResultIntent().getStringExtra("attachment_list")).getAsJsonArray();
        assertEquals(1, picked.size());
        assertEquals("report.txt", picked.get(0).getAsJsonObject().get("name").getAsString());
    }
}
