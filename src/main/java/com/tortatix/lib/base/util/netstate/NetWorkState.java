package com.tortatix.lib.base.util.netstate;

/**
 * 网络状态枚举类
 */

public enum NetWorkState {

    /*wifi网络*/
    WIFI,
    /*移动网络*/
    GPRS,
    /*没有网络*/
    NONE


}
