/*
 * Holds the top-level service categories parsed from the server's response; ClassifyFragment reads
 * them through getTypeList to build its category tabs.
 */
package com.altania.entity;

import java.util.List;

/**
 *  从服务器获取到的 数据 ， 总的数据
 */
public class ServeTypeClassify {

    //最上层列表项
    private List<ServeTypeDetail> typeList;

    public List<ServeTypeDetail> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<ServeTypeDetail> typeList) {
        this.typeList = typeList;
    }
}
