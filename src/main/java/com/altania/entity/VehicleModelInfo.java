/*
 * Holds one vehicle's identifiers, brand, series, model and year names, plate, mileage, purchase
 * date and default flag, and VehicleModelList keeps a list of these. It implements Serializable,
 * and since every field is a String or an int, a whole instance can go through Java serialization.
 * DefaultVehicleModel carries the same fields plus juniorId.
 */
package com.altania.entity;

import java.io.Serializable;

public class VehicleModelInfo implements Serializable{
    private String uuid;
    private String vin;
    private String brandName;
    private String juniorName;
    private String specificName;
    private String yearName;
    private String image;
    private String licensePlate;
    /**
     * mileage and buyDate are Strings with no parsing here, so they keep whatever format was
     * supplied.
     */
    private String mileage;
    private String buyDate;
    /**
     * Primitive int, unlike the String fields around it, so an unset flag reads 0 and cannot be
     * told apart from a stored 0.
     */
    private int isDefault ;
    private String uniacid ;
    private String engineNo;

    /**
     * Accessors only read and write fields; no setter validates, trims or rejects null.
     */
    public String getBrandName() {
        return brandName;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getImage() {
        return image;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getJuniorName() {
        return juniorName;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getMileage() {
        return mileage;
    }

    public String getSpecificName() {
        return specificName;
    }

    public String getUniacid() {
        return uniacid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVin() {
        return vin;
    }

    public String getYearName() {
        return yearName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setJuniorName(String juniorName) {
        this.juniorName = juniorName;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setSpecificName(String specificName) {
        this.specificName = specificName;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }
}
