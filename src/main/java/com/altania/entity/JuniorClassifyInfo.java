/*
 * Pairs a single initial with a single JuniorChildInfo, instead of the list that JuniorInfo keeps
 * per initial.
 */
package com.altania.entity;

/**
 * 构建车系选择循环列表
 */
public class JuniorClassifyInfo {
    //设置首字母
    private String initials ;
    //设置车系的信息
    private JuniorChildInfo juniorChildInfo ;

    /**
     * This is the only constructor, so every instance gets both values at creation; nulls are
     * stored as given, and the setters can replace either value later.
     */
    public JuniorClassifyInfo(String initials,JuniorChildInfo juniorChildInfo){
        super();
        this.initials = initials ;
        this.juniorChildInfo = juniorChildInfo ;
    }

    public String getInitials() {
        return initials;
    }

    public JuniorChildInfo getJuniorChildInfo() {
        return juniorChildInfo;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setJuniorChildInfo(JuniorChildInfo juniorChildInfo) {
        this.juniorChildInfo = juniorChildInfo;
    }
}
