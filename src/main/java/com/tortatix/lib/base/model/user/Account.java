/*
 * Holds the state of one mail account as a serializable model. It carries the login flags, the
 * user profile and session id, the bound team, and push and preference fields. It also holds
 * contact, calendar, future-content and advertisement objects, each created lazily. setUserInfo is
 * what puts the account online: it copies the profile's sid into a session, creating the session
 * if needed, and sets the online flag. quit clears the team, the session and both flags but keeps
 * the profile. isOnline needs the flag, a session sid and a user uid all present. getDomain
 * derives a mail domain from the stored email's suffix.
 */
package com.tortatix.lib.base.model.user;

import android.text.TextUtils;
import android.util.Log;

import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.model.team.TeamInfoResult;

import java.io.Serializable;

public class Account implements Serializable {
    // 1.是否为登录账号
    // 2.是否在线
    // 3.用户信息
    // 4.绑定的团队
    // 5.联系人
    // 6.审核账号的标识
    // 7.广告数据

    /**
     * 当前登录的账号
     */
    private boolean isDefault = false;
    /**
     * 在线状态
     * true在线、false表示掉线
     */
    private boolean isOnline = false;

    /**
     * 登录前账号
     */
    private boolean isPreLogin = false;

    /**
     * 自己的信息
     */
    private UserInfoBean userInfo;

    /**
     * 登录对象
     */
    public UserSession userSession;
    /**
     * 绑定的团队信息
     */
    public TeamInfoResult.TeamBean teamInfo;
    /**
     * 联系人
     */
    private UserContact contact;

    /**
     * 用户日历
     */
    private UserCalendar calendar;

    /**
     * 推送通道注册Token
     */
    public String pushToken;

    /**
     * 用户选择皮肤ID
     */
    public int skinID;

    public int isAddo;

    /**
     * 默认值为3
     */
    public int isReplyf = 3;

    /**
     * 用户设置项
     */
    public String accountSettings = "";

    private FutureContentInfo futureContentInfo;

    private AdvertisementResult.Advertisement advertisement;

    public boolean isDefaultAccount() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * info must not be null, since info.sid is read without a check; the session's sid is
     * overwritten each call.
     */
    public void setUserInfo(UserInfoBean info) {
        this.userInfo = info;
        if (userSession == null) {
            userSession = new UserSession();
        }
        userSession.sid = info.sid;
        isOnline = true;
        // Logs at error level on every call, including the uid.
        Log.e("Account", "UserId=" + info.uid + ",isOnline=" + isOnline);
    }

    /**
     * A flag set by setOnline alone is not enough: after quit, userSession is null, so this
     * returns false even if setOnline(true) is called later.
     */
    public boolean isOnline() {
        return isOnline && userSession != null
                && !TextUtils.isEmpty(userSession.sid)
                && userInfo != null
                && !TextUtils.isEmpty(userInfo.uid);
    }

    public void setOnline(boolean online) {
        this.isOnline = online;
    }

    public void setPreLogin(boolean preLogin) {
        this.isPreLogin = preLogin;
    }

    public boolean isPreLogin() {
        return isPreLogin;
    }

    public UserInfoBean getUserInfo() {
        // Never returns null, but the fallback bean is not stored, so changes made to it are lost.
        return userInfo != null ? userInfo : new UserInfoBean();
    }

    /**
     * 已经绑定了团队
     */
    public boolean isTeamAvailable() {
        // A team whose teamId is 0 counts as not bound.
        return teamInfo != null && teamInfo.teamId != 0;
    }


    /**
     * The profile, contact, calendar, push token and settings survive this call; only the team,
     * session and the two flags are reset.
     */
    public void quit() {
        teamInfo = null;
        isOnline = false;
        isDefault = false;
        userSession = null;
    }

    public void setTeamInfo(TeamInfoResult.TeamBean teamInfo) {
        this.teamInfo = teamInfo;
    }

    public TeamInfoResult.TeamBean getTeamInfo() {
        return teamInfo;
    }

    /**
     * The object is created once and kept, so every later call returns the same instance and never
     * null.
     */
    public UserContact getUserContact() {
        if (contact == null) {
            contact = new UserContact();
        }
        return contact;
    }

    public UserCalendar getUserCalendar() {
        if (calendar == null) {
            calendar = new UserCalendar();
        }
        return calendar;
    }

    public FutureContentInfo getFutureContentInfo() {
        if (futureContentInfo == null) {
            futureContentInfo = new FutureContentInfo();
        }
        return futureContentInfo;
    }

    public AdvertisementResult.Advertisement getAdvertisement() {
        if (advertisement == null) {
            advertisement = new AdvertisementResult.Advertisement();
        }
        return advertisement;
    }

    public void setAdvertisement(AdvertisementResult.Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    /**
     * Suffixes are checked in order with endsWith, so a subdomain also matches: an address ending
     * in "b.111.com" yields "111.com".
     */
    public String getDomain() {
        String domain = "yxd.tortatix.net";
        if (userInfo != null && !TextUtils.isEmpty(userInfo.email)) {
            if (userInfo.email.endsWith("88.com")) {
                domain = "88.com";
            } else if (userInfo.email.endsWith("111.com")) {
                domain = "111.com";
            } else if (userInfo.email.endsWith("email.cn")) {
                domain = "email.cn";
            } else if (userInfo.email.endsWith("yxd.tortatix.net")) {
                domain = "yxd.tortatix.net";
            } else if (userInfo.email.endsWith("111.88dev.cn")) {
                domain = "111.88dev.cn";
            } else if (userInfo.email.endsWith("email.88dev.cn")) {
                domain = "email.88dev.cn";
            } else {
                // An email with no matching suffix, like one with no email, falls back to the
                // first suffix's domain outside the dev environment and keeps the initial default
                // inside it.
                domain = !EnvConfig.isDevEnv() ? "88.com" : domain;
            }
        } else {
            domain = !EnvConfig.isDevEnv() ? "88.com" : domain;
        }
        return domain;
    }

    @Override
    public String toString() {
        // isPreLogin, calendar and advertisement are left out of this text.
        return "Account{" +
                "isDefault=" + isDefault +
                ", isOnline=" + isOnline +
                ", userInfo=" + userInfo +
                ", userSession=" + userSession +
                ", teamInfo=" + teamInfo +
                ", contact=" + contact +
                ", pushToken='" + pushToken + '\'' +
                ", skinID=" + skinID +
                ", isAddo=" + isAddo +
                ", isReplyf=" + isReplyf +
                ", accountSettings='" + accountSettings + '\'' +
                ", futureContentInfo=" + futureContentInfo +
                '}';
    }
}
