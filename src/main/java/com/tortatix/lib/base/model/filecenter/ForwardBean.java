/*
 * Wraps a list of selected attachments in one Serializable object.
 */
package com.tortatix.lib.base.model.filecenter;

import java.io.Serializable;
import java.util.List;

public class ForwardBean implements Serializable {
    public List<AttachmentBean> selectedList;
}
