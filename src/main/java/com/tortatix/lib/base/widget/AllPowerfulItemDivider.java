/*
 * A RecyclerView decoration that paints solid bars of one color and height. getItemOffsets
 * reserves room for them around the first and last adapter items. onDraw paints a bar along the
 * top edge of each attached child, plus one under the last child. The firstShow and lastShow flags
 * control the outer bars in both methods.
 */
package com.tortatix.lib.base.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 自定义分割线  RecyclerView Item Decoration
 * <p>
 * 1.自定义分割线：
 * getItemOffsets  ->  设置分割线宽高
 * onDraw ->  绘制分割线（颜色：可设置）
 */

public class AllPowerfulItemDivider extends RecyclerView.ItemDecoration {
    private int mColor;  //颜色
    private Paint mPaint;
    private int mHeight;
    private boolean firstShow = true;
    private boolean lastShow = true;

    /**
     * The outer bars default to shown because firstShow and lastShow start true.
     */
    public AllPowerfulItemDivider(int color, int height) { //color和height 需自己设置
        this.mColor = color;
        this.mHeight = height;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//去除锯齿
        mPaint.setColor(mColor); //设置颜色
    }

    public AllPowerfulItemDivider(int color, int height, boolean firstShow, boolean lastShow) { //是否绘制第一行顶部、最后一行底部分割线
        this.mColor = color;
        this.mHeight = height;
        this.firstShow = firstShow;
        this.lastShow = lastShow;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//去除锯齿
        mPaint.setColor(mColor); //设置颜色
    }

    //获得偏移（左、上、右、下）
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect. Items that are neither first nor last therefore reserve no
        // space from this method.
        super.getItemOffsets(outRect, view, parent, state);
        // This is an adapter position, and the last-item check below compares it with the total
        // item count.
        int position = parent.getChildAdapterPosition(view);// item position
        // 修改预留的画分割线的地方
        if (position == 0) {
            // Position 0 reserves mHeight above itself only when firstShow is set.
            if (firstShow) {
                outRect.set(0, mHeight, 0, 0);//左、上、右、下偏移
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
        // This check runs after the position 0 check. With a single item it overrides that result,
        // so the top offset becomes mHeight even if firstShow is false.
        if (position == state.getItemCount() - 1) {
            // With mHeight 2, the last item gets 2 px above and 2 px below. With lastShow false it
            // gets 2 px above only.
            if (lastShow) {
                outRect.set(0, mHeight, 0, mHeight);//左、上、右、下偏移
            } else {
                outRect.set(0, mHeight, 0, 0);//左、上、右、下偏移
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();  //总数
        int childLeft = parent.getPaddingLeft();
        int childRight = parent.getWidth() - parent.getPaddingRight();

        // Here i is an index among currently attached children, not an adapter position. After
        // scrolling, child 0 may be any item.
        for (int i = 0; i < childCount; i++) {
            if (i == 0 || i == parent.getChildCount() - 1) { //如果当前第一个 或者最后一个
                if (i == 0) {
                    // This skips the whole iteration. With only one child and firstShow false,
                    // that child gets no bar at all.
                    if (!firstShow) continue;
                    View childView = parent.getChildAt(i);   //获得每一个item
                    int childTop = childView.getTop();// 获取每一个item上部

                    int childBottom = childView.getTop() + mHeight; // 获取每一个item底部
                    c.drawRect(childLeft, childTop, childRight, childBottom, mPaint);//ondraw时就把矩形画了出来
                }

                // For a single child this runs after the first-child bar, so with lastShow its top
                // bar is drawn twice.
                if (i == parent.getChildCount() - 1) {//最后一个item额外绘制底部分割线
                    if (lastShow) {
                        View childView = parent.getChildAt(i);   //获得每一个item
                        float childTop = childView.getTop();// 获取每一个item上部

                        // For a child spanning top 100 to bottom 150 with mHeight 2, this bar
                        // covers 100 to 102.
                        float childBottom = childView.getTop() + mHeight; // 获取每一个item底部

                        float childLeft_float = childLeft;// 获取每一个item左部
                        float childRight_float = childRight;// 获取每一个item右部

                        c.drawRect(childLeft_float, childTop, childRight_float, childBottom, mPaint);//ondraw时就把矩形画了出来

                        float childBottomCoord = childView.getBottom();// 获取每一个item底部
                        // For the same child, the bottom bar covers 150 to 152. That lies in the
                        // space reserved below by getItemOffsets.
                        float ChildTopCoord = childView.getBottom() + mHeight; // 底部分割线的下边缘
                        c.drawRect(childLeft_float, childBottomCoord, childRight_float, ChildTopCoord, mPaint);//ondraw时就把矩形画了出来
                    } else {
                        View childView = parent.getChildAt(i);   //获得每一个item
                        int childTop = childView.getTop();// 获取每一个item上部

                        int childBottom = childView.getTop() + mHeight; // 获取每一个item底部
                        c.drawRect(childLeft, childTop, childRight, childBottom, mPaint);//ondraw时就把矩形画了出来
                    }
                }
                // This prevents the generic draw below from adding another top bar for the first
                // or last child.
                continue;
            }

            View childView = parent.getChildAt(i);   //获得每一个item
            int childTop = childView.getTop();// 获取每一个item上部

            int childBottom = childView.getTop() + mHeight; // 获取每一个item底部
            // Middle children get a bar from their top edge down by mHeight.
            c.drawRect(childLeft, childTop, childRight, childBottom, mPaint);//ondraw时就把矩形画了出来
        }
    }
}
