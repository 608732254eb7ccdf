/*
 * Describes one service read through Gson. Each @SerializedName gives the JSON key that a field
 * maps to, so a field can be renamed without effect, but changing a key string breaks the mapping.
 * The id, type and tag are ints, while the names and image values are strings. The only
 * constructor takes all seven values in field order.
 */
package com.weldenex.alnenix.pojo;

import com.google.gson.annotations.SerializedName;

public class Service {

    @SerializedName("service")
    private String serviceName;

    /**
     * The JSON key is "service_id" while the field is serviceId; the annotation, not the field
     * name, decides the match.
     */
    @SerializedName("service_id")
    private int serviceId;

    @SerializedName("service_type")
    private int serviceType;

    @SerializedName("service_tag")
    private int serviceTag;

    /**
     * This type name sits beside the numeric serviceType, and neither is computed from the other.
     */
    @SerializedName("servicetype_name")
    private String serviceTypeName;

    @SerializedName("image")
    private String serviceImage;

    /**
     * "image" and "image_link" are separate keys held in separate fields.
     */
    @SerializedName("image_link")
    private String serviceImageLink;

    public Service(String serviceName, int serviceId, int serviceType, int serviceTag, String serviceTypeName, String serviceImage, String serviceImageLink) {
        this.serviceName = serviceName;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.serviceTag = serviceTag;
        this.serviceTypeName = serviceTypeName;
        this.serviceImage = serviceImage;
        this.serviceImageLink = serviceImageLink;
    }

    public String getServiceImage() {
        return serviceImage;
    }

    public String getServiceImageLink() {
        return serviceImageLink;
    }

    public void setServiceImageLink(String serviceImageLink) {
        this.serviceImageLink = serviceImageLink;
    }

    public void setServiceImage(String serviceImage) {
        this.serviceImage = serviceImage;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getServiceTag() {
        return serviceTag;
    }

    public void setServiceTag(int serviceTag) {
        this.serviceTag = serviceTag;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }
}
