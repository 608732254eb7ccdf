/*
 * Shared string keys, for a service id and an address object.
 */
package com.weldenex.alnenix.dataholder;

public class DataHolderConstants {
    public static final String SERVICE_ID = "serviceId";
    public static final String ADDRESS_OBJ = "address_obj";
}
