/*
 * Stand-in for the BGAQRCode scanner library's scanner view (not served by any registry). Plain for
 * the camera: startCamera / startSpotAndShowRect / stopCamera / onDestroy open nothing and never
 * scan by themselves, so onCameraAmbientBrightnessChanged and onScanQRCodeOpenCameraError are
 * never called. decodeQRCode(path) really decodes the picture file (off the main thread, through
 * the subclass, i.e. zxing core) and hands the text to Delegate.onScanQRCodeSuccess on the main
 * thread; a picture without a readable code reports nothing.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 扫码控件
 */
public abstract class QRCodeView extends FrameLayout {

    /** Pictures are read scaled down so that their longer side is at most this many pixels. */
    private static final int MAX_PICTURE_SIDE = 1080;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView = new ScanBoxView();
    private Delegate delegate;

    /**
     * 扫码结果回调
     */
    public interface Delegate {
        /** 识别出了码的内容 */
        void onScanQRCodeSuccess(String result);

        /** 环境光线变暗/变亮 */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** 打开相机出错 */
        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** 打开相机预览：没有相机，不做任何事 */
    public void startCamera() {
    }

    /** 显示扫描框并开始识别：没有相机，不做任何事 */
    public void startSpotAndShowRect() {
    }

    /** 关闭相机预览 */
    public void stopCamera() {
    }

    /** 销毁控件 */
    public void onDestroy() {
    }

    /**
     * 识别图片文件里的码，结果在主线程交给 Delegate
     */
    public void decodeQRCode(final String picturePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processBitmap(readPicture(picturePath));
                if (result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onScanQRCodeSuccess(result);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 识别一张图片，识别不出时返回 null
     */
    protected abstract String processBitmap(Bitmap bitmap);

    private static Bitmap readPicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_PICTURE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
