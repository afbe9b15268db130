/*
 * Result codes given to push callbacks: open failures from 100 to 300, 1023 for missing game
 * report data, platform failure 0 and success 1, network error -1, and a string marker for a
 * failed token signature check. PushImpl sends PLATFORM_FAILED when no token is stored.
 */
package com.tortatix.push;

public class ResponseCode implements Proguard{

    /**
     * 打开Push服务失败，初始化需要的参数不正确
     */
    public static final int PUSH_OPEN_FAIL_ILLEGAL_PARAM = 100;

    /**
     * 打开Push服务失败，appid不存在语法不正确
     */
    public static final int PUSH_OPEN_FAIL_APPID_INVALID = 200;

    /**
     * 打开Push服务失败，包名不存在或者校验不通过
     */
    public static final int PUSH_OPEN_FAIL_BUNDLE_ID_INVALID = 201;

    /**
     * 打开Push服务失败，签名不存在或者校验不通过
     */
    public static final int PUSH_OPEN_FAIL_SIGN_INVALID = 300;

    /**
     * 游戏上报信息不存在
     */
    public static final int PUSH_CONFIG_INFO_NOT_EXISTS = 1023;


    /**
     * 平台返回结果-失败
     */
    public static final int PLATFORM_FAILED = 0;

    /**
     * 平台返回结果-成功
     */
    public static final int PLATFORM_SUCCESS = 1;

    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = -1;

    /**
     * token验签失败
     */
    public static final String INVALID_TOKEN_SIGN = "tokenError";

}
