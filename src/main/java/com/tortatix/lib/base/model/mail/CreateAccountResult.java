/*
 * Response wrapper whose var payload is a list of boxed integers.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.ArrayList;

public class CreateAccountResult extends BaseResult {

	public ArrayList<Integer> var;

}
