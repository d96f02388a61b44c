/*
 * Draws a text caption onto a copy of a bitmap: the copy is made mutable, and the text is laid out
 * white at 15 dp, centred and wrapped to the bitmap's width. It is drawn 3 dp below the top edge,
 * and on any exception the untouched input bitmap is returned instead.
 */
package com.neusoft.qdrivezeusbase.utils.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class BitmapUtils {

    public static Bitmap drawTextToBitmap(Context context, Bitmap bp, String string) {
        try {
            float scale = context.getResources().getDisplayMetrics().density;

            Bitmap.Config bitmapConfig = bp.getConfig();
            // A null config is replaced with ARGB_8888 so the copy below gets a concrete pixel
            // format.
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // resource bitmaps are immutable,
            // so we need to convert it to mutable one
            Bitmap mutableBitmap = bp.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(mutableBitmap);
            // 新建paint
            TextPaint paint = new TextPaint();
            paint.setDither(true);// 获取跟清晰的图像采样
            paint.setFilterBitmap(true);// 过滤一些
            paint.setColor(Color.WHITE);
            // Sizes scale with screen density: at density 2.0 the text is 30 px and the vertical
            // offset below is 6 px.
            paint.setTextSize((int) (15 * scale));
            StaticLayout layout = new StaticLayout(string, paint, mutableBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

            canvas.translate(0.0F, 3 * scale); // position the text
            layout.draw(canvas);

            return mutableBitmap;
        } catch (Exception e) {
            // The caller then gets the original bitmap, which may be immutable, with no text drawn
            // on it.
            return bp;
        }
    }

}
