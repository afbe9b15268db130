/*
 * Response model whose var is the list of matching contacts.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.model.contact.ContactBean;

import java.util.ArrayList;

public class SearchContactResult extends BaseResult {

    public ArrayList<ContactBean> var;
}
