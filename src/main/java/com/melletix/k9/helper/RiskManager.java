/*
 * Holds a process-wide set of string values (prob id, black box token, version, sec code and
 * ticket) in one lazily created instance, and joins three of them into a query-style string.
 * Callers store values with the put methods before calling generateRiskString; any value never set
 * comes back as null.
 */
package com.melletix.k9.helper;

import java.util.concurrent.ConcurrentHashMap;

public class RiskManager {
    public static final String HIGH_RISK_CODE = "Reject";
    public static final String MIDDLE_RISK_CODE = "Review";
    private static final String KEY_PROB_ID = "key_prob_id";
    private static final String KEY_BLACK_BOX = "key_black_box";
    private static final String KEY_VERSION = "key_version";

    private static final String KEY_SEC_CODE = "key_sec_code";
    private static final String KEY_TICKET = "key_ticket";
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RiskManager sInstance;
    /**
     * ConcurrentHashMap lets threads read and write keys without locking, but it rejects null
     * values, so putting a null throws NullPointerException.
     */
    private ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();

    private RiskManager() {
    }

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

    public void putProbValue(String value) {
        // Accessors go through getInstance() rather than this, which refers to the same single
        // object.
        getInstance().map.put(KEY_PROB_ID, value);
    }

    public String getProbValue() {
        return getInstance().map.get(KEY_PROB_ID);
    }

    public void putBlackBoxValue(String token) {
        getInstance().map.put(KEY_BLACK_BOX, token);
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

    /**
     * An unset value is concatenated as the text "null", as in eid=null&blackBox=...; the sec code
     * and ticket are not included.
     */
    public String generateRiskString() {
        return "eid=" + getProbValue() +
                "&blackBox=" + getBlackBoxValue() +
                "&platformType=android" + "&vid=" + getVersion();
    }
}
