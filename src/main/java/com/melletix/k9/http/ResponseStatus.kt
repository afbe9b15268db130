/*
 * Holds API response status codes as strings, including the success token.
 */
package com.melletix.k9.http

object ResponseStatus {


    //请求成功
     const val SUCCESS = "S_OK"

    //未知错误
    const val UNKNOWN_ERROR = "1002"

    //服务器错误
    const val SERVER_ERROR = "1003"

    //网络问题
    const val NETWORK_ERROR = "1004"

}
