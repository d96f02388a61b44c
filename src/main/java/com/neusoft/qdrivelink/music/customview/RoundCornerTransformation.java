/*
 * Rounds the corners of a Picasso-loaded bitmap. It paints a rounded rectangle with a 6 dp radius
 * into a new ARGB_8888 bitmap of the same size, then draws the source over it with SRC_ATOP, so
 * only pixels over that shape stay opaque.
 */
package com.neusoft.qdrivelink.music.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class RoundCornerTransformation implements Transformation {
    private Context context;
    public RoundCornerTransformation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int roundPx = MusicUtils.dpToPx(6, context);

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(new Rect(0, 0, width, height));
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        Paint paint2 = new Paint();
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(source, 0, 0, paint2);

        // Picasso requires a transformation that returns a new bitmap to recycle the source, so
        // source must not be used after this.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // A fixed cache key, so Picasso treats every instance as the same transformation.
        return "roundcorner";
    }
}
