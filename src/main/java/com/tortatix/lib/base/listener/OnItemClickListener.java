/*
 * Callback for a clicked item: it receives the view, its position and its data.
 */
package com.tortatix.lib.base.listener;

import android.view.View;

/**
 * @Description:项目条目的点击事件
 */

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T itemData);
}
