package com.altania.entity;

import java.util.List;

//缓存文件夹的条目
public class ImageBucket {
  /**
   * count is kept apart from imageList and is never worked out from it. Whoever fills this object
   * must keep the two in step.
   */
  public int count = 0;//文件夹里文件数量
  public String bucketName;//文件夹的名称
  public List<ImageItem> imageList;//里面是文件列表
}
