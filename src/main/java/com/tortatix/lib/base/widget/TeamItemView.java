/*
 * A card showing the current account's team and its verification state, which reports the team's
 * id, role and auth status when clicked. setIdNameRoleStatus stores the given values and then
 * calls refreshUI. When the default account and its team info exist, refreshUI replaces those
 * values with the team info from AccountStore; otherwise it returns and leaves the views
 * untouched. The click listener reads the same fields, so it reports whichever values were stored
 * last.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;

public class TeamItemView extends FrameLayout {

    private TextView tvTeamName;
    private LinearLayout llContainer;
    private ImageView ivAuthIcon;
    private TextView tvAuthResult;
    private TextView tvStartAuth;
    private OnTeamItemClickListener onTeamItemClickListener;

    private int teamId;
    /**
     * Stays -1 until a value is stored, so a click before any update reports role -1.
     */
    private int role = -1;
    private String teamName;
    private int authStatus;

    public TeamItemView(Context context) {
        this(context, null);
    }

    public TeamItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_team_item_container, this);
        tvTeamName = findViewById(R.id.tvTeamName);
        llContainer = findViewById(R.id.llContainer);
        ivAuthIcon = findViewById(R.id.ivAuthIcon);
        tvAuthResult = findViewById(R.id.tvAuthResult);
        tvStartAuth = findViewById(R.id.tvStartAuth);
        initListener();
    }

    private void initListener() {
        // The whole card is the click target. The fields are read at click time, not when the
        // listener is set.
        setOnClickListener(view -> {
            if (onTeamItemClickListener != null) {
                onTeamItemClickListener.onTeamItemClick(teamId, role, authStatus);
            }
        });
    }

    public void setOnTeamItemClickListener(OnTeamItemClickListener onTeamItemClickListener) {
        this.onTeamItemClickListener = onTeamItemClickListener;
    }

    /**
     * Both null checks come before any field writes, so a missing account or team keeps the values
     * from setIdNameRoleStatus and leaves the views showing their earlier state.
     */
    private void refreshUI() {
        if (AccountStore.getDefaultAccount() == null) {
            return;
        }
        if (AccountStore.getDefaultAccount().getTeamInfo() == null) {
            return;
        }
        teamId = AccountStore.getDefaultAccount().getTeamInfo().teamId;
        role = AccountStore.getDefaultAccount().getTeamInfo().role;
        teamName = AccountStore.getDefaultAccount().getTeamInfo().teamName;
        authStatus = AccountStore.getDefaultAccount().getTeamInfo().authStatus;
        int teamStatus = AccountStore.getDefaultAccount().getTeamInfo().status;

        // 没有团队时显示开启协作入口
        if (teamId == 0) {
            // A team id of 0 hides the status block and returns before the team name and auth
            // status are applied.
            llContainer.setVisibility(GONE);
            tvStartAuth.setVisibility(VISIBLE);
            tvTeamName.setText("还没有团队?");
            tvStartAuth.setText("开启协作");
            return;
        }
        llContainer.setVisibility(VISIBLE);
        tvStartAuth.setVisibility(GONE);
        tvTeamName.setText(teamName);
        ivAuthIcon.setVisibility(VISIBLE);
        // Example: authStatus 3 shows the in-review text, color and icon. Values 1 and 4 share the
        // same color, icon and background and differ only in text. Any other value leaves the
        // label, icon and background from the previous call.
        switch (authStatus) {
            case 1:
                tvAuthResult.setText("未认证");
                tvAuthResult.setTextColor(ContextCompat.getColor(getContext(), R.color.label_no_auth));
                ivAuthIcon.setImageResource(R.drawable.ic_my_team_not_auth);
                llContainer.setBackgroundResource(R.drawable.shape_auth_not_verify_color);
                break;
            case 2:
                tvAuthResult.setText("已认证");
                tvAuthResult.setTextColor(ContextCompat.getColor(getContext(), R.color.label_is_pass));
                ivAuthIcon.setImageResource(R.drawable.ic_my_team_verified);
                llContainer.setBackgroundResource(R.drawable.shape_auth_verify_pass_color);
                break;
            case 3:
                tvAuthResult.setText("审核中");
                tvAuthResult.setTextColor(ContextCompat.getColor(getContext(), R.color.label_is_verify));
                ivAuthIcon.setImageResource(R.drawable.ic_my_team_is_verify);
                llContainer.setBackgroundResource(R.drawable.shape_auth_verify_color);
                break;
            case 4:
                tvAuthResult.setText("认证失败");
                tvAuthResult.setTextColor(ContextCompat.getColor(getContext(), R.color.label_no_auth));
                ivAuthIcon.setImageResource(R.drawable.ic_my_team_not_auth);
                llContainer.setBackgroundResource(R.drawable.shape_auth_not_verify_color);
                break;
            default:
                break;
        }
    }

    /**
     * The values passed in act only as a fallback, because refreshUI overwrites all four whenever
     * the account has team info.
     */
    public void setIdNameRoleStatus(int teamId, String teamName, int role, int authStatus) {
        this.teamId = teamId;
        this.teamName = teamName;
        this.role = role;
        this.authStatus = authStatus;
        refreshUI();
    }

    public interface OnTeamItemClickListener {
        void onTeamItemClick(int teamId, int role, int authStatus);
    }
}
