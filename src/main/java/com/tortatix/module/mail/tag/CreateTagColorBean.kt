/*
 * Holds one palette swatch: its drawable resource and whether it is chosen.
 */
package com.tortatix.module.mail.tag

import com.tortatix.module.mail.R
import java.io.Serializable

class CreateTagColorBean : Serializable{

    var colorDrawableRes = R.drawable.tag_circle_0
    var isSeleted = false
}
