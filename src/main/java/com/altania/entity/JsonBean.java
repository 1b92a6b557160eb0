/*
 * Mirrors one province entry in the province data: the province name and its cities, each with its
 * area names.
 */
package com.altania.entity;

import java.util.List;

/**
 * 省市区选择数据里的一个省（assets/province.json，由 Gson 按字段名解析）
 */
public class JsonBean {

    private String name;//省份名称
    private List<CityBean> city;//该省的城市

    /**
     * Exposes the field named city under a different getter name; parsing by field name still
     * fills city.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * 选择器显示的文字
     */
    public String getPickerViewText() {
        // Returns the same name as toString, so the picker shows the same text either way.
        return name;
    }

    /**
     * 选择器按 String.valueOf 显示条目，显示省份名称
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * 一个城市及其下的区县
     */
    public static class CityBean {

        private String name;//城市名称
        private List<String> area;//区县名称

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
