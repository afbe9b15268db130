/*
 * Response whose var is a plain list of strings.
 */
package com.tortatix.lib.base.model.sns;

import com.tortatix.lib.base.http.BaseResult;

import java.util.ArrayList;

public class StampResult extends BaseResult {


    public ArrayList<String> var;
}
