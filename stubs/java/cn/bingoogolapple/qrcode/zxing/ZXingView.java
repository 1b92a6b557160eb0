/*
 * Stand-in for the BGAQRCode scanner library's ZXing-backed view (not served by any registry): a
 * QRCodeView (usable in a layout XML) whose picture decoding is done by zxing core with the hints
 * given to setType.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * 用 zxing 识别的扫码控件
 */
public class ZXingView extends QRCodeView {

    private Map<DecodeHintType, Object> hints;

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置识别的码的种类和 zxing 识别参数（BarcodeType.ALL：不限制码的格式）
     */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hints) {
        this.hints = hints;
    }

    @Override
    protected String processBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        // The hybrid binarizer suits photos; the global one catches some flat, low-contrast codes.
        for (Binarizer binarizer : new Binarizer[]{new HybridBinarizer(source), new GlobalHistogramBinarizer(source)}) {
            try {
                return reader.decode(new BinaryBitmap(binarizer), hints).getText();
            } catch (NotFoundException e) {
                // try the next binarizer
            }
        }
        return null;
    }
}
