/*
 * Draws a round progress indicator sized from the smaller half of the view: a grey background
 * ring, a red arc swept in proportion to progress, and the percentage text centred inside.
 * setProgress clamps the value and redraws; onDraw recomputes all geometry from the current size
 * each time.
 */
package com.pellelix.mall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pellelix.mall.R;

/**
 * A grey ring with a red arc for the progress (0..100, clockwise from the top) and "N%" in the
 * middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 shows as 100 and -5 as 0, and the arc never
        // exceeds a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // For a 120x120 view: cx = 60, stroke = 10, radius = 55, so the stroke's outer edge sits
        // exactly on the view's edge.
        float stroke = Math.min(cx, cy) / 6f;
        float radius = Math.min(cx, cy) - stroke / 2f;
        int red = getResources().getColor(R.color.text_red);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.text_shallowest));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(red);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees (the top) and sweeps clockwise; progress 25 gives a 90-degree arc.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
