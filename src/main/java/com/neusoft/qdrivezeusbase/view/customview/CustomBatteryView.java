/*
 * Draws a battery gauge: a bitmap outline plus a filled rectangle whose width follows a 0-100
 * progress value. setProgress clamps the value and asks for a redraw, onDraw paints the bitmap and
 * then the fill, and onMeasure sizes the view to the bitmap. useBlackTheme swaps both the bitmap
 * and the fill colour resource that onDraw reads.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.neusoft.qdrivezeusbase.R;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CustomBatteryView extends View {
    private Paint paint;
    private Bitmap batteryBitmap;
    private Context context;
    /**
     * Upper bound for progress; setProgress clamps to it and onDraw divides by it to get the fill
     * fraction.
     */
    private final int maxProgress = 100;
    private int progress = 0;
    /**
     * A colour resource id, not a colour value; onDraw resolves it through getResources on every
     * draw.
     */
    private int fillColorRes = R.color.color_battery_white;
    private Lock lock = new ReentrantLock();

    public CustomBatteryView(Context context) {
        super(context);
        this.context = context;
        initResources();
    }

    public CustomBatteryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initResources();
    }

    public CustomBatteryView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initResources();
    }

    private void initResources() {
        paint = new Paint();
        batteryBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.battery_white_image);
    }

    public void useBlackTheme() {
        // Only the fields change here; the new bitmap and colour appear when the view is next
        // drawn, and the new size when it is next measured.
        batteryBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.battery_black_image);
        fillColorRes = R.color.color_battery_black;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            lock.lock();
            super.onDraw(canvas);

            canvas.drawBitmap(batteryBitmap, 0, 0, paint);

            paint.setColor(getResources().getColor(fillColorRes));
            paint.setStyle(Paint.Style.FILL);
            // The fill's right edge scales with progress. For example, a 52-pixel-wide bitmap at
            // progress 50 gives 4 + (52 - 12) * 50 / 100 = 24. Multiplying before dividing keeps
            // integer division from truncating small values to 0.
            canvas.drawRect(new Rect(4, 5, 4 + (batteryBitmap.getWidth() - 12) * progress / maxProgress , batteryBitmap.getHeight() - 5),paint);
        } catch (Exception e) {
            //ignore any exception
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size that super.onMeasure derived from the parent's spec with the bitmap's
        // own pixel size.
        setMeasuredDimension(batteryBitmap.getWidth(), batteryBitmap.getHeight());
    }

    public void setProgress(int progress) {
        // Clamps to 0..100 in two steps, so -5 becomes 0 and 150 becomes 100.
        progress = (progress < 0 ? 0 : progress);
        this.progress = (progress > maxProgress ? maxProgress : progress);
        invalidate();
    }
}
