/*
 * Stand-in for Luban (not served here): compresses images on a background thread. Files of at most
 * ignoreBy KB, and paths the filter rejects, come back as they are; the others are scaled down
 * (the longer side to at most 1280 px) and written with Bitmap.compress to the target folder (JPEG,
 * or PNG when focusAlpha keeps transparency). The listener is called on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreBy = 100;
        private String targetDir;
        private boolean focusAlpha;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) { paths.add(path); return this; }

        public Builder ignoreBy(int kb) { ignoreBy = kb; return this; }

        public Builder setTargetDir(String dir) { targetDir = dir; return this; }

        public Builder setFocusAlpha(boolean focusAlpha) { this.focusAlpha = focusAlpha; return this; }

        public Builder filter(CompressionPredicate predicate) { this.predicate = predicate; return this; }

        public Builder setCompressListener(OnCompressListener listener) { this.listener = listener; return this; }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            for (String path : paths) {
                main.post(() -> { if (listener != null) listener.onStart(); });
                new Thread(() -> {
                    try {
                        File file = compress(path);
                        main.post(() -> { if (listener != null) listener.onSuccess(file); });
                    } catch (Throwable e) {
                        main.post(() -> { if (listener != null) listener.onError(e); });
                    }
                }).start();
            }
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if ((predicate != null && !predicate.apply(path)) || source.length() <= ignoreBy * 1024L) return source;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) options.inSampleSize *= 2;
            // Luban turns a JPEG by its EXIF orientation; this stub leaves the decoded bitmap as
            // stored.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) throw new IOException("not an image: " + path);
            // Luban writes PNG whenever focusAlpha is set; this stub also needs the bitmap to have
            // alpha, so an opaque image comes out as JPEG.
            boolean png = focusAlpha && bitmap.hasAlpha();
            File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getAbsolutePath());
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + "_" + source.getName().hashCode() + (png ? ".png" : ".jpg"));
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, os);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
