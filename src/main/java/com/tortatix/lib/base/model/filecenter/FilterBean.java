/*
 * Filter for attachment listings, by attachment category and type or by the address of a
 * correspondent.
 */
package com.tortatix.lib.base.model.filecenter;

import java.io.Serializable;

public class FilterBean implements Serializable {

    public String attn;//附件类型
    public String attType;//附件能力
    public String chatWithAddress;

    public FilterBean() {
    }

    /**
     * @param chatWithAddress 邮件地址
     */
    public FilterBean(String chatWithAddress) {
        this.chatWithAddress = chatWithAddress;
    }

    /**
     * The type comes first here, the reverse of the field order, so swapping the arguments
     * silently swaps the filters.
     */
    public FilterBean(String attType, String attn) {
        this.attType = attType;
        this.attn = attn;
    }
}
