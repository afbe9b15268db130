/*
 * Holds a reply whose var reports isMailOK, a mobile number and whether an SMS code was sent.
 */
package com.melletix.k9.mail.store.http;

import com.tortatix.lib.base.http.HttpConstants;

public class EmailCodeResult {

    public String code;
    public String message;
    public CodeData var;

    /**
     * 结果是否正常
     *
     * @return true 正常
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

    public class CodeData {
        public boolean isMailOK;
        public String mobile;
        public boolean smsCodeSent;
    }

}
