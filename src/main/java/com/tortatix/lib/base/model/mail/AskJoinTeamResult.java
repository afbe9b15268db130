/*
 * Response wrapper whose int payload var reads 0 until assigned.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class AskJoinTeamResult extends BaseResult {

	public int var;

}
