/*
 * Decodes pictures from files or assets at a reduced size and shows them in an ImageView, falling
 * back to a placeholder. Each decode first reads only the bounds, then picks a power-of-two sample
 * with sampleSize, then decodes again with it. loadImage tries the file and then the asset.
 * loadImageWithAssetFallback uses only the asset and can keep it in a shared memory cache.
 * compressBitmapToFile is the write side: it scales a picture down and saves it as JPEG.
 */
package com.lormetix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    // Bound of a picture shown where the caller gives no size.
    private static final int DEFAULT_SIZE = 256;

    /**
     * The limit counts pixel bytes, since sizeOf returns getByteCount. Least recently used bitmaps
     * are evicted once 4 MiB is passed.
     */
    private static final LruCache<String, Bitmap> assetCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    // The picture in the file, sampled down by a power of two while it stays at least
    // reqWidth x reqHeight; null when the file is missing or not a picture.
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass fills outWidth and outHeight without allocating pixels. For a
        // non-picture they stay -1, so sampleSize keeps 1 and the second decode gives null.
        decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return decodeFile(path, options);
    }

    // The larger side of the picture in the file, 0 when it can't be read.
    public static int getImageMaxDimension(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) return 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        // outWidth and outHeight are -1 when the file can't be decoded, so max with 0 gives 0.
        return Math.max(Math.max(options.outWidth, options.outHeight), 0);
    }

    // Writes the picture as JPEG, scaled down to fit maxWidth x maxHeight (kept as it is when
    // smaller or when a bound is 0).
    public static void compressBitmapToFile(Bitmap source, File file, int maxWidth, int maxHeight) throws IOException {
        if (source == null) throw new IOException("The picture can't be read");
        Bitmap bitmap = source;
        if (maxWidth > 0 && maxHeight > 0
                && (source.getWidth() > maxWidth || source.getHeight() > maxHeight)) {
            // One factor for both sides keeps the aspect ratio. Example: 2000x1000 into 800x800
            // gives min(0.4, 0.8) = 0.4, which is 800x400. Math.max(1, …) keeps a very thin
            // picture at least one pixel wide.
            float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
            bitmap = Bitmap.createScaledBitmap(source,
                    Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. compress returns false when it can't write, which is turned into
            // an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Can't write " + file);
            }
        } finally {
            // Only the scaled copy made here is recycled; the caller's source stays usable.
            if (bitmap != source) bitmap.recycle();
        }
    }

    // Shows the picture file if it exists, else the asset (when assetPath is not null), else the
    // placeholder (none for 0). size bounds the decoded picture; 0 or less takes a default.
    public static void loadImage(Context context, String file, String assetPath, int placeholderRes, int size, ImageView view) {
        // The bound is square, so the decoded picture stays at least bound pixels on both sides
        // when the file is that large.
        int bound = size > 0 ? size : DEFAULT_SIZE;
        Bitmap bitmap = decodeSampledBitmap(file, bound, bound);
        if (bitmap == null && assetPath != null) {
            bitmap = decodeAsset(context, assetPath, bound);
        }
        show(view, bitmap, placeholderRes);
    }

    // Shows the asset picture, or the placeholder (none for 0) when there is none. Decoded
    // assets are kept in memory for the next call when useCache is set.
    public static void loadImageWithAssetFallback(Context context, boolean useCache, String assetPath, int placeholderRes, int size, ImageView view) {
        int bound = size > 0 ? size : DEFAULT_SIZE;
        // The key holds the bound, so one asset at two sizes makes two cache entries, e.g.
        // "a.png@256" and "a.png@512".
        String key = assetPath + "@" + bound;
        Bitmap bitmap = useCache && assetPath != null ? assetCache.get(key) : null;
        if (bitmap == null && assetPath != null) {
            bitmap = decodeAsset(context, assetPath, bound);
            if (bitmap != null && useCache) assetCache.put(key, bitmap);
        }
        show(view, bitmap, placeholderRes);
    }

    private static void show(ImageView view, Bitmap bitmap, int placeholderRes) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        } else {
            // With no picture and no placeholder, the view is emptied instead of keeping its
            // previous image.
            view.setImageDrawable(null);
        }
    }

    // Like BitmapFactory.decodeFile, with the stream opened here.
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // The stream is closed after decoding. A file that can't be opened gives null, the same
        // result as a bounds-only decode.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decodeAsset(Context context, String assetPath, int bound) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The asset is opened twice because the bounds pass consumes the first stream.
            try (InputStream in = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, bound, bound);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // A bound of 0 or less means no sampling: full size.
        if (reqWidth <= 0 || reqHeight <= 0) return sample;
        // Doubles while halving once more still meets both bounds. Example: 4000x3000 with 256x256
        // gives 2, 4, then 8 (500x375), and stops, since 16 would give 250.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
