/*
 * Plain holder for one vehicle's details, with the same fields as VehicleModelInfo plus juniorId;
 * each getter returns its field and each setter stores its argument unchanged, with no checks or
 * conversion. Unlike VehicleModelInfo it does not implement Serializable, and no shown code copies
 * values between the two.
 */
package com.altania.entity;

/**
 * 设置车型默认数据
 */
public class DefaultVehicleModel {
    private String brandName;
    private String buyDate;
    private String engineNo;
    private String image;
    /**
     * Primitive int, so a new instance reads 0 until setIsDefault is called, and a 0 stored on
     * purpose looks the same.
     */
    private int isDefault;
    /**
     * The only field absent from VehicleModelInfo; like the other identifiers it is kept as a
     * String.
     */
    private String juniorId;
    private String juniorName;
    private String licensePlate;
    /**
     * mileage and buyDate are free Strings: nothing here parses, validates or normalises them, so
     * any format the source supplies passes through as is.
     */
    private String mileage;
    private String specificName;
    private String uniacid;
    private String uuid;
    private String vin;
    private String yearName;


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

    public String getJuniorId() {
        return juniorId;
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

    public void setJuniorId(String juniorId) {
        this.juniorId = juniorId;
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
