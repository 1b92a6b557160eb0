/*
 * Stand-in for the Luban image compression library (not served by any registry): a small
 * replacement. launch() reads the picture scaled down (longer side at most 1280 px), writes it with
 * Bitmap.compress (PNG stays PNG, everything else becomes JPEG at quality 60) to a new file in
 * <cache dir>/luban, and calls onStart, then onSuccess(new file) or onError on the main thread.
 * All launches share one worker thread, so results arrive in the order the launches were made.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 鲁班图片压缩
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * 压缩一张图片的设置
     */
    public static class Builder {
        private final Context context;
        private File file;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 开始压缩（后台线程），结果回到主线程
         */
        public void launch() {
            final File targetDir = new File(context.getCacheDir(), "luban");
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
            WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress(file, targetDir);
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(result);
                            }
                        });
                    } catch (final Exception e) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            });
        }
    }

    private static File compress(File source, File targetDir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        boolean png = "image/png".equals(options.outMimeType);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("not a readable picture: " + source);
        }
        if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        File target = File.createTempFile("luban_", png ? ".png" : ".jpg", targetDir);
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    /** Reads the picture from a stream of the file (as decodeFile does, closing it here). */
    private static Bitmap decode(File source, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
