package com.neusoft.qdrivelink.interconnection;

import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.neusoft.qdrivelink.server.MyAccessibilityService;

import java.util.HashMap;
import java.util.List;

/**
 * Plays the car's touches and phone keys on this phone. Only the instance the system binds (after
 * the user turns the service on) can dispatch, so callers use {@link #instance}.
 */
public class MouseAccessibilityService extends MyAccessibilityService {
    // 系统绑定的服务实例，未开启时为 null
    public static volatile MouseAccessibilityService instance;
    // 每段笔画的时长（毫秒）
    private static final long STROKE_MILLIS = 10L;
    private final HashMap<Byte, GestureDescription.StrokeDescription> strokes = new HashMap<>();
    private final HashMap<Byte, float[]> lastPoints = new HashMap<>();

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    /**
     * Each finger is one stroke, continued from packet to packet until its up action.
     *
     * @param action 触摸事件 id
     * @param points 手指列表，touchFinger 1 按下，2 抬起，3 移动
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void dispatchTouch(int action, List<TouchPointInfo> points) {
        GestureDescription.Builder builder = new GestureDescription.Builder();
        for (TouchPointInfo point : points) {
            boolean up = point.touchFinger == 2;
            GestureDescription.StrokeDescription last = strokes.get(point.pointerId);
            float[] from = lastPoints.get(point.pointerId);
            Path path = new Path();
            GestureDescription.StrokeDescription stroke;
            if (point.touchFinger == 1 || last == null) {
                path.moveTo(point.x, point.y);
                stroke = new GestureDescription.StrokeDescription(path, 0, STROKE_MILLIS, !up);
            } else {
                path.moveTo(from[0], from[1]);
                path.lineTo(point.x, point.y);
                stroke = last.continueStroke(path, 0, STROKE_MILLIS, !up);
            }
            if (up) {
                strokes.remove(point.pointerId);
                lastPoints.remove(point.pointerId);
            } else {
                strokes.put(point.pointerId, stroke);
                lastPoints.put(point.pointerId, new float[]{point.x, point.y});
            }
            builder.addStroke(stroke);
        }
        if (!points.isEmpty()) {
            dispatchGesture(builder.build(), null, null);
        }
    }

    public void performBack() {
        performGlobalAction(GLOBAL_ACTION_BACK);
    }

    public void performRecent() {
        performGlobalAction(GLOBAL_ACTION_RECENTS);
    }

    public void performHome() {
        performGlobalAction(GLOBAL_ACTION_HOME);
    }

    /**
     * One finger of a car touch packet.
     */
    public static class TouchPointInfo {
        byte pointerId;
        byte touchFinger;
        float x;
        float y;

        public TouchPointInfo(byte pointerId, byte touchFinger, float x, float y) {
            this.pointerId = pointerId;
            this.touchFinger = touchFinger;
            this.x = x;
            this.y = y;
        }
    }
}
