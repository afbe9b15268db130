/*
 * Maps a tag colour index to the entries of five parallel 20-entry tables: dot drawables, strip
 * backgrounds, text colour resources, circle drawables and hex colour strings. Position i in every
 * table belongs to the same tag colour, so an index found in one table can be used to read any
 * other. The reading getters turn an index outside 0..19 into the first entry. The two reverse
 * lookups turn a drawable id back into an index and return 0 when nothing matches. All state is
 * held in immutable references on the companion object, so no instance or setup call is needed.
 */
package com.tortatix.lib.base.util.msgtag

import android.content.Context
import com.tortatix.lib.base.R

class TagIconUtil {
    companion object {
        /**
         * Dot drawables; getTagColorIndexByColor searches this table and getTagCircleBg reads it.
         */
        private val tagBgBallArr = arrayOf(R.drawable.tag_color_0, R.drawable.tag_color_1, R.drawable.tag_color_2, R.drawable.tag_color_3
                , R.drawable.tag_color_4, R.drawable.tag_color_5, R.drawable.tag_color_6, R.drawable.tag_color_7
                , R.drawable.tag_color_8, R.drawable.tag_color_9, R.drawable.tag_color_10, R.drawable.tag_color_11
                , R.drawable.tag_color_12, R.drawable.tag_color_13, R.drawable.tag_color_14, R.drawable.tag_color_15
                , R.drawable.tag_color_16, R.drawable.tag_color_17, R.drawable.tag_color_18, R.drawable.tag_color_19)

        /**
         * Strip backgrounds; getTagBg reads this table and getTagBgColorIndex searches it.
         */
        private val tagBgArr = arrayOf(R.drawable.list_tag_bg_0, R.drawable.list_tag_bg_1, R.drawable.list_tag_bg_2, R.drawable.list_tag_bg_3
                , R.drawable.list_tag_bg_4, R.drawable.list_tag_bg_5, R.drawable.list_tag_bg_6, R.drawable.list_tag_bg_7
                , R.drawable.list_tag_bg_8, R.drawable.list_tag_bg_9, R.drawable.list_tag_bg_10, R.drawable.list_tag_bg_11
                , R.drawable.list_tag_bg_12, R.drawable.list_tag_bg_13, R.drawable.list_tag_bg_14, R.drawable.list_tag_bg_15
                , R.drawable.list_tag_bg_16, R.drawable.list_tag_bg_17, R.drawable.list_tag_bg_18, R.drawable.list_tag_bg_19)

        /**
         * Text colour resource ids for the strip form, read by getTagTextColor at the same index
         * as tagBgArr.
         */
        private val tagTextColorArr = arrayOf(R.color.tag_text_color_0, R.color.tag_text_color_1, R.color.tag_text_color_2, R.color.tag_text_color_3
                , R.color.tag_text_color_4, R.color.tag_text_color_5, R.color.tag_text_color_6, R.color.tag_text_color_7
                , R.color.tag_text_color_8, R.color.tag_text_color_9, R.color.tag_text_color_10, R.color.tag_text_color_11
                , R.color.tag_text_color_12, R.color.tag_text_color_13, R.color.tag_text_color_14, R.color.tag_text_color_15
                , R.color.tag_text_color_16, R.color.tag_text_color_17, R.color.tag_text_color_18, R.color.tag_text_color_19)

        /**
         * Handed out whole by getTagColorArr, so callers index it directly, without the range
         * clamping the other getters do.
         */
        private val tagColorIntArr =
            arrayOf(
                R.drawable.tag_circle_0,
                R.drawable.tag_circle_1,
                R.drawable.tag_circle_2,
                R.drawable.tag_circle_3,
                R.drawable.tag_circle_4,
                R.drawable.tag_circle_5,
                R.drawable.tag_circle_6,
                R.drawable.tag_circle_7,
                R.drawable.tag_circle_8,
                R.drawable.tag_circle_9,
                R.drawable.tag_circle_10,
                R.drawable.tag_circle_11,
                R.drawable.tag_circle_12,
                R.drawable.tag_circle_13,
                R.drawable.tag_circle_14,
                R.drawable.tag_circle_15,
                R.drawable.tag_circle_16,
                R.drawable.tag_circle_17,
                R.drawable.tag_circle_18,
                R.drawable.tag_circle_19
            )

        /**
         * Plain hex strings rather than resource ids, returned by getTagColorByIndex for callers
         * that parse colours themselves.
         */
        private val tagColorStringArr = arrayOf(
            "#87CBFF", "#B6CFF5", "#99D7E4", "#E3D7FF", "#F2B2A8", "#C2C2C2",
            "#4A85E7", "#2DA2BB", "#B99AFF", "#741E3A",
            "#FFC8AF", "#FFDDB4", "#FBE983", "#FFEAAB", "#A2DCC1",
            "#FF7537", "#FFAE45", "#FBD8DD", "#E6B0B9", "#43D692"
        )

        /**
         * 获取该颜色对应的颜色索引
         * @param color 标签圆点背景资源 id
         */
        fun getTagColorIndexByColor(color: Int): Int {
            // Linear scan in which the first match wins; for example, R.drawable.tag_color_3
            // returns 3.
            tagBgBallArr.forEachIndexed { index, it ->
                if (it == color) {
                    return index
                }
            }
            // An unmatched id, such as a strip background or circle drawable id, also yields 0,
            // which callers cannot tell apart from a real match at position 0.
            return 0 // 默认第一个
        }

        /**
         * 根据颜色索引获取图标背景色
         */
        fun getTagColorByIndex(index: Int): String {
            // For example, index 20 or -1 returns the first string instead of throwing
            // ArrayIndexOutOfBoundsException.
            if (index >= tagColorStringArr.size || index < 0) {
                return tagColorStringArr[0]
            }
            return tagColorStringArr[index]
        }

        /**
         * 获取标签圆形图标数组
         */
        fun getTagColorArr(): Array<Int> {
            // Returns the same array instance, so a caller that writes into it changes what every
            // later caller sees.
            return tagColorIntArr
        }

        /**
         * 获取标签背景---圆形图标
         * @param index 超出数组范围时显示为默认颜色
         */
        fun getTagCircleBg(context: Context, index: Int): Int {
            // Index 20 or -1 gives the same drawable as index 0.
            if (index >= tagBgBallArr.size || index < 0) return R.drawable.tag_color_0

            return tagBgBallArr[index]
        }

        /**
         * 获取标签背景---tag长条形图标
         * @param index 超出数组范围时显示为默认颜色
         */
        fun getTagBg(context: Context, index: Int): Int {
            // Same clamping as getTagCircleBg, applied to the strip table.
            if (index >= tagBgArr.size || index < 0) return R.drawable.list_tag_bg_0

            return tagBgArr[index]
        }

        /**
         * 获取标签字体色值---tag长条形图标
         * @param index 超出数组范围时显示为默认颜色
         */
        fun getTagTextColor(context: Context, index: Int): Int {
            // An out-of-range index falls back to entry 0, which keeps it paired with the fallback
            // of getTagBg.
            if (index >= tagTextColorArr.size || index < 0) return R.color.tag_text_color_0
            return tagTextColorArr[index]
        }

        /**
         * Reverse of getTagBg: only strip-background ids match, so passing a dot drawable id
         * returns 0.
         */
        fun getTagBgColorIndex(color: Int): Int {
            tagBgArr.forEachIndexed { index, it ->
                if (it == color) return index
            }

            return 0
        }
    }
}
