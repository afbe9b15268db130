/*
 * Holds the fixed base URL for the mail API.
 */
package com.tortatix.lib.base.http

object APIConfig {
    const val API_BASE_URL = "https://mail.example/"
}
