/*
 * Personal info response in which every field is a string except baseLocationConfig. It holds
 * income, loan use, education, marital status, email, company phone and company name. Home and
 * company addresses are each split into province, city and county codes and names plus a detail
 * line. The coordinates are strings and must be parsed before numeric use.
 */
package com.zenvetia.app.beans;

public class UserPersonResponse extends TTBaseResponse {
    public Data data;

    public class Data {
        public String income;
        public String loanUse;
        public String highestEducation;
        public String isMarried;
        public String email;
        public String emailDefault;
        public String companyMobile;
        public String homeProvinceCode;
        public String homeProvinceName;
        public String homeCityCode;
        public String homeCityName;
        public String homeCountyCode;
        public String homeCountyName;
        public String homeAddressDetail;
        public String companyProvinceCode;
        public String companyProvinceName;
        public String companyCityCode;
        public String companyCityName;
        public String companyCountyCode;
        public String companyCountyName;
        public String companyAddressDetail;
        public String companyName;
        public String latitude;
        public String longitude;
        public int baseLocationConfig;
    }
}
