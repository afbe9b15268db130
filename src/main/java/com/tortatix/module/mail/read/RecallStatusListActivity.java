/*
 * Shows how a mail recall went for each recipient. launch passes the status list and an optional
 * account uid through the Intent, and initData reads them. initView finds the header views and
 * calls handleRecallStatusList. That method reduces all statuses to one summary icon and message,
 * then attaches a RecyclerView adapter over a copy of the list. Each row names the recipient
 * through the account's contacts, falls back to the address, and shows the text and colour carried
 * by its status.
 */
package com.tortatix.module.mail.read;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.RecallMailResult;
import com.tortatix.lib.base.model.mail.RecallMailResult.RecallStatus;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.base.widget.CustomToolbar;
import com.tortatix.module.mail.R;

import java.util.ArrayList;

/**
 * @Description: 撤回状态
 * ====================================================
 */

public class RecallStatusListActivity extends BaseActivity {

    public static final String K_RECALL_STATUS_LIST = "k_recall_status_list";

    private CustomToolbar toolbar;
    private RecyclerView recyclerView;
    private ImageView msgIcon;
    private TextView msgText;

    /**
     * Statuses read from the Intent. When null or empty, no summary is shown and the list gets no
     * adapter.
     */
    private ArrayList<RecallStatus> mReceiverStatusList;

    private RecallStatusAdapter adapter;
    private String mUid ="";
    /**
     * Account chosen by the Intent's uid. It stays null when no non-empty uid is given, and
     * getCurrentAccount then fills it with the default account.
     */
    private Account mAccount = null;

    /**
     * Starts the screen with each recipient's recall status and the uid that picks the account.
     * The from_bottom_to_top enter animation is paired with from_top_to_bottom in finish.
     */
    public static void launch(Activity activity, ArrayList<RecallMailResult.RecallStatus> recipientStatusList,String uid) {
        Intent intent = new Intent(activity, RecallStatusListActivity.class);
        intent.putParcelableArrayListExtra(K_RECALL_STATUS_LIST, recipientStatusList);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mail_activity_recall_status_list_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mReceiverStatusList = getIntent().getParcelableArrayListExtra(K_RECALL_STATUS_LIST);
        // Only a non-empty uid replaces mUid and selects an account. Otherwise rows are named
        // through the default account.
        if(getIntent().hasExtra("uid")&&!TextUtils.isEmpty(getIntent().getStringExtra("uid"))){
            mUid = getIntent().getStringExtra("uid");
            mAccount = AccountStore.getAccountByUid(mUid);
        }
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.custom_toolbar);
        toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"));
        msgIcon = findViewById(R.id.tips_icon);
        msgText = findViewById(R.id.recall_message);

        // handleRecallStatusList reads mReceiverStatusList, so it shows data only if initData has
        // already run.
        handleRecallStatusList();
    }

    /**
     * Re-applies the current skin's toolbar title colour and background on each resume. This
     * relies on toolbar having been found in initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int color = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        toolbar.setBackTitleColor(color);
        int resId = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor();
        toolbar.setRootDrawable(resId);
    }

    /**
     * Returns the uid-selected account. Otherwise it fetches the default account once and caches
     * it in mAccount, so later calls reuse that account.
     */
    private Account getCurrentAccount() {
        if(mAccount == null){
            mAccount = AccountStore.getDefaultAccount();
        }
        return mAccount;
    }

    private void handleRecallStatusList() {
        if (mReceiverStatusList == null || mReceiverStatusList.isEmpty()) return;
        boolean isRecallPart = false;//是否有部分撤回成功
        boolean isAllFailed = true;//是收件人是都都不是等待中或者撤回成功
        boolean isAllSuccess = true;//是收件人是否全部撤回成功

        // A single pass sets all three flags. Either success code marks a partial recall. A
        // recalling or success status clears isAllFailed. Any status other than the two success
        // codes clears isAllSuccess.
        for (RecallStatus status : mReceiverStatusList) {
            if (status.status == RecallMailResult.RECALL_STATUS_SUCCESS || status.status == RecallMailResult.RECALL_STATUS_SUCCESS2) {
                isRecallPart = true;
            }
            if (status.status == RecallMailResult.RECALL_STATUS_RECALLING || status.status == RecallMailResult.RECALL_STATUS_SUCCESS || status.status == RecallMailResult.RECALL_STATUS_SUCCESS2) {
                isAllFailed = false;
            }

            if (status.status != RecallMailResult.RECALL_STATUS_SUCCESS && status.status != RecallMailResult.RECALL_STATUS_SUCCESS2) {
                isAllSuccess = false;
            }

        }

        int resId;
        String msg;

        // The checks run in priority order: all succeeded, then some succeeded, then nothing
        // recalling or succeeded, else still in progress. For [SUCCESS, RECALLING], isRecallPart
        // wins and shows "partial". For [RECALLING, any other code], nothing succeeded, but
        // RECALLING cleared isAllFailed, so the loading icon is shown.
        if (isAllSuccess) {
            resId = R.drawable.recall_success;
            msg = "撤回成功";
        }else if(isRecallPart){
            resId = R.drawable.recall_part;
            msg = "部分撤回成功";
        }else if (isAllFailed) {
            resId = R.drawable.recall_fail;
            msg = "撤回失败";
        } else {
            resId = R.drawable.recall_loading;
            msg = "撤回中...";
        }
        msgIcon.setImageResource(resId);
        msgText.setText(msg);

        // The RecyclerView is looked up and wired only here, so an empty status list leaves it
        // without an adapter.
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new RecallStatusAdapter(mReceiverStatusList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Plays the exit animation that pairs with launch's. It is set right after super.finish so it
     * applies to this exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.tortatix.lib.base.R.anim.anim_silent, com.tortatix.lib.base.R.anim.from_top_to_bottom);
    }

    /**
     * Holds its own copy of the statuses, so the constructor needs a non-null list.
     * handleRecallStatusList ensures this by returning early on null.
     */
    class RecallStatusAdapter extends RecyclerView.Adapter<RecallStatusAdapter.VH> {
        private ArrayList<RecallStatus> mDataList;

        public RecallStatusAdapter(ArrayList<RecallStatus> list) {
            mDataList = new ArrayList<>();
            mDataList.addAll(list);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_recall_status_list_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            RecallStatus recallStatus = mDataList.get(position);
            // The display name comes from the current account's contacts. When no uid was given,
            // these are the default account's contacts.
            String remarkName = getCurrentAccount().getUserContact().getDisplayName2(recallStatus.mailAddress);
            remarkName = TextUtils.isEmpty(remarkName) ? recallStatus.mailAddress : remarkName;//为空则显示email
            holder.tvFullName.setText(remarkName);
            holder.tvEmail.setText(recallStatus.mailAddress);
            holder.tvCompleteStatus.setText(recallStatus.recallMsg);
            holder.tvCompleteStatus.setTextColor(getResources().getColor(recallStatus.textColorRes));
            // The avatar uses the receiver's name and address, tries a network icon for that
            // address, and falls back to ic_default_avatar.
            AvatarViewHelper.with(RecallStatusListActivity.this)
                    .nameAndEmail(recallStatus.receiverName, recallStatus.mailAddress)
                    .networkIconFromEmail(recallStatus.mailAddress)
                    .level(3)
                    .defaultIcon(R.drawable.ic_default_avatar).into(holder.avatarView);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * Looks up the four row views once per inflated row, so binding only sets their content.
         */
        class VH extends RecyclerView.ViewHolder {
            public AvatarView avatarView;
            public TextView tvFullName;
            public TextView tvEmail;
            public TextView tvCompleteStatus;

            public VH(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatarView);
                tvFullName = itemView.findViewById(R.id.tv_full_name);
                tvEmail = itemView.findViewById(R.id.tv_email);
                tvCompleteStatus = itemView.findViewById(R.id.tv_complete_status);
            }
        }

    }
}
