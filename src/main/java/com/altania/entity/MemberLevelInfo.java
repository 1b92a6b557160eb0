/*
 * Wraps the buyable member levels; levelList stays null until set.
 */
package com.altania.entity;

import java.util.List;

/**
 * 会员等级价格数据
 */
public class MemberLevelInfo {

    private List<LevelInfo> levelList;

    public List<LevelInfo> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<LevelInfo> levelList) {
        this.levelList = levelList;
    }
}
