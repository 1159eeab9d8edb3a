/*
 * Encodes the text with zxing's QRCodeWriter into a module matrix scaled to the requested size,
 * then copies it pixel by pixel into an ARGB bitmap.
 */
package com.brinedex.appdroid.third.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * Draws text as a black-on-white QR code.
 */
public class QRCodeUtils {

    /**
     * Returns a width x height bitmap of the code, or null when the text does not fit a QR code.
     */
    public static Bitmap encodeAsBitmap(String content, int width, int height) {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text encode; MARGIN 1 keeps a one-module white border instead of
        // zxing's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // Row-major layout: with width 200, pixel x=3, y=2 goes to index 2*200+3 = 403, as
        // setPixels expects with stride width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The bitmap is created only after a successful encode, so a failed one allocates nothing.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
