/*
 * Plain mutable holder for one equipment item: name, code, deposit, daily rent and monthly rent,
 * all kept as strings with no parsing or validation. AppointmentHolder keeps one, but because this
 * class is not Parcelable it is not carried in an AppointmentHolder parcel.
 */
package com.weldenex.alnenix.dataholder;

public class EquipmentHolder {
    String name;
    String code;
    String deposit;
    String rentDay;
    String rentMonth;

    /**
     * Arguments are stored as given, and null is accepted for any of them.
     */
    public EquipmentHolder(String name, String code, String deposit, String rentDay, String rentMonth) {
        this.name = name;
        this.code = code;
        this.deposit = deposit;
        this.rentDay = rentDay;
        this.rentMonth = rentMonth;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    public String getRentMonth() {
        return rentMonth;
    }

    public void setRentMonth(String rentMonth) {
        this.rentMonth = rentMonth;
    }
}
