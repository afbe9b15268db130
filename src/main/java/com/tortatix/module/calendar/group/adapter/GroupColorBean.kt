/*
 * Holds one color choice and its selection flag. convertDrawable builds the unselected icon by
 * passing name, which the adapter also parses as a color string, to DrawableUtil.createShape.
 */
package com.tortatix.module.calendar.group.adapter

import android.graphics.drawable.GradientDrawable

import com.tortatix.lib.base.util.DrawableUtil
import com.tortatix.module.calendar.R

import java.io.Serializable

class GroupColorBean(var name: String, var system: Boolean, var color: Int, var fontColor: Int, var backgroundColor: Int) :
    Serializable {
    var isSeleted = false
    var colorDrawableRes = R.drawable.tag_circle_0
    fun convertDrawable(): GradientDrawable {
        return DrawableUtil.createShape(10,-1,1,name,"#ffffff")
    }
}
