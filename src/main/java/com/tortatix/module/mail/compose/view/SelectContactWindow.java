/*
 * Shows a full-screen popup list of contacts for the user to pick one from. The constructor
 * inflates the layout and calls initView, which wires the RecyclerView to a SelectContactAdapter
 * that shares the mData list with this window. setData refills that shared list in place and
 * refreshes the adapter. A tap on a row looks up the contact in mData by the tapped position and
 * hands it to the listener set through setOnItemClickListener.
 */
package com.tortatix.module.mail.compose.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.DeviceUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.compose.adapter.SelectContactAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectContactWindow extends PopupWindow {
    private Context context;
    private View contentView;

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter once and never reassigned, only cleared and refilled, so the adapter
     * and the click handler always read the same list.
     */
    private List<ContactBean> mData = new ArrayList<>();

    private SelectContactAdapter mSelectContactAdapter;
    private SelectContactWindow.OnItemClickListener onItemClickListener;

    public SelectContactWindow(Context context) {
        super(context);
        // Lets the popup work with the soft keyboard shown, and gives it a white background
        // drawable.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        this.context = context;
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.mail_select_contact, null);
        // The minimum size equals the display size, so the popup fills the screen even when it
        // holds few contacts.
        this.contentView.setMinimumWidth(DeviceUtil.getDisplayWidth(context));
        this.contentView.setMinimumHeight(DeviceUtil.getDisplayHeight(context));

        this.setContentView(contentView);
        initView();
    }

    private void initView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context, Color.parseColor("#f6f7f8"), DensityUtil.dip2px(context, 1.0F)));
        mSelectContactAdapter = new SelectContactAdapter(R.layout.mail_select_contact_item, mData);
        recyclerView.setAdapter(mSelectContactAdapter);

        mSelectContactAdapter.setOnItemClickListener((adapter, view, position) -> {
            // With no listener set, taps are ignored; the position indexes mData, which is the
            // adapter's own list.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(mData.get(position));
            }
        });
    }

    /**
     * Copies the given contacts into the shared list and redraws every row; data must be non-null
     * for addAll.
     */
    public void setData(List<ContactBean> data) {
        this.mData.clear();
        this.mData.addAll(data);
        this.mSelectContactAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(SelectContactWindow.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ContactBean bean);
    }
}
