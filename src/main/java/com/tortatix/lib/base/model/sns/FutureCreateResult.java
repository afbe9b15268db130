/*
 * Response for a create call whose var payload is a single string.
 */
package com.tortatix.lib.base.model.sns;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class FutureCreateResult extends BaseResult implements Serializable {

    public String var;

}
