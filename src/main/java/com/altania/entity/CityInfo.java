/*
 * One city in an indexed picker; the single name field is both the shown name and the index key.
 */
package com.altania.entity;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 城市选择列表里的一个城市，按城市名建索引
 */
public class CityInfo implements IndexableEntity {

    private String name;//城市名称

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Writes into name, so the index library can replace the displayed name.
        this.name = indexField;
    }

    /**
     * The pinyin passed in is dropped and nothing stores it.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        //不需要保存拼音
    }
}
