/*
 * Reads and writes app-wide flags in WMKV; each getter returns false when its key was never
 * written.
 */
package com.tortatix.lib.base.cache;

/***
 * 描述: APP全局的存储。
 *
 */
public class AppGlobalStore {

    /**
     * 隐私政策是否已同意,true已同意,false未同意
     */
    public static boolean isPrivacyAgree() {
        return WMKV.getBoolean("key_privacy_agree", false);
    }

    /**
     * 是否显示过新手引导
     */
    public static boolean hasShowGuid() {
        return WMKV.getBoolean("key_has_guide", false);
    }

    /**
     * 设置显示过新手引导
     */
    public static void setGuid(boolean hasGuid) {
        // Writes the key that hasShowGuid reads, so passing false makes the guide count as not
        // shown again.
        WMKV.setBoolean("key_has_guide", hasGuid);
    }

}
