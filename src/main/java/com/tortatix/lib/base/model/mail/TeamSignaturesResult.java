/*
 * Wraps one team signature under var: its id, disable flag, team id, and the signature as plain
 * text and as HTML.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class TeamSignaturesResult extends BaseResult {
    public TeamSignature var;

    public class TeamSignature {
        public int id;                  // signid
        public int isDisable;           // 是否禁用
        public int teamId;              // 团队id
        public String signContent;      // 签名内容
        public String signHtml;
    }
}
