/*
 * Holds a status code, a message and a nested record with two flags and a mobile string; isOk
 * tests code against S_OK.
 */
package com.melletix.k9.mail.store.http;

public class ResetPassResult {

    public String code;

    public ResetData var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}

    public class ResetData {
        public boolean isMailOK;
        public boolean smsCodeSent;
        public String mobile;
    }
}
