/*
 * Holds the values read from a vehicle license document, all as Strings except one int, and
 * VehicleLicenseInfo collects these in its cards list. Field and accessor names keep underscores,
 * unlike the camel case of the other entities.
 */
package com.altania.entity;

public class PlateCards {
    private String address;//住址
    private String engine_no;//发动机号码
    /**
     * Dates are plain Strings; nothing here parses them or checks their format, so any comparison
     * on them is textual.
     */
    private String issue_date;//发证日期
    private String issued_by;//发证机关
    private String model;//品牌型号
    private String owner;//所有人
    private String plate_no;//号牌号码
    private String register_date;//注册日期
    private String side;//图片的方向
    /**
     * Primitive int, so it reads 0 until setType is called, and an explicitly stored 0 looks the
     * same.
     */
    private int type;
    /**
     * use_character and vin carry no note; like every other field they are stored exactly as
     * passed.
     */
    private String use_character;
    private String vehicle_type;//车辆类型
    /**
     * No setter validates, trims or rejects null, so a partly filled card keeps nulls in the
     * missing fields.
     */
    private String vin;

    public String getAddress() {
        return address;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public String getIssued_by() {
        return issued_by;
    }

    public String getModel() {
        return model;
    }

    public String getOwner() {
        return owner;
    }

    public String getPlate_no() {
        return plate_no;
    }

    public String getRegister_date() {
        return register_date;
    }

    public String getSide() {
        return side;
    }

    public int getType() {
        return type;
    }

    public String getUse_character() {
        return use_character;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public String getVin() {
        return vin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public void setIssued_by(String issued_by) {
        this.issued_by = issued_by;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPlate_no(String plate_no) {
        this.plate_no = plate_no;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUse_character(String use_character) {
        this.use_character = use_character;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
