/*
 * Turns a string into a QR code bitmap. zxing encodes the text into a bit matrix of the requested
 * size, each set bit becomes a black pixel and each clear bit a white one, and the pixel array is
 * then copied into an ARGB_8888 bitmap.
 */
package com.altania.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes as black-on-white bitmaps with zxing.
 */
public class ZXingUtils {

    /**
     * 生成二维码图片
     *
     * @param text   二维码内容
     * @param width  宽度
     * @param height 高度
     * @return 二维码图片，内容为空或无法编码时为null
     */
    public static Bitmap createQRImage(String text, int width, int height) {
        // Null or empty text returns null without calling the encoder.
        if (text == null || text.length() < 1) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets content outside ASCII, such as Chinese text, be encoded.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: for width 200, cell (x=5, y=2) lands at index
                    // 2*200+5 = 405.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width match the row-by-row layout filled above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
