/*
 * Holds HistoryMessage entries in var together with a keywords list; isOk is true only for "S_OK".
 */
package com.melletix.k9.mail.store.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询的历史邮件实体类
 */
public class HistoryMessageResult {
    public String code;
    public List<String> keywords;
    public ArrayList<HistoryMessage> var;
    public String message;

    /**
     * @return 返回的结果是否是正常的
     */
    public boolean isOk(){
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

}
