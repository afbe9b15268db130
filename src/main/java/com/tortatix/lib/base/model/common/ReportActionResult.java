/*
 * Response wrapper whose var is a single Advertisement, reusing the model from
 * AdvertisementResult.
 */
package com.tortatix.lib.base.model.common;

import com.tortatix.lib.base.http.BaseResult;

public class ReportActionResult extends BaseResult{
    private AdvertisementResult.Advertisement var;

    public AdvertisementResult.Advertisement getVar() {
        return var;
    }

    public void setVar(AdvertisementResult.Advertisement var) {
        this.var = var;
    }
}
