/*
 * Response wrapper carrying a list of Folder objects, with a getter and setter over the public
 * field.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class FolderListResult extends BaseResult {

    public List<Folder> var;

    public List<Folder> getVar() {
        return var;
    }

    public void setVar(List<Folder> var) {
        this.var = var;
    }
}
