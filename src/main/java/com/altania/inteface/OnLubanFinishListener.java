/*
 * Callback interface whose finish method receives a list of File objects.
 */
package com.altania.inteface;

import java.io.File;
import java.util.List;

/** 鲁班压缩图片完成监听器 */
public interface OnLubanFinishListener {

    void finish(List<File> fileList);
}
