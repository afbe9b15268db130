/*
 * Carries a list of selected attachments between screens as one serializable object.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.List;

/**
 * 跳转页面的对象
 */
public class ForwardBean implements Serializable {
    public List<AttachmentBean> selectedList;
}
