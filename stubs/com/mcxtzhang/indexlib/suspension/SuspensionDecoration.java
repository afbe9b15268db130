// Stand-in for SuspensionIndexBar (not served by the registry): only the members this app calls.
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * Draws a title bar with the item's tag above the first item of each tag group, and keeps the
 * title of the group at the top of the list pinned there. The first headerViewCount adapter
 * positions are header rows, not data.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int titleHeight;
    private final int padding;
    private List<? extends BaseIndexPinyinBean> datas;
    private int headerViewCount;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (30 * density);
        padding = (int) (16 * density);
        background.setColor(Color.parseColor("#FFF2F2F2"));
        text.setColor(Color.parseColor("#FF999999"));
        text.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public SuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    private BaseIndexPinyinBean itemAt(int adapterPosition) {
        int index = adapterPosition - headerViewCount;
        return datas == null || index < 0 || index >= datas.size() ? null : datas.get(index);
    }

    private boolean startsGroup(int adapterPosition) {
        BaseIndexPinyinBean item = itemAt(adapterPosition);
        if (item == null || !item.isShowSuspension() || item.getSuspensionTag() == null) {
            return false;
        }
        BaseIndexPinyinBean previous = itemAt(adapterPosition - 1);
        return previous == null || !item.getSuspensionTag().equals(previous.getSuspensionTag());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (startsGroup(parent.getChildAdapterPosition(view))) {
            outRect.set(0, titleHeight, 0, 0);
        }
    }

    private void drawTitle(Canvas c, RecyclerView parent, int bottom, String tag) {
        c.drawRect(parent.getPaddingLeft(), bottom - titleHeight, parent.getWidth() - parent.getPaddingRight(), bottom,
                background);
        Paint.FontMetrics fm = text.getFontMetrics();
        c.drawText(tag, parent.getPaddingLeft() + padding, bottom - titleHeight / 2f - (fm.ascent + fm.descent) / 2, text);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsGroup(position)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                drawTitle(c, parent, child.getTop() - lp.topMargin, itemAt(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        BaseIndexPinyinBean item = itemAt(parent.getChildAdapterPosition(first));
        if (item == null || !item.isShowSuspension() || item.getSuspensionTag() == null) {
            return;
        }
        int bottom = parent.getPaddingTop() + titleHeight;
        // The next group's title pushes the pinned one up as it arrives.
        if (startsGroup(parent.getChildAdapterPosition(first) + 1) && first.getBottom() < bottom) {
            bottom = first.getBottom();
        }
        drawTitle(c, parent, bottom, item.getSuspensionTag());
    }
}
