/*
 * Keeps one process-wide instance that stores a few string values (prob, black-box, version,
 * security code, ticket and transaction id) in a single concurrent map, with a put and a get
 * method for each. init seeds the version from the app's version name, and generateRiskString
 * turns that version into a query-style string. Every caller shares the same map, so a value put
 * on one thread can be read from any other.
 */
package com.tortatix.lib.base.safe;

import android.content.Context;

import com.tortatix.lib.base.util.AppUtil;

import java.util.concurrent.ConcurrentHashMap;

public class RiskManager {

    /**
     * 风险检测服务地址
     */
    public static final String PROBE_HOST_URL = "https://rc-fp.sec.company.example:8089";

    /**
     * 黑匣子服务器地址
     */
    public static final String BLACK_BOX_URL = "https://rc-fp.sec.company.example:8088/android3/profile.json";

    public static final String HIGH_RISK_CODE = "Reject";

    public static final String MIDDLE_RISK_CODE = "Review";

    /**
     * Backing store for every put/get pair. ConcurrentHashMap rejects null values, so passing null
     * to any put method throws NullPointerException, and a get called before its put returns null.
     */
    private ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();

    private volatile static RiskManager sInstance = null;

    private static final String KEY_PROB_ID = "key_prob_id";
    private static final String KEY_BLACK_BOX = "key_black_box";
    private static final String KEY_VERSION = "key_version";
    private static final String KEY_SEC_CODE = "key_sec_code";
    private static final String KEY_TICKET = "key_ticket";
    private static final String KEY_TRANS_ID = "key_trans_id";

    private RiskManager() {}

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static RiskManager getInstance() {
        if (sInstance == null) {
            synchronized (RiskManager.class) {
                if (sInstance == null) {
                    sInstance = new RiskManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context appContext) {
        putVersion(AppUtil.getAppVersionName(appContext));
    }

    public void putProbValue(String probValue) {
        // Goes through getInstance() rather than this, which reaches the same map because the
        // private constructor is called only from getInstance.
        getInstance().map.put(KEY_PROB_ID, probValue);
    }

    public String getProbValue() {
        return getInstance().map.get(KEY_PROB_ID);
    }

    public void putBlackBoxValue(String boxValue) {
        getInstance().map.put(KEY_BLACK_BOX, boxValue);
    }

    public String getBlackBoxValue() {
        return getInstance().map.get(KEY_BLACK_BOX);
    }

    public String getVersion() {
        return getInstance().map.get(KEY_VERSION);
    }

    public void putVersion(String version) {
        getInstance().map.put(KEY_VERSION, version);
    }

    public void putSecCode(String secCode) {
        getInstance().map.put(KEY_SEC_CODE, secCode);
    }

    public String getSecCode() {
        return getInstance().map.get(KEY_SEC_CODE);
    }

    public void putTicket(String ticket) {
        getInstance().map.put(KEY_TICKET, ticket);
    }

    public String getTicket() {
        return getInstance().map.get(KEY_TICKET);
    }

    public void putTransId(String transId) {
        getInstance().map.put(KEY_TRANS_ID, transId);
    }

    public String getTransId() {
        return getInstance().map.get(KEY_TRANS_ID);
    }

    /**
     * Example: after init with version name 2.1 the result is
     * eid=&blackBox=&platformType=android&vid=2.1. Without init, getVersion returns null and the
     * concatenation writes vid=null.
     */
    public String generateRiskString() {
        return "eid=" + "" + "&" +
                "blackBox=" + "" + "&" +
                "platformType=" + "android" + "&" +
                "vid=" + getVersion();
    }

}
