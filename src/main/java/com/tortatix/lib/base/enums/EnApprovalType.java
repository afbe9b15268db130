/*
 * Approval request kinds, each with a numeric id and a lowercase code. Lookups by either value
 * scan the constants in order and fall back to ASK_TO_LEAVE when nothing matches.
 */
package com.tortatix.lib.base.enums;

/**
 * function: 审核类型
 */
public enum EnApprovalType {
    /**
     * Lookups return UNKNOWN only for id -1 or the code "unknown"; any other miss gives
     * ASK_TO_LEAVE.
     */
    UNKNOWN(-1,"unknown"),
    /**
     * Each id is one less than ordinal(): ASK_TO_LEAVE has ordinal 1 and id 0.
     */
    ASK_TO_LEAVE(0, "ask_to_leave"),// 		请假申请
    BUSINESS_TRIP(1, "business_trip"),// 		出差申请
    ASK_OVERTIME_WORK(2, "ask_overtime_work"),// 		加班申请
    FIX_ATTENDANCE(3, "fix_attendance"),// 		补签申请
    RECRUIT(4, "recruit"),// 		招聘申请
    TURN_POSITIVE(5, "turn_positive"),//		转正申请
    RESIGN(6, "resign"),// 		离职申请
    REIMBURSEMENT(7, "reimbursement"),// 		报销申请
    PAYMENT(8, "payment"),// 		付款申请
    CONTRACT_APPROVAL(9, "contract_approval"),//		合同审核
    TEAM_STAMP(10, "team_stamp"),// 		印章申请
    GOODS_BORROW(11, "goods_borrow"),//		物品借用
    GOODS_BUY(12, "goods_buy");// 		购买申请

    private int id;
    private String code;

    EnApprovalType(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    /**
     * function：根据id获取审核类型，找不到时返回请假申请
     * param： id
     */
    public static EnApprovalType getApprovalTypeById(int id) {
        for (EnApprovalType type : EnApprovalType.values()) {
            if (id == type.id) {
                return type;
            }
        }

        return ASK_TO_LEAVE;
    }

    /**
     * function：根据code获取审核类型，找不到时返回请假申请
     * param： code
     */
    public static EnApprovalType getApprovalTypeByCode(String code) {
        for (EnApprovalType type : EnApprovalType.values()) {
            // equals is called on the constant's code, so a null code matches nothing and yields
            // ASK_TO_LEAVE instead of throwing.
            if (type.code.equals(code)) {
                return type;
            }
        }

        return ASK_TO_LEAVE;
    }
}
