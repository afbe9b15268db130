/*
 * Response wrapper with a list of signatures, each with id, name, content, HTML flag and default
 * flag; TEAM_SIGNATURE_ID fixes the id 101.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class GetSignaturesResult extends BaseResult {

    public static final int TEAM_SIGNATURE_ID = 101;

    public List<Signature> var;


    public class Signature {
        public int id;

        public String content;

        public boolean isHtml;

        public String name;

        public boolean isDefault;
    }


}
