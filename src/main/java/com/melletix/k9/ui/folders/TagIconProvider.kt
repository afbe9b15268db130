/*
 * Maps a tag index to its colour-ball drawable, background drawable or text colour, each read from
 * its own resource array. Any index outside the array falls back to entry 0, so with a three-entry
 * array an index of 5 or -1 gives the first entry.
 */
package com.melletix.k9.ui.folders

import android.content.res.Resources

import com.melletix.k9.ui.R

/**
 * 获取邮件标签
 */
class TagIconProvider(private val resources: Resources) {

    /**
     * 获取圆圈颜色
     */
    fun getTagIcon(index: Int): Int {
        // The typed array is obtained on each call and recycled in the also block after the value
        // is read, so no array is held between calls. The second argument is used only when the
        // chosen entry holds no resource.
        val length = resources.obtainTypedArray(R.array.tag_color_ball)
        return if (index < length.length() && index >= 0) {
            length.getResourceId(index, R.drawable.tag_color_0)
        } else {
            length.getResourceId(0, R.drawable.tag_color_0)
        }.also { length.recycle() }
    }

    /**
     * 标签背景
     */
    fun getTagBg(index: Int): Int {
        val length = resources.obtainTypedArray(R.array.list_tag_bg)
        return if (index < length.length() && index >= 0) {
            length.getResourceId(index, R.drawable.list_tag_bg_0)
        } else {
            length.getResourceId(0, R.drawable.list_tag_bg_0)
        }.also { length.recycle() }
    }

    fun getTagTextColor(index: Int): Int {
        val length = resources.obtainTypedArray(R.array.tag_text_color)
        return if (index < length.length() && index >= 0) {
            length.getColor(index, resources.getColor(R.color.tag_text_color_0))
        } else {
            length.getColor(0, resources.getColor(R.color.tag_text_color_0))
        }.also { length.recycle() }
    }
}
