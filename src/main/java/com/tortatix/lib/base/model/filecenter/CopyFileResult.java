/*
 * Reply to a copy request, whose var payload is a string-to-string map.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

import java.util.HashMap;

public class CopyFileResult extends BaseResult {

    public HashMap<String, String> var;
}
