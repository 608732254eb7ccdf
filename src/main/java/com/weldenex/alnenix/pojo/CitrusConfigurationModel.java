/*
 * Carries eight configuration strings for the Citrus payment setup, filled either all at once by
 * the full constructor or field by field through setters. No value is checked or derived; the
 * no-argument constructor leaves every field null.
 */
package com.weldenex.alnenix.pojo;

public class CitrusConfigurationModel {

    /**
     * The fields are package-private, so same-package code can bypass the accessors.
     */
    String merchantAccessKey;
    String apiKey;
    String signUpId;
    String signUpSecret;

    String signInId;
    String signInSecret;
    String message;
    String environment;

    public CitrusConfigurationModel() {
    }

    /**
     * The eight arguments are all Strings taken by position, so a swapped pair, such as sign-in id
     * and secret, compiles and is stored without any error.
     */
    public CitrusConfigurationModel(String merchantAccessKey, String apiKey, String signUpId, String signUpSecret, String signInId, String signInSecret, String message, String environment) {
        this.merchantAccessKey = merchantAccessKey;
        this.apiKey = apiKey;
        this.signUpId = signUpId;
        this.signUpSecret = signUpSecret;
        this.signInId = signInId;
        this.signInSecret = signInSecret;
        this.message = message;
        this.environment = environment;
    }

    public String getMerchantAccessKey() {
        return merchantAccessKey;
    }

    public void setMerchantAccessKey(String merchantAccessKey) {
        this.merchantAccessKey = merchantAccessKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSignUpId() {
        return signUpId;
    }

    public void setSignUpId(String signUpId) {
        this.signUpId = signUpId;
    }

    public String getSignUpSecret() {
        return signUpSecret;
    }

    public void setSignUpSecret(String signUpSecret) {
        this.signUpSecret = signUpSecret;
    }

    /**
     * The sign-in secret getter comes before the sign-in id getter; the order has no effect on
     * behavior.
     */
    public String getSignInSecret() {
        return signInSecret;
    }

    public void setSignInSecret(String signInSecret) {
        this.signInSecret = signInSecret;
    }

    public String getSignInId() {
        return signInId;
    }

    public void setSignInId(String signInId) {
        this.signInId = signInId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returned as stored; no environment name is checked or mapped here.
     */
    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
