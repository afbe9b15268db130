/*
 * Response for team creation that adds no fields to BaseResult.
 */
package com.tortatix.lib.base.model.team;

import com.tortatix.lib.base.http.BaseResult;

public class CreateTeamResult extends BaseResult {

}
