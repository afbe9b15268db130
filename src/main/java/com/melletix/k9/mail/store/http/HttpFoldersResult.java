/*
 * Holds a list of folders in var alongside a string code.
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

public class HttpFoldersResult {
    public List<HttpFolder> var;
    public String code;
}
