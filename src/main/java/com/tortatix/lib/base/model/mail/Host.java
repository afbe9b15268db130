/*
 * Holds one host string, which starts empty rather than null.
 */
package com.tortatix.lib.base.model.mail;

import java.io.Serializable;

public class Host implements Serializable {

    //文件分享的前缀
    public String host = "";
}
