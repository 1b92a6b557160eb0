package com.altania.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON parsing and writing over fastjson.
 */
public class FastJsonUtils {

    /**
     * 将json字符串解析为对象
     */
    public static <T> T getSingleBean(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    /**
     * 将对象转换为json字符串
     */
    public static String toJSONInfo(Object object) {
        return JSON.toJSONString(object);
    }
}
