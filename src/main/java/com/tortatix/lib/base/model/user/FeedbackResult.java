package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

/**
 * Response model for feedback, with no fields beyond the base result.
 */
public class FeedbackResult extends BaseResult {
}
