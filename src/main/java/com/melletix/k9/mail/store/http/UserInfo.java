/*
 * Account data with login, token and profile fields; getName and getEmail derive display values
 * from whichever private and public fields are filled.
 */
package com.melletix.k9.mail.store.http;

import android.text.TextUtils;

public class UserInfo {

    public String sid;
    public String uid;
    public String dynamicPwd;
    public String verifyCode;
    public String verifyCellCode;
    public String mobile;
    public boolean forceIPCheck;
    public boolean forceCookieCheck;
    public boolean returnCookie;
    public boolean returnMainURL;
    public String password;
    public String avatar;
    public String locale;
    public String accessToken;
    public String accessSecret;

    public Device device;
    public int gender;
    public String mobileEmail;
    public String signature;
    public String timestamp;
    public String nonce;
    public boolean supportDynamicPwd;
    public String authType;
    public boolean authDevice;
    private String email;
    private String fullName;
    public String webname;
    public String primaryEmail;// 当前用户主地址
    public String address;// 用户全部地址

    public String getName() {
        if (TextUtils.isEmpty(fullName)) {
            if (!TextUtils.isEmpty(email)&&email.contains("@")) {
                return email.split("@")[0];
            } else if (!TextUtils.isEmpty(mobile)) {
                return mobile;
            } else if (!TextUtils.isEmpty(mobileEmail)&&mobileEmail.contains("@")) {
                return mobileEmail.split("@")[0];
            }
        }
        // Also reached when no fallback applies, so the result may be null or empty.
        return fullName;
    }

    public  String getEmail() {
        // A null or empty email falls back to mobileEmail, which may itself be null.
        if (TextUtils.isEmpty(email)) {
            return mobileEmail;
        } else {
            return email;
        }
    }

}
