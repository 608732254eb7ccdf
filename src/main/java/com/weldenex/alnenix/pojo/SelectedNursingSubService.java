/*
 * Records one chosen nursing sub-service as code, name and price text. It can be built with the
 * three-argument constructor or by chaining setters, since each setter returns this. The price
 * stays text, so a total over several selections needs parsing.
 */
package com.weldenex.alnenix.pojo;

public class SelectedNursingSubService {
    String subserviceCode;
    String subserviceName;
    String subservicePrice;

    public String getSubserviceName() {
        return subserviceName;
    }

    public SelectedNursingSubService setSubserviceName(String subserviceName) {
        this.subserviceName = subserviceName;
        return this;
    }

    public String getSubservicePrice() {
        return subservicePrice;
    }

    public SelectedNursingSubService setSubservicePrice(String subservicePrice) {
        this.subservicePrice = subservicePrice;
        return this;
    }

    public String getSubserviceCode() {
        return subserviceCode;
    }

    public SelectedNursingSubService setSubserviceCode(String subserviceCode) {
        this.subserviceCode = subserviceCode;
        return this;
    }

    public SelectedNursingSubService() {
    }
    /**
     * The arguments go in the order code, name, price, which matches the field order.
     */
    public SelectedNursingSubService(String subserviceCode, String subserviceName, String subservicePrice) {
        this.subserviceCode = subserviceCode;
        this.subserviceName = subserviceName;
        this.subservicePrice = subservicePrice;

    }
}
