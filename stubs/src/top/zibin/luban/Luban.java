// Stand-in for the Luban image compressor: off the main thread, an image larger than ignoreBy KB is decoded
// with a power-of-two inSampleSize (long side near 1280 px) and re-encoded as JPEG into the target dir.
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

public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private String path;
        private int ignoreBy = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreBy = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener makes the posted calls throw on the main thread here, whereas Luban
         * skips callbacks when none is set.
         */
        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                main.post(() -> listener.onStart());
                try {
                    File result = compress();
                    main.post(() -> listener.onSuccess(result));
                } catch (Throwable e) {
                    main.post(() -> listener.onError(e));
                }
            }).start();
        }

        private File compress() throws IOException {
            File src = new File(path);
            if ((predicate != null && !predicate.apply(path)) || src.length() <= ignoreBy * 1024L) {
                return src;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int longSide = Math.max(opts.outWidth, opts.outHeight);
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // The sample size doubles while one more halving still leaves the long side at least
            // 1280 px (4000 px gives 2), unlike Luban's own size rule; Luban's EXIF rotation of
            // JPEGs is not done here.
            while (longSide / (opts.inSampleSize * 2) >= 1280) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getAbsolutePath());
            dir.mkdirs();
            File out = new File(dir, System.currentTimeMillis() + "_" + src.getName().replaceAll("\\.\\w+$", "") + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
