/*
 * Serializable item holding a uri set at construction and an isChecked flag that starts false.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class PhotoBean implements Serializable {
    public String uri;
    public boolean isChecked;
    public PhotoBean(String uri){
        this.uri = uri;
    }
}
