/*
 * Static file helpers: summing the sizes under a directory recursively, turning a byte count into
 * a readable string with two decimals, and writing a Bitmap to a PNG file.
 */
package com.altania.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class FileUtil {
    /**
     * 获取指定文件夹内所有文件大小的和
     *
     * @param file file
     * @return size
     */
    public static long getDirSize(File file) {
        //判断文件是否存在
        if (file == null) {
            // A null argument or a plain file both count as size 0, and the same rule applies to
            // each recursive call.
            return 0;
        }
        //判断是否为文件夹
        if (!file.isDirectory()) {
            return 0;
        }
        //定义文件夹的总大小
        long dirSize = 0;
        //遍历文件夹中所有的文件
        for (File f : file.listFiles()) {
            //判断是否为文件，如果是，则累加得到的文件大小
            if (f.isFile()) {
                dirSize += f.length();
            } else if (f.isDirectory()) { //如果是文件夹则继续递归调用本方法才能获得该文件的大小
                dirSize += f.length();
                // The recursive call walks the subfolder with the same file-or-folder split,
                // adding everything below it.
                dirSize += getDirSize(f);
            }
        }
        return dirSize;
    }

    /**
     * 将数值转换为占有空间的大小，如2*1024->2k、*1024*1024-》2M
     *
     * @param size size
     * @return size
     */
    public static String formatFileSize(long size) {
        // The pattern keeps two decimals: 1536 becomes 1536 / 1024 = 1.5, shown as "1.50KB", and
        // 500 shows as "500.00B".
        DecimalFormat format = new DecimalFormat("#.00");
        String fileSizeString;

        // The limits are powers of 1024 (1048576 = 1024², 1073741824 = 1024³), and each branch
        // divides by the lower bound of its own range.
        if (size < 1024) {
            fileSizeString = format.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = format.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = format.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = format.format((double) size / 1073741824) + "G";
        }

        return fileSizeString;
    }

    public static File saveFile(String photoPath, String fileName, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole image is encoded to PNG in memory first and then written in one call; PNG is
        // lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        try {
            File file = new File(photoPath, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
            return file;
        } catch (Exception e) {
            // Any exception while creating or writing the file makes the method return null.
            e.printStackTrace();
            return null;
        }
    }
}
