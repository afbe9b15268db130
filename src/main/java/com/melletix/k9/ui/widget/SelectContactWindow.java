/*
 * Shows a popup with a vertical list of contacts and reports the tapped contact to a listener. The
 * constructor inflates the layout, gives the content at least the size of the display, and wires
 * up the list. The adapter shares the mData list, so setData refills that same list in place and
 * notifies the adapter. A tap goes from the adapter's click callback, through its position into
 * mData, and on to whatever listener setOnItemClickListener stored.
 */
package com.melletix.k9.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melletix.k9.activity.DeviceUtils;
import com.melletix.k9.mail.store.http.ContactBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.adapter.SelectContactAdapter;
import com.melletix.k9.ui.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectContactWindow extends PopupWindow {

    private RecyclerView recyclerView;
    private Context context;
    private View contentView;


    /**
     * This instance is handed to the adapter, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<ContactBean> mData = new ArrayList<>();
    private SelectContactAdapter mSelectContactAdapter;

    public SelectContactWindow(final Context context) {
        super(context);
        // Lets the popup work alongside the soft keyboard when one is needed.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.md_white_1000)));
        this.context = context;
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_select_contact, null);
        contentView.setMinimumWidth(DeviceUtils.getDisplayWidth(context));
        contentView.setMinimumHeight(DeviceUtils.getDisplayHeight(context));
        this.setContentView(contentView);
        initView();
    }

    private void initView() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // Draws a divider one density-independent unit high between rows.
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(context, Color.parseColor("#f6f7f8"), DensityUtil.dip2px(context, 1)));
        mSelectContactAdapter = new SelectContactAdapter(R.layout.item_select_contact, mData);
        recyclerView.setAdapter(mSelectContactAdapter);
        // The listener is read at click time, so it may be set after construction; while it is
        // null, taps do nothing.
        mSelectContactAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(mData.get(position));
            }
        });
    }

    private OnItemClickListener onItemClickListener;


    /**
     * Copies the given contents into the shared list; passing null makes addAll throw.
     */
    public void setData(List<ContactBean> data) {
        mData.clear();
        mData.addAll(data);
        mSelectContactAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ContactBean contactBean);
    }
}
