/*
 * Loads image bytes from a URL or a file, decodes them with power-of-two subsampling to save
 * memory, then scales, crops or JPEG-compresses the result and can write it to disk. Every public
 * loader goes through readBytes and then decodeSampled or BitmapFactory, so a failed step becomes
 * null rather than an exception. Bitmaps made inside a method are recycled as soon as a scaled
 * copy replaces them; a bitmap the caller passes in (bitmapFilter, saveImage) is not recycled.
 */
package com.brinedex.appdroid.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loading, shrinking and saving images. An image location is a file path, a file:// URI or an
 * http(s) URL. The methods that return a Bitmap, byte[] or File give null when the image cannot
 * be read or written. They block, so callers run them off the main thread.
 */
public class ImageUtils {

    /** Reads all bytes at the location, or null. */
    private static byte[] readBytes(String location) {
        if (location == null) {
            return null;
        }
        InputStream in = null;
        try {
            if (location.startsWith("http://") || location.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(location.startsWith("file://") ? location.substring(7) : location);
            }
            // The whole image is buffered in memory so it can be decoded twice, once for bounds
            // and once for pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes with the largest power-of-two subsampling that still keeps at least minWidth x
     * minHeight and at least minPixels pixels.
     */
    private static Bitmap decodeSampled(byte[] bytes, int minWidth, int minHeight, long minPixels) {
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Bytes that are not a decodable image leave the bounds unset, so null is returned before
        // any real decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Each round tries doubling the sample and stops before the halved size would fall under a
        // limit; e.g. 4000x3000 with minWidth 800 and minHeight 1 tries widths 2000, then 1000,
        // then 500, which is under 800, so the sample stays 4 and the result is 1000x750.
        while (true) {
            // sample * 2 stays an int; the long variables keep width * height from overflowing.
            long width = options.outWidth / (sample * 2);
            long height = options.outHeight / (sample * 2);
            if (width < minWidth || height < minHeight || width * height < minPixels) {
                break;
            }
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** Scales down, keeping the aspect ratio, so the bitmap has at most maxPixels pixels. */
    private static Bitmap limitPixels(Bitmap bitmap, int maxPixels) {
        long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
        if (pixels <= maxPixels) {
            return bitmap;
        }
        // The square root of the pixel ratio shrinks both sides by the same factor; e.g. 4000x3000
        // (12,000,000 pixels) with maxPixels 3,000,000 gives scale 0.5 and 2000x1500.
        double scale = Math.sqrt((double) maxPixels / pixels);
        // Math.max keeps each side at least one pixel after truncation.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back the same object, which must then not be recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** The image at the URL, subsampled no further than maxWidth columns. */
    public static Bitmap bitmapFromNetwork(String url, int maxWidth) {
        // minHeight 1 and minPixels 0 make the width the only limit on subsampling.
        return decodeSampled(readBytes(url), maxWidth, 1, 0);
    }

    /** Fits the bitmap to the screen width with bilinear filtering; a narrower one is returned as is. */
    public static Bitmap bitmapFilter(Context context, Bitmap bitmap) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Only a wider bitmap is scaled, and its height keeps the aspect ratio; e.g. 2160x1440 on
        // a 1080-wide screen becomes 1080x720.
        if (bitmap.getWidth() <= screenWidth) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * screenWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
    }

    /**
     * A width x height thumbnail of the image. With crop the middle is cut to that shape;
     * without, the whole image is scaled to fit inside it.
     */
    public static Bitmap createThumbnail(String location, int width, int height, boolean crop) {
        // Subsampling stops before either side would fall below the thumbnail size, so the step
        // that follows only scales down.
        Bitmap bitmap = decodeSampled(readBytes(location), width, height, 0);
        if (bitmap == null) {
            return null;
        }
        Bitmap thumbnail;
        if (crop) {
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        } else {
            // The smaller ratio makes the whole image fit; e.g. 1000x500 into 200x200 gives scale
            // 0.2 and 200x100.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }

    /** The image at path, scaled down to at most maxPixels pixels. */
    public static Bitmap compressImage(String path, int maxPixels) {
        // Subsampling stops while at least maxPixels remain, and limitPixels then trims the rest.
        Bitmap bitmap = decodeSampled(readBytes(path), 1, 1, maxPixels);
        return bitmap == null ? null : limitPixels(bitmap, maxPixels);
    }

    /** Writes the bitmap as a JPEG at path. */
    public static File saveImage(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is fixed at 90, and the bitmap passed in is left as it is.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return saveToFile(out.toByteArray(), path);
    }

    /**
     * The image at path as JPEG bytes, lowering the quality and then the size until it takes at
     * most maxBytes, as far as quality 10 at 1/8 of the size allows.
     */
    public static byte[] compress(String path, int maxBytes) {
        byte[] bytes = readBytes(path);
        // The image is decoded at full size, without subsampling, so every quality is tried before
        // any halving.
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int halvings = 0; ; halvings++) {
            // Qualities 90, 70, 50, 30 and 10 are tried in turn, and the first encoding within
            // maxBytes is returned.
            for (int quality = 90; quality >= 10; quality -= 20) {
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxBytes) {
                    return out.toByteArray();
                }
            }
            // After three halvings, or once a side is under two pixels, the quality-10 try is
            // returned even when it is larger than maxBytes.
            if (halvings == 3 || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
                return out.toByteArray();
            }
            // Integer division halves each side, e.g. 1001x601 becomes 500x300; the bitmap it
            // replaces belongs to this method and is recycled.
            Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            bitmap.recycle();
            bitmap = smaller;
        }
    }

    /** Writes the bytes to path, creating its folder. */
    public static File saveToFile(byte[] bytes, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; a folder that cannot be made shows up as the
        // IOException from FileOutputStream, which gives null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
