package com.altania.inteface;

import com.altania.entity.VehicleModelInfo;

/**
 * 我的车辆列表中每辆车的操作（修改、设为默认、删除）回调。
 * MyCarActivity实现editVehicle/useVehicle/showDeleteDialog，MyCarAdapter调用onModify/onSetDefault/onDelete，
 * 后三者转到前三者。
 */
public interface SetCarOperationListener {

    /** 修改车辆信息 */
    void editVehicle(VehicleModelInfo info);

    /** 设为默认车辆，infoUuid为车辆主键 */
    void useVehicle(String infoUuid);

    /** 删除车辆前的确认，infoUuid为车辆主键 */
    void showDeleteDialog(String infoUuid);

    /** 点击修改 */
    default void onModify(VehicleModelInfo info) {
        editVehicle(info);
    }

    /** 点击设为默认 */
    default void onSetDefault(String uuid) {
        useVehicle(uuid);
    }

    /** 点击删除 */
    default void onDelete(String uuid) {
        showDeleteDialog(uuid);
    }
}
