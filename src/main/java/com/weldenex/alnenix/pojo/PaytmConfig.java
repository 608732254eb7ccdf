/*
 * Holds payment settings in static fields, so there is one copy for the whole process and every
 * reader sees whatever was last set. Nothing here assigns them, so each getter returns null until
 * its setter has run, and the settings must be stored before code that reads them. The fields are
 * not volatile and no locking is used, so a write made on one thread is not guaranteed to be
 * visible to reads on another.
 */
package com.weldenex.alnenix.pojo;

public class PaytmConfig {
    private static String merchantId;
    private static String channelId;
    private static String industryTypeId;
    private static String website;
    private static String requestType;
    /**
     * Stored as given; nothing in this class chooses a host or mode from it.
     */
    private static String serverType;

    /**
     * The checksum values are only stored and returned as strings; this class does not compute or
     * verify any checksum.
     */
    private static String generateChecksum;
    private static String validateChecksum;

    public static String getServerType() {
        return serverType;
    }

    public static void setServerType(String serverType) {
        PaytmConfig.serverType = serverType;
    }

    public static String getGenerateChecksum() {
        return generateChecksum;
    }

    public static void setGenerateChecksum(String generateChecksum) {
        PaytmConfig.generateChecksum = generateChecksum;
    }

    public static String getValidateChecksum() {
        return validateChecksum;
    }

    public static void setValidateChecksum(String validateChecksum) {
        PaytmConfig.validateChecksum = validateChecksum;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static void setMerchantId(String merchantId) {
        PaytmConfig.merchantId = merchantId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String channelId) {
        PaytmConfig.channelId = channelId;
    }

    public static String getIndustryTypeId() {
        return industryTypeId;
    }

    public static void setIndustryTypeId(String industryTypeId) {
        PaytmConfig.industryTypeId = industryTypeId;
    }

    public static String getWebsite() {
        return website;
    }

    public static void setWebsite(String website) {
        PaytmConfig.website = website;
    }

    public static String getRequestType() {
        return requestType;
    }

    public static void setRequestType(String requestType) {
        PaytmConfig.requestType = requestType;
    }
}
