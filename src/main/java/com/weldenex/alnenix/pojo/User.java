/*
 * Holds a user profile as text fields plus two Integer fields. Age, referral code and referral
 * sentence start with fixed values and area name starts empty, so these read non-null until a
 * setter replaces them; every other field starts null. getProfilePic turns an empty picture into
 * null, and toString builds a one-line summary of the main fields.
 */
package com.weldenex.alnenix.pojo;

public class User {
    private String patientid;
    private String appkey;
    private String name;
    /**
     * This default age text is returned until setAge runs; setAge(null) replaces it with null.
     */
    private String age = "20";
    private String relation;
    private String dob;
    private String email;
    private String gender;
    private String phone;
    private String altphoneno;
    private String profilePic;
    private String areaName = "";
    /**
     * The referral code and sentence have fixed defaults, returned unchanged until their setters
     * run.
     */
    private String referral = "78TH6G";
    private String referralSentence = "ALNENIX";
    private String createdOn;
    private String referralPrice;
    private String chatConfig;
    private Integer type;
    private Integer isSigned;

    public String getChatConfig() {
        return chatConfig;
    }

    /**
     * Returns this so calls can be chained, as setReferralPrice also does; the other setters in
     * this class return void.
     */
    public User setChatConfig(String chatConfig) {
        this.chatConfig = chatConfig;
        return this;
    }

    public String getReferralPrice() {
        return referralPrice;
    }

    public User setReferralPrice(String referralPrice) {
        this.referralPrice = referralPrice;
        return this;
    }

    /**
     * Returns the value stored by setSignedIn, unboxed from its Integer field.
     */
    public int getIsSignedIn() {
        return isSigned;
    }

    public void setSignedIn(int isSigned) {
        this.isSigned = isSigned;
    }

    /**
     * Null when the profile has no picture (stored as an empty text), so Picasso shows its
     * placeholder instead of refusing an empty path.
     */
    public String getProfilePic() {
        return profilePic == null || profilePic.isEmpty() ? null : profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAge() {
        // Returns the stored age text; a null field yields null, because the assignment below
        // replaces the starting value.
        String result = "20";
        try {
            result = age;
        } catch (Exception e) { }
        return result;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getName() {
        // Returns the stored name, which is null if setName was never called, because the
        // assignment below replaces the starting text.
        String result = "Name";
        try {
            result = name;
        } catch (Exception e) { }
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAltphoneno() {
        return altphoneno;
    }

    public void setAltphoneno(String altphoneno) {
        this.altphoneno = altphoneno;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        // Returns the stored gender, which is null if setGender was never called, because the
        // assignment below replaces the starting text.
        String result = "M";
        try {
            result = gender;
        } catch (Exception e) { }
        return result;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The field is an Integer, so this returns null when setUserType was never called.
     */
    public Integer getUserType() {
        return type;
    }

    public void setUserType(Integer type) {
        this.type = type;
    }

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReferralSentence() {
        return referralSentence;
    }

    public void setReferralSentence(String referralSentence) {
        this.referralSentence = referralSentence;
    }

    @Override
    public String toString() {
        // Builds "patient id : ..., name : ..., ..." in a fixed order. Relation, age, dob, gender
        // and profilePic are read from the fields directly, so an empty picture prints as empty
        // text rather than the null that getProfilePic returns.
        return "patient id : " + getPatientid() + ", name : " + getName() + ", " +
                "appKey : " + getAppkey() + ", relation : " +relation + ", age : " + age  +", "
                + "dob : " + dob +  ", email : " + getEmail()+", gender : " + gender  + ", phone : " + getPhone()
                + ", area : " + getAreaName() +  ", pic :" +profilePic;
    }
}
