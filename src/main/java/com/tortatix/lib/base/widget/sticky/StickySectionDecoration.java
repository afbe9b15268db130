/*
 * Draws sticky section headers over a RecyclerView from group names that a StickySelectionCallback
 * supplies. getItemOffsets reserves a gap of topGap pixels above each item the callback marks as
 * first in its group. onDrawOver then paints a white band holding the group name into that gap.
 * The band of the group at the top stays pinned to the top edge until the next group's first item
 * pushes it up. A null group name means no header is drawn.
 */
package com.tortatix.lib.base.widget.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.util.SizeUtil;

public class StickySectionDecoration extends RecyclerView.ItemDecoration{

	/**
	 * Header band height in pixels (24dp), used both as the reserved top offset and as the lowest
	 * y the pinned band's bottom edge may sit at.
	 */
	private int topGap;
	private Paint paint;
	private TextPaint textPaint;
	private Paint.FontMetrics fontMetrics;
	private StickySelectionCallback mCallback;

	public StickySectionDecoration(Context context, StickySelectionCallback callback){
		mCallback = callback;
		paint = new Paint();
		paint.setColor(Color.WHITE);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(SizeUtil.sp2px(context, 14f));
		textPaint.setColor(Color.parseColor("#767A7F"));
		textPaint.getFontMetrics(fontMetrics);
		textPaint.setTextAlign(Paint.Align.LEFT);

		fontMetrics = new Paint.FontMetrics();
		topGap = SizeUtil.dip2px(context, 24f);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int pos = parent.getChildAdapterPosition(view);
		// Only a group's first item is pushed down, so the band drawn above it covers no item
		// content.
		if (mCallback.isFirstViewInGroup(pos)) {
			outRect.top = topGap;
		} else {
			outRect.top = 0;
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		onDrawOver1(c, parent, state);
	}

	private void onDrawOver1(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		// Adapter item count, used only to keep the position + 1 lookup in range.
		int size = state.getItemCount();
		int childCount = parent.getChildCount();

		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		String prevGroupName = null;
		View child;
		// Walks the attached children top to bottom; only the first visible child of each run of
		// equal names draws a band.
		for (int i = 0; i < childCount; i++) {
			child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			String groupName = mCallback.getGroupName(position);
			// A null name draws nothing but still resets prevGroupName, so a named item after it
			// starts a new header.
			if (groupName == null || groupName.equals(prevGroupName)) {
				prevGroupName = groupName;
				continue;
			}
			prevGroupName = groupName;
			groupName = mCallback.getGroupName(position);

			if (groupName != null) {
				int viewBottom = child.getBottom();
				// With topGap 72, a child scrolled to top -40 still gets its band from 0 to 72
				// (pinned), while a child at top 300 gets it in its reserved gap, 228 to 300.
				float textY = Math.max(topGap, child.getTop());
				if (position + 1 < size) {//防止( child.getBottom() < textY )的情况
					String nextGroupName = mCallback.getGroupName(position + 1);
					//下一个和当前不一样移动当前
					if (nextGroupName != null && !nextGroupName.equals(groupName) && viewBottom < textY) {
						// For example, a bottom of 50 gives a band from -22 to 50, so the next
						// group's header pushes this one off screen.
						textY = viewBottom;
					}
				}
				c.drawRect(left, textY - topGap, right, textY, paint);

				// Text starts 16dp inside the left padding, with its baseline 16px above the
				// band's bottom.
				c.drawText(groupName, left + SizeUtil.dip2px(parent.getContext(), 16), textY - 16f, textPaint);
			}
		}
	}


	/**
	 * getGroupName and isFirstViewInGroup need to agree on where groups start, since one decides
	 * the drawn band and the other the reserved gap.
	 */
	public interface StickySelectionCallback {

		/**
		 * 获取Item对应的组名称
		 *
		 * @param position 　item的position
		 * @return 组名(为null时，不绘制)
		 */
		String getGroupName(int position);

		//判断是否是一组中的第一个
		boolean isFirstViewInGroup(int Position);
	
		//判断是否是一组中的最后一个
		boolean isLastViewInGroup(int Position);
	}
}
