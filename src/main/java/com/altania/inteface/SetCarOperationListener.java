package com.altania.inteface;

import com.altania.entity.VehicleModelInfo;

/**
 * 我的车辆列表中每辆车的操作（修改、设为默认、删除）回调，由 MyCarAdapter 调用，MyCarActivity 实现。
 */
public interface SetCarOperationListener {

    /** 修改车辆信息 */
    void editVehicle(VehicleModelInfo info);

    /** 设为默认车辆，infoUuid为车辆主键 */
    void useVehicle(String infoUuid);

    /** 删除车辆前的确认，infoUuid为车辆主键 */
    void showDeleteDialog(String infoUuid);
}
