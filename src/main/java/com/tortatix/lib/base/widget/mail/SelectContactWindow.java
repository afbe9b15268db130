/*
 * Shows a full-width popup listing contacts and reports the tapped contact to a single listener.
 * The constructor inflates the layout and wires the RecyclerView once. After that, setData swaps
 * the contents of the one list the adapter was built on, so row positions and list indexes stay
 * aligned.
 */
package com.tortatix.lib.base.widget.mail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.DeviceUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectContactWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private RecyclerView recyclerView;
    private SelectContactAdapter mSelectContactAdapter;
    private List<ContactBean> mData = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public SelectContactWindow(Context context) {
        super(context);
        // Keeps the soft keyboard usable while the popup is showing, so the field the user is
        // typing in can stay active.
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        this.context = context;
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.base_select_contact, null);
        // Minimum size is the full display, so the popup's content covers the screen even with few
        // rows.
        contentView.setMinimumWidth(DeviceUtil.getDisplayWidth(context));
        contentView.setMinimumHeight(DeviceUtil.getDisplayHeight(context));
        this.setContentView(contentView);
        initView();
    }

    private void initView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context, Color.parseColor("#f6f7f8"), DensityUtil.dip2px(context,1)));
        // The adapter gets mData itself, not a copy, which is why setData must mutate this list in
        // place rather than replace the field.
        mSelectContactAdapter = new SelectContactAdapter(R.layout.base_select_contact_item, mData);
        recyclerView.setAdapter(mSelectContactAdapter);
        mSelectContactAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (onItemClickListener != null) {
                // The tapped position indexes straight into mData, which holds because the adapter
                // renders that same list.
                onItemClickListener.onItemClick(mData.get(position));
            }
        });
    }

    /**
     * Replaces the contents in place and redraws; a null argument throws from addAll after the
     * list has already been cleared.
     */
    public void setData(List<ContactBean> data) {
        mData.clear();
        mData.addAll(data);
        mSelectContactAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(ContactBean contactBean);
    }

}
