/*
 * Resolves an image Uri to a file path. Document Uris are split by provider authority, plain
 * content Uris are queried for the MediaStore DATA column, and file Uris give their path directly.
 * Any Uri that cannot be resolved ends in null, and callers must handle that.
 */
package com.altania.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind an image Uri handed back by a picker.
 */
public class ImageUtil {

    /**
     * 根据图片的Uri获取图片的绝对路径
     *
     * @param context 上下文
     * @param imageUri 图片的Uri（file:、content: 或文档Uri）
     * @return 图片的文件路径，找不到时为null
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            // The storage and media branches split the id at ':' into a type and the rest; the
            // downloads branch takes either a "raw:" path or a numeric id.
            String docId = DocumentsContract.getDocumentId(imageUri);
            if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    // Only the primary volume is mapped; a document on any other volume falls
                    // through to null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Long.valueOf throws NumberFormatException for an id that is neither "raw:" nor
                // numeric.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                // "image:123"
                String[] split = docId.split(":");
                // Only image documents are looked up, by _ID in the external images table; other
                // media types return null.
                if ("image".equals(split[0])) {
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{split[1]};
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                }
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            return getDataColumn(context, imageUri, null, null);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        return null;
    }

    /**
     * 查询Uri对应的MediaStore DATA列（文件路径）
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; getColumnIndexOrThrow throws if the provider does
                // not expose the DATA column.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            // Closed in finally, so the cursor is released on the early return and when the query
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
