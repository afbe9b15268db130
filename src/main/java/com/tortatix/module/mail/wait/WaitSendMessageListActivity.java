/*
 * Shows the current account's pending or failed outgoing items from MessageFailStore, with a
 * swipe-out delete menu on each row. The list is reloaded whenever the screen resumes and whenever
 * a RefreshPendingEvent arrives. Tapping a row records this page as the send origin in
 * WindowUtils.fromPage, then opens the matching compose screen through ARouter. Floating-window
 * events are acted on only while that origin marker matches, so sending, success and failure
 * feedback, plus a success sound, appear only for sends started from here.
 */
package com.tortatix.module.mail.wait;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;
import com.tortatix.lib.base.cache.KeyConstant;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.event.FloatWindowEvent;
import com.tortatix.lib.base.event.RefreshPendingEvent;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.SoundPoolHelper;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.lib.localstore.entity.MessageFailEntity;
import com.tortatix.module.mail.R;

import java.util.List;

public class WaitSendMessageListActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private WaitSendMessageListAdapter mAdapter;
    private ItemTouchHelperCallback mCallback;
    private ItemTouchHelperExtension mItemTouchHelper;
    /**
     * Holds the latest query result; the adapter copies it, so deletes made in the adapter never
     * touch this list.
     */
    private List<MessageFailEntity> mData;
    /**
     * Created in playSound, released when replaced and in onDestroy.
     */
    private SoundPoolHelper soundPoolHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_wait_send_message;
    }

    @Override
    protected void initData(Bundle savedOrPersistentInstanceState) {
        // The account email stored under "kv_user_email" scopes the query to the current user.
        mData = MessageFailStore.getMessageList(WMKV.getString("kv_user_email"));
        mAdapter = new WaitSendMessageListAdapter(mData);
        // Row taps are forwarded here and routed by item type in itemClick.
        mAdapter.setOnItemClickListener((view, position, item) -> {
            itemClick(item);
        });

    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        recyclerView = findViewById(R.id.recyclerView);
        titleBar.setLeftOnClickListener(view -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mCallback = new ItemTouchHelperCallback();
        // Swipe handling built from ItemTouchHelperCallback; each row's reveal width comes from
        // the adapter's VH.getActionWidth.
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // mAdapter must already exist, so initData has to run before initView.
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume so items sent or changed on a compose screen show the current
        // state on return.
        List<MessageFailEntity> messageList = MessageFailStore.getMessageList(WMKV.getString("kv_user_email"));
        mData = messageList;
        mAdapter.setDataList(messageList);
        // Full refresh, since setDataList only swaps the adapter's copy without notifying.
        mAdapter.notifyDataSetChanged();
        changeSkin();
    }

    private void changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this);
        titleBar.setLeftImageColor(ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor());
        titleBar.setRightImageColor(ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Subscribe
    public void refreshPage(RefreshPendingEvent event) {
        List<MessageFailEntity> messageList = MessageFailStore.getMessageList(WMKV.getString("kv_user_email"));
        mData = messageList;
        mAdapter.setDataList(messageList);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void showFloatWindow(FloatWindowEvent floatWindowEvent) {
        // 只处理从本页面发起的发送
        if (WindowUtils.fromPage != 102) return;
        // The marker checked above is the value itemClick stores; of the event types, only
        // STATUS_SENDING, STATUS_SUCCESS and STATUS_FAIL show a window, and any other type does
        // nothing.
        int status = floatWindowEvent.type;
        switch (status) {
            case FloatWindowEvent.STATUS_SENDING: //发送中
                WindowUtils.addSendingWindow(this);
                break;
            case FloatWindowEvent.STATUS_SUCCESS: //发送成功
                WindowUtils.addSuccessWindow(this);
                // The sound plays only when SoundPoolHelper reports normal mode.
                if (SoundPoolHelper.isNormalModel(mContext)) {
                    playSound(this);
                }
                break;
            case FloatWindowEvent.STATUS_FAIL:
                WindowUtils.addFailWindow(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPoolHelper != null) {
            soundPoolHelper.release();
        }
    }

    private void playSound(Activity activity) {
        try {
            // The previous helper is released so repeated successes don't leave several pools
            // open.
            if (soundPoolHelper != null) {
                soundPoolHelper.release();
            }
            soundPoolHelper = new SoundPoolHelper(4, 3)
                    .setRingtoneType(4)
                    .load(activity, "send", com.tortatix.lib.base.R.raw.send)
                    .setOnCompleteListener(new SoundPoolHelper.OnCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            // Playback waits for the load-complete callback because a SoundPool
                            // sample cannot play before it has loaded.
                            soundPoolHelper.play("send", false);
                        }
                    });
        } catch (Exception e) {
            // Sound failures are printed and swallowed so the success window still shows.
            e.printStackTrace();
        }
    }

    private void itemClick(MessageFailEntity failEntity) {
        // Set before navigating so the float-window events from that send pass the check in
        // showFloatWindow.
        WindowUtils.fromPage = 102;

        int type = failEntity.getType();
        // Each of the five pending types opens its own route with the same extras: action
        // "msg_pending", the item's id, type and stored content JSON, and a screen title. An
        // unknown type opens nothing, though the marker is already set.
        if (type == KeyConstant.SendMessage.PENDING_FROM_NORMAL) {
            String dataJson = failEntity.getContent();
            ARouter.getInstance()
                    .build("/mail/composeMessageActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", failEntity.getId())
                    .withInt("msg_pending_type", failEntity.getType())
                    .withString("msg_pending_content", dataJson)
                    .withString("msg_title", "写邮件")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this);
        } else if (type == KeyConstant.SendMessage.PENDING_FROM_WEEKLY) {
            String dataJson = failEntity.getContent();
            ARouter.getInstance()
                    .build("/cooperate/cooperateWeeklyReportActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", failEntity.getId())
                    .withInt("msg_pending_type", failEntity.getType())
                    .withString("msg_pending_content", dataJson)
                    .withString("msg_title", "写周报")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this);
        } else if (type == KeyConstant.SendMessage.PENDING_FROM_TASK) {
            String dataJson = failEntity.getContent();
            ARouter.getInstance()
                    .build("/cooperate/cooperateTaskActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", failEntity.getId())
                    .withInt("msg_pending_type", failEntity.getType())
                    .withString("msg_pending_content", dataJson)
                    .withString("msg_title", "写任务")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this);

        } else if (type == KeyConstant.SendMessage.PENDING_FROM_APPROVAL) {
            String dataJson = failEntity.getContent();
            ARouter.getInstance()
                    .build("/cooperate/cooperateCommonApprovalActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", failEntity.getId())
                    .withInt("msg_pending_type", failEntity.getType())
                    .withString("msg_pending_content", dataJson)
                    .withString("msg_title", "发起审批")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this);

        } else if (type == KeyConstant.SendMessage.PENDING_FROM_LEAVE) {
            String dataJson = failEntity.getContent();
            ARouter.getInstance()
                    .build("/cooperate/cooperateLeaveApprovalActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", failEntity.getId())
                    .withInt("msg_pending_type", failEntity.getType())
                    .withString("msg_pending_content", dataJson)
                    .withString("msg_title", "发起请假")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this);
        }
    }
}
