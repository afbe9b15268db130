package com.tortatix.lib.base.enums;

/**
 * function: 加入团队申请的审批状态，code 为服务端的状态值
 */
public enum EnAskJoinType {
    InApproval(0),// 审批中
    Approved(1),// 已通过
    Disapproved(2);// 已拒绝

    private int code;

    EnAskJoinType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
