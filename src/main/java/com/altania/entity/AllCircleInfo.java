/*
 * Groups one category name with its circles; the class is Serializable so it can travel in an
 * Intent or Bundle.
 */
package com.altania.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个圈子分类及其下的圈子
 */
public class AllCircleInfo implements Serializable {

    private String typeName;//分类名称
    /**
     * May be null; the adapter that shows it checks for that.
     */
    private List<UCircleInfo> forumL;//该分类的圈子

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<UCircleInfo> getForumL() {
        return forumL;
    }

    public void setForumL(List<UCircleInfo> forumL) {
        this.forumL = forumL;
    }
}
