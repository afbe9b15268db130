/*
 * Response whose var holds one team profile: name and logo, auth status and reject reason, licence
 * and contact details, plus industry, type and personnel scale, each as a code with its name.
 */
package com.tortatix.lib.base.model.team;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class TeamV2Result extends BaseResult {
    public TeamV2Bean var;

    /**
     * This overlaps TeamInfoResult.TeamBean but is a separate, non-static, Serializable class.
     */
    public class TeamV2Bean implements Serializable {
        public String name;
        public String teamLogo;
        public int authStatus;
        public String idCard;
        /**
         * Industry, type and personnel scale each come as an int code plus a display name, the
         * same code and name shape used by the DictInfoResult dictionaries.
         */
        public int industryCode;
        public String industryName;
        public String address;
        public int typeCode;
        public String typeName;
        public int personnelScaleCode;
        public String personnelScaleName;
        public int departmentId;
        public String businessLicense;
        public String rejectReason;
        public String teamLogoUrl;
        public String telephone;
        public String contactMobile;
        public String contactName;
        public int personnelCount;
        public int departmentCount;
    }
}
