/*
 * Response model whose var carries the capTicket string returned by the server.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 获取滑动验证result
 */

public class CapTicketResult extends BaseResult {
    public static class CapTicketVar {
        public String capTicket;
    }

    public CapTicketVar var;
}
