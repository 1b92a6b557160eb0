/*
 * One picked picture: its id, a thumbnail path and an original path, plus an optional decoded
 * Bitmap.
 */
package com.altania.entity;

import android.graphics.Bitmap;

/**
 * 相册选图里的一张图片
 */
public class ImageItem {

    private String imageId;//图片ID
    private String thumbnailPath;//缩略图路径
    private String imagePath;//原图路径
    /**
     * Holds a live reference, so the pixels stay in memory as long as this item is reachable; the
     * class is not Serializable, unlike many entities here.
     */
    private Bitmap bitmap;//显示用的图片

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
