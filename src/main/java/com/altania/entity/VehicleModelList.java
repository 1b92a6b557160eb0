/*
 * Holds the VehicleModelInfo list as given; unlike its elements, the wrapper itself does not
 * implement Serializable.
 */
package com.altania.entity;

import java.util.List;

public class VehicleModelList{
    private List<VehicleModelInfo> vehicleModelList;

    public List<VehicleModelInfo> getVehicleModelList() {
        return vehicleModelList;
    }

    public void setVehicleModelList(List<VehicleModelInfo> vehicleModelList) {
        this.vehicleModelList = vehicleModelList;
    }
}
