/*
 * Response wrapper whose var payload is a single boolean flag.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class DiscoveryReadAllResult extends BaseResult {

    public boolean var;
}
