/*
 * A plain holder for the applicant's basic details, with private fields and matching accessors and
 * no logic. The coded fields keep codes, not display text. The contacts step reads marriageState
 * to decide between a spouse and a family contact. residentialAddress holds the combined city text
 * next to its three separate parts.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

/**
 * 申请人基本信息（/rest/apply/user 读取，/rest/apply/save/user 保存）。
 * 学历、工作性质、住房、婚姻存代码，页面上通过宿主的对照表显示为文字。
 */
public class MyBasicInfo {

    /**
     * 学历代码
     */
    private String education;
    /**
     * 工作性质（单位类型）代码
     */
    private String jobNature;
    private String companyName;
    private String companyPhone;
    /**
     * 所在城市，"省 市 区"
     */
    private String residentialAddress;
    /**
     * The province, city and zone parts have setters only, so code can set them through this class
     * but not read them back.
     */
    private String residentialProvince;
    private String residentialCity;
    private String residentialZone;
    /**
     * 详细地址（大家电时为送货地址）
     */
    private String detailedAddress;
    /**
     * 住房状态代码
     */
    private String residentialState;
    /**
     * 婚姻状态代码，C=已婚
     */
    private String marriageState;
    private String email;
    private String creditCardNo;

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getJobNature() {
        return jobNature;
    }

    public void setJobNature(String jobNature) {
        this.jobNature = jobNature;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getResidentialAddress() {
        return residentialAddress;
    }

    public void setResidentialAddress(String residentialAddress) {
        this.residentialAddress = residentialAddress;
    }

    public void setResidentialProvince(String residentialProvince) {
        this.residentialProvince = residentialProvince;
    }

    public void setResidentialCity(String residentialCity) {
        this.residentialCity = residentialCity;
    }

    public void setResidentialZone(String residentialZone) {
        this.residentialZone = residentialZone;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }

    public String getResidentialState() {
        return residentialState;
    }

    public void setResidentialState(String residentialState) {
        this.residentialState = residentialState;
    }

    /**
     * The contacts step checks this. Only the exact code "C" shows the spouse and child-count
     * fields; null or any other value asks for a family contact.
     */
    public String getMarriageState() {
        return marriageState;
    }

    public void setMarriageState(String marriageState) {
        this.marriageState = marriageState;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo;
    }
}
