/*
 * Singleton that turns a string into a QR-code Bitmap with zxing's QRCodeWriter.
 */
package com.pellelix.mall.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class ZXingUtil {

    private static final ZXingUtil INSTANCE = new ZXingUtil();

    public static ZXingUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Black-on-white QR code of the content (UTF-8), or null when it cannot be encoded.
     */
    public Bitmap createQRCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The pixel array is sized from the matrix rather than from the requested width and
            // height.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // Pixels are stored row by row at index y*w+x. For example, with w=200 the cell (3,1)
            // is at index 203.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
