/*
 * Response model for risk setup, whose serializable var holds an appId and a capTicket.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

/**
 * 获取滑动验证result
 */

public class InitRiskResult extends BaseResult {
    public static class InitRiskVar implements Serializable {
        public String appId;
        public String capTicket;
    }

    public InitRiskVar var;
}
