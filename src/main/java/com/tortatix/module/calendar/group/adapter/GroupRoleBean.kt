/*
 * Serializable role option holding a role code, name, summary and selection flag.
 */
package com.tortatix.module.calendar.group.adapter

import java.io.Serializable

class GroupRoleBean(role:Int,name:String,summary:String,isSelected:Boolean): Serializable {
    var role=role;
    var name=name
    var summary=summary
    var isSeleted =isSelected
}
