/*
 * Serializable result with one flat team record of text fields and int codes paired with their
 * names, such as industryCode and industryName; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class TeamV2Result implements Serializable {

    public String code;

    public TeamV2Bean var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}

    /**
     * Every field is a plain public value with no checks; ints default to 0 and strings to null
     * when unassigned.
     */
    public class TeamV2Bean implements Serializable {
        public String name;
        public int typeCode;
        public String typeName;
        public String industryName;
        public int personnelCount;
        public String contactName;
        public String contactMobile;
        public String address;
        public int authStatus;
        public String teamLogo;
        public int departmentId;
        public int personnelScaleCode;
        public int industryCode;
        public String personnelScaleName;
        public String businessLicense;
        public String telephone;
        public int departmentCount;
        public String idCard;
        public String rejectReason;
        public String teamLogoUrl;
    }
}
