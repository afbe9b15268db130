/*
 * Groupie list row that shows an account's description and email address in the account_list_item
 * layout, setting both text views each time the row is bound.
 */
package com.melletix.k9.ui.settings

import android.widget.TextView

import com.melletix.k9.Account
import com.melletix.k9.ui.R
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class AccountItem(val account: Account) : Item() {
    override fun getLayout() = R.layout.account_list_item
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.containerView.findViewById<TextView>(R.id.name).text = account.description
        viewHolder.containerView.findViewById<TextView>(R.id.email).text = account.email
    }
}
