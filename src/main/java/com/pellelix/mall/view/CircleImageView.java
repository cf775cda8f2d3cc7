/*
 * Draws the image as a circle. onDraw gets a bitmap from getBitmap and wraps it in a BitmapShader.
 * It scales the shader so the image covers the whole view, centred, then paints a circle at the
 * centre with a radius of half the shorter side. A drawable that is not a BitmapDrawable is
 * rendered once into a cached bitmap. It is rendered again only when getDrawable returns a
 * different object.
 */
package com.pellelix.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its image centre-cropped into the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Drawable drawable;
    private Bitmap bitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = getBitmap();
        int w = getWidth(), h = getHeight();
        // When there is no bitmap or the view has no size yet, nothing is drawn, not even the
        // normal ImageView content.
        if (b == null || w == 0 || h == 0) {
            return;
        }
        BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the image cover both dimensions. For example, a 100x100 view with
        // a 200x100 bitmap gives scale max(0.5, 1) = 1. The x shift is then (100-200)/2 = -50,
        // which crops 50 px from each side.
        float scale = Math.max(w / (float) b.getWidth(), h / (float) b.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - b.getWidth() * scale) / 2, (h - b.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
    }

    /** The current drawable as a bitmap, rendered once for non-bitmap drawables. */
    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // The cache is keyed on the drawable object itself, so a change of state inside the same
        // drawable is not re-rendered.
        if (d != drawable) {
            drawable = d;
            bitmap = null;
            int w = d == null ? 0 : d.getIntrinsicWidth(), h = d == null ? 0 : d.getIntrinsicHeight();
            // A drawable with no intrinsic size, where width or height is 0 or less, leaves the
            // bitmap null, so onDraw draws nothing.
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                d.setBounds(0, 0, w, h);
                d.draw(c);
            }
        }
        return bitmap;
    }
}
