/*
 * Plain model of a user's profile, session and login fields, filled from responses and requests
 * through public fields. Two helpers choose a display name and an email from whichever fields are
 * filled.
 */
package com.tortatix.lib.base.model.user;

import android.text.TextUtils;

public class UserInfoBean {
    public String sid;
    public String email;
    public String fullName;
    public String mobile;
    public String mobileEmail;
    public String signature;
    public String address;
    public String avatar;
    public String nonce;
    public String accessToken;
    public String timestamp;
    public String hideMobile;
    public boolean returnMainURL;
    public boolean forceIPCheck;
    public String hideMobileEmail;
    public String locale;
    public int gender;
    public int type;
    public boolean supportDynamicPwd;
    public String uid;
    public boolean forceCookieCheck;

    public String password;
    public String accessSecret;
    public boolean returnCookie;
    public DeviceInfo device;
    public String primaryEmail;
    public String authType;
    public String webname;
    public long lastLoginTime;  //用户最近登录时间
    public String feedBackSignature;
    public String loginEmail;

    public String verifyCode;
    public String verifyCellCode;
    public String dynamicPwd;

    public boolean authDevice;

    public String getName(){
        if (TextUtils.isEmpty(fullName)){
            if (!TextUtils.isEmpty(email) && email.contains("@")){
                return email.split("@")[0];
            }else if (!TextUtils.isEmpty(mobile)){
                return mobile;
            }else if (!TextUtils.isEmpty(mobileEmail) && mobileEmail.contains("@")){
                return mobileEmail.split("@")[0];
            }
        }
        return fullName;
    }

    /**
     * Never returns null: it gives email if non-empty, else mobileEmail, else "".
     */
    public String getEmail() {
        if (TextUtils.isEmpty(email)) {
            return mobileEmail == null ? "" : mobileEmail;
        } else {
            return email;
        }
    }

    /**
     * Omits hideMobile, hideMobileEmail and feedBackSignature; device is rendered through its own
     * toString.
     */
    @Override
    public String toString() {
        return "UserInfoBean{" +
                "sid='" + sid + '\'' +
                ", email='" + email + '\'' +
                ", fullName='" + fullName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", mobileEmail='" + mobileEmail + '\'' +
                ", address='" + address + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender=" + gender +
                ", type=" + type +
                ", uid='" + uid + '\'' +
                ", password='" + password + '\'' +
                ", primaryEmail='" + primaryEmail + '\'' +
                ", webname='" + webname + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", loginEmail='" + loginEmail + '\'' +
                ", authType='" + authType + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", verifyCellCode='" + verifyCellCode + '\'' +
                ", dynamicPwd='" + dynamicPwd + '\'' +
                ", supportDynamicPwd=" + supportDynamicPwd +
                ", forceIPCheck=" + forceIPCheck +
                ", forceCookieCheck=" + forceCookieCheck +
                ", returnCookie=" + returnCookie +
                ", locale='" + locale + '\'' +
                ", returnMainURL=" + returnMainURL +
                ", accessToken='" + accessToken + '\'' +
                ", accessSecret='" + accessSecret + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                ", nonce='" + nonce + '\'' +
                ", device=" + device +
                ", authDevice=" + authDevice +
                '}';
    }
}
