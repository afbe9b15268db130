package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

/**
 * The ids of the messages a search found; var is null or empty when nothing matched.
 */
public class SearchMessageResult extends BaseResult {
    public List<String> var;

    public List<String> getVar() {
        return var;
    }
}
