/*
 * Bitmap helpers for screen capture plus a few device queries. The main path is bitmapToRgb565: it
 * reads ARGB pixels, picks a copy, flip or quarter turn from the frame's shape and the rotate
 * value, converts each pixel with toRgb565, and stores it through writeRgb565Pixel into a
 * caller-owned frame after its header. All methods are static.
 */
package com.neu.ssp.mirror.screencap.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.util.List;

public class BitmapUtils {
    public static Class targetClass = null;

    /**
     * Returns a new ARGB_8888 bitmap with width and height swapped. The rotation is about the
     * centre, and the added translation places the image inside the swapped canvas: at (height, 0)
     * for 90 degrees, otherwise at (0, width), which is where a 270-degree turn lands.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, origin.getWidth() / 2.0F, origin.getHeight() / 2.0F);
        float translateX = 0;
        float translateY = 0;
        if (degree == 90) {
            translateX = origin.getHeight();
            translateY = 0;
        } else {
            translateX = 0;
            translateY = origin.getWidth();
        }
        // values[2] and values[5] are the matrix's current x and y translation, so subtracting
        // them makes the total translation exactly translateX, translateY. Example: a 100x50
        // origin at 90 degrees maps source (0,0) to (50,0) in the 50x100 result.
        float[] values = new float[9];
        matrix.getValues(values); // 获取数组中的值
        translateX -= values[2]; // 减去控制宽度部分
        translateY -= values[5]; // 减去控制高度部分
        matrix.postTranslate(translateX, translateY);
        Bitmap rotatedBitmap = Bitmap.createBitmap(origin.getHeight(), origin.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.drawBitmap(origin, matrix, paint);
        return rotatedBitmap;
    }

    /**
     * Flattens a colour onto white by its alpha, then packs it as RGB565. Opaque 0xFFFF0000 gives
     * 0xF800 and opaque white gives 0xFFFF; a colour of exactly 0 skips the blend and stays 0.
     */
    private static int toRgb565(int color) {
        // first blend the color to white based on the alpha channel
        int alpha = 0xFF & (color >> 24);
        if (alpha < 255) {            // handle rounding errors
            if (color != 0) {            // handle true black
                float f = ((float) alpha) / 255.0f;
                color = ((int) ((1.0f - f) * 255 + (0xFF & (color >> 16)) * f) << 16)
                        | ((int) ((1.0f - f) * 255 + (0xFF & (color >> 8)) * f) << 8)
                        | (int) ((1.0f - f) * 255 + (0xFF & color) * f);
            }
        }
        // color >> 8 puts red bits 23-19 at 15-11, color >> 5 puts green bits 15-10 at 10-5, and
        // color >> 3 puts blue bits 7-3 at 4-0; the masks drop everything else, including sign
        // bits from the shift.
        color = ((0xF8 << 8) & (color >> 8)) | ((0xFC << 3) & (color >> 5)) | (0x1F & (color >> 3));
        return color;
    }

    // pixel data is written after a 512-byte header, little-endian
    private static void writeRgb565Pixel(short pixel, byte[] frame, int offset) {
        // offset is the pixel index times 2, so the frame needs at least 512 + 2 * width * height
        // bytes.
        frame[offset + 512 + 1] = (byte) ((pixel >> 8) & 0xFF);
        frame[offset + 512] = (byte) (pixel & 0xFF);
    }


    /**
     * Fills and returns the given frame, or returns null for a null bitmap. The bitmap must be at
     * least width by height for getPixels.
     */
    public static byte[] bitmapToRgb565(Bitmap bitmap, int width, int height, byte[] frame, int rotate) {
        short pixel;
        int imgW = width;
        int imgH = height;

        int area = imgW * imgH;
        int[] pix = new int[area];

        if (null == bitmap) {
            return null;
        } else {
            bitmap.getPixels(pix, 0, imgW, 0, 0, imgW, imgH);
        }
        // 0: copy as is, 1: flip vertically, 2: rotate counter-clockwise, 3: rotate clockwise
        switch (imgW <= imgH ? 180 == rotate ? 1 : 0 : 270 == rotate ? 2 : 3) {
            case 0: {
                for (int i = 0; i < area; i++) {
                    pixel = (short) toRgb565(pix[i]);
                    writeRgb565Pixel(pixel, frame, i * 2);
                }
            }
            break;

            case 1: {
                for (int h = imgH - 1; h >= 0; h--) {
                    for (int w = 0; w < imgW; w++) {
                        pixel = (short) toRgb565((int) pix[w + h * imgW]);
                        writeRgb565Pixel(pixel, frame, ((imgH - 1 - h) * imgW + w) * 2);
                    }
                }
            }
            break;

            case 2: {
                for (int w1 = imgW - 1; w1 >= 0; w1--) {
                    for (int h1 = 0; h1 < imgH; h1++) {
                        pixel = (short) toRgb565((int) pix[w1 + h1 * imgW]);
                        // Source column w1 becomes output row imgW - 1 - w1; with width 4, source
                        // pixel (3, 0) lands at index 0.
                        writeRgb565Pixel(pixel, frame, ((imgW - 1 - w1) * imgH + h1) * 2);
                    }
                }
            }
            break;

            case 3: {
                for (int w2 = 0; w2 < imgW; w2++) {
                    for (int h2 = imgH - 1; h2 >= 0; h2--) {
                        pixel = (short) toRgb565((int) pix[w2 + h2 * imgW]);
                        // Source column w2 becomes output row w2, so source pixel (0, imgH - 1)
                        // lands at index 0.
                        writeRgb565Pixel(pixel, frame, (w2 * imgH + imgH - 1 - h2) * 2);
                    }
                }
            }
            break;
        }
        return frame;
    }

    public static Matrix scaleMatrix(int origineWidth, int originHeight, int targetWidth, int targetHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) targetWidth / origineWidth, (float) targetHeight / originHeight);
        return matrix;
    }

    public static String getExternalStoragePath() {
        // 获取SdCard状态
        String state = android.os.Environment.getExternalStorageState();

        // 判断SdCard是否存在并且是可用的
        File sdCardDir = null;
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            sdCardDir = android.os.Environment.getExternalStorageDirectory();
        }
        if (sdCardDir != null) {
            return sdCardDir.toString();
        } else {
            return null;
        }
    }

    /**
     * The index mapping sends source (x, y) to (height - 1 - y, x) in a height by width result, a
     * quarter turn clockwise; with width 3 and height 2, source (2, 0) ends at (1, 2), the
     * bottom-right corner.
     */
    public static Bitmap transposeBitmap(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        int[] frame = new int[height * width];
        int[] pixels = new int[width * height];
        origin.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < width; i++) {
            for (int h = height - 1; h >= 0; h--) {
                frame[(height - h - 1) + i * height] = pixels[h * width + i];
            }
        }
        Bitmap returnBm = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        returnBm.setPixels(frame, 0, height, 0, 0, height, width);

        return returnBm;
    }

    /**
     * Returns true only when this package's process is found at IMPORTANCE_FOREGROUND. A null
     * context or a missing process gives false.
     */
    public static boolean isAppInForeground(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Only the first process whose name equals the package name is checked; the loop stops
        // there whatever its importance.
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.processName.equals(ctx.getPackageName())) {
                LogUtil2.log("appProcess.importance =" + appProcess.importance + ",context.getClass().getName()=" + ctx.getClass().getName());
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Scans at most 30 running services for an exact class name match; an empty list gives false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Takes the width by height region from (0, 0) and applies the matrix with filtering; the
     * region must fit inside origin or createBitmap throws.
     */
    public static Bitmap createTransformedBitmap(Bitmap origin, Matrix matrix, int width, int height) {
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
