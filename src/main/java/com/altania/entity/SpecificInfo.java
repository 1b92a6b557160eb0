/*
 * One model index group: an initial and its SpecificChildInfo entries, held in SpecificList; the
 * getter returns the stored list itself, not a copy.
 */
package com.altania.entity;

import java.util.List;

public class SpecificInfo {
    //设置首字母
    private String initials ;
    //设置车型的信息
    private List<SpecificChildInfo> child;

    public List<SpecificChildInfo> getChild() {
        return child;
    }

    public String getInitials() {
        return initials;
    }

    public void setChild(List<SpecificChildInfo> child) {
        this.child = child;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }
}
