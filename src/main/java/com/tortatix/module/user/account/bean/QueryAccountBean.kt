package com.tortatix.module.user.account.bean

/**
 * One mailbox found for a phone number.
 */
class QueryAccountBean {
    var name: String? = null
}
