package com.altania.utils;

import com.altania.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared holder of the photos the picker hands back to the screens.
 */
public class Bimp {
    /**
     * 已选择的图片数量
     */
    public static int max = 0;

    /**
     * 相册选择后添加的图片
     */
    public static List<ImageItem> addPhotoList = new ArrayList<ImageItem>();
}
