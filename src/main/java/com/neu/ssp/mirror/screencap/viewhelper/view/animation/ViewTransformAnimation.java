/*
 * Emulates per-view transform properties by installing a zero-length Animation on a view; its
 * filled-after Transformation carries alpha and a matrix built from the stored rotation, scale,
 * pivot and translation. Callers get one instance per view from getOrCreate and change values
 * through the setters. Each geometric setter records the view's transformed bounds in parent
 * coordinates, updates the field, then invalidates the union of the old and new bounds on the
 * parent. When the view is next drawn, the framework calls applyTransformation, which rebuilds the
 * matrix from the current fields. Only a weak reference to the view is held, so methods that need
 * the view do nothing or return 0 once it is collected.
 */
package com.neu.ssp.mirror.screencap.viewhelper.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation that applies alpha, pivot, rotation, scale and translation to a view.
 */
public final class ViewTransformAnimation extends Animation {

    /**
     * Parses the SDK string and is true below API level 11.
     */
    public static final boolean isLegacySdk =
            Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    /**
     * Views are held as weak keys, so an entry disappears once its view is collected; the value
     * reaches the view only through viewRef.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animators =
            new WeakHashMap<View, ViewTransformAnimation>();

    private final WeakReference<View> viewRef;
    private final Camera camera = new Camera();
    /**
     * These are the identity values: alpha 1 and scale 1 leave the view unchanged, and rotation
     * and translation start at 0.
     */
    private float alpha = 1f;
    private float pivotX;
    private float pivotY;
    /**
     * Stays false until a pivot setter runs, and while it is false computeMatrix uses the view's
     * centre. Setting either axis sets it, so the other axis then uses its own field, which is 0
     * unless that axis was also set: setPivotX(10) alone gives a pivot of (10, 0).
     */
    private boolean pivotSet;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translationX;
    private float translationY;
    /**
     * viewBounds holds the bounds from before a change and tempBounds the bounds after it; matrix
     * is scratch space for computeBounds, so setter calls allocate no Matrix.
     */
    private final RectF viewBounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();

    private ViewTransformAnimation(View view) {
        // Zero duration with fill-after keeps the final transformation applied after the animation
        // ends, so the stored values stay on screen. Installing this object as the view's
        // animation is what makes the framework call applyTransformation.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public static ViewTransformAnimation getOrCreate(View view) {
        ViewTransformAnimation editor = animators.get(view);
        // An existing editor is reused only while it is still the view's animation. If something
        // else replaced it, a new editor is installed and overwrites the map entry, and the old
        // values are not carried over.
        if (editor == null || editor != view.getAnimation()) {
            // No animation found, or the view's animation was replaced
            editor = new ViewTransformAnimation(view);
            animators.put(view, editor);
        }
        return editor;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            // interpolatedTime is ignored, so the result depends only on the stored fields.
            computeMatrix(t.getMatrix(), view);
        }
    }

    public void setTranslationX(float translationX) {
        // An equal value returns early, with no bounds computation and no invalidation.
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            // Stores x relative to the view's left edge: with left 20, x 50 gives translationX 30,
            // and getX then returns 20 + 30.
            setTranslationX(x - view.getLeft());
        }
    }

    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    public void setPivotX(float pivotX) {
        if (!pivotSet || this.pivotX != pivotX) {
            captureBounds();
            pivotSet = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }

    public void setPivotY(float pivotY) {
        if (!pivotSet || this.pivotY != pivotY) {
            captureBounds();
            pivotSet = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            captureBounds();
            this.rotationX = rotationX;
            invalidateBounds();
        }
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            captureBounds();
            this.rotationY = rotationY;
            invalidateBounds();
        }
    }

    public void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            captureBounds();
            this.rotationZ = rotationZ;
            invalidateBounds();
        }
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateBounds();
        }
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }

    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // Alpha does not move the view, so only the view itself is invalidated, not a region
            // of the parent.
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public void setScrollX(int scrollX) {
        View view = viewRef.get();
        if (view != null) {
            // Scroll is not stored here; it goes straight to the view, and the other axis keeps
            // its value.
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    public void setScrollY(int scrollY) {
        View view = viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), scrollY);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public int getScrollX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public int getScrollY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public float getX() {
        View view = viewRef.get();
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    private void computeMatrix(Matrix matrix, View view) {
        float scaleX = this.scaleX, scaleY = this.scaleY;
        float rotationX = this.rotationX, rotationY = this.rotationY, rotationZ = this.rotationZ;
        float w = view.getWidth(), h = view.getHeight();
        // Without an explicit pivot the centre is used: a 100 by 40 view pivots at (50, 20).
        float px = pivotSet ? pivotX : w / 2f;
        float py = pivotSet ? pivotY : h / 2f;

        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera c = camera;
            c.save();
            c.rotateX(rotationX);
            c.rotateY(rotationY);
            c.rotateZ(-rotationZ);
            c.getMatrix(matrix);
            c.restore();

            // The Camera rotates about the origin. Moving the pivot to the origin first and back
            // afterwards makes the rotation turn around (px, py).
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        if (scaleX != 1 || scaleY != 1) {
            matrix.postScale(scaleX, scaleY);
            // postScale scales about the origin, and this shift, equal to -px * (scaleX - 1), puts
            // the pivot back. With w 100, px 50 and scaleX 2, dx is -50, so x 50 scales to 100 and
            // returns to 50.
            float dx = -(px / w) * (w * scaleX - w);
            float dy = -(py / h) * (h * scaleY - h);
            matrix.postTranslate(dx, dy);
        }

        // Translation is applied last, after rotation and scale.
        matrix.postTranslate(translationX, translationY);
    }

    private void computeBounds(RectF bounds, View view) {
        // Bounds in view-local coordinates are mapped through the current matrix, then offset by
        // left and top into the parent's coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        computeMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        // Edges are swapped if the mapped rectangle came out inverted, which keeps left <= right
        // and top <= bottom for the union and rounding that follow.
        if (bounds.right < bounds.left) {
            float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void invalidateBounds() {
        final View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            final RectF bounds = tempBounds;
            computeBounds(bounds, view);
            // The union makes the parent redraw both where the view was and where it now is: old
            // 10..50 and new 30..70 invalidate 10..70. Floor and ceil then round outward to whole
            // pixels.
            bounds.union(viewBounds);
            ((View) view.getParent()).invalidate((int) Math.floor(bounds.left),
                    (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        }
    }

    /**
     * Must run before a field changes, so that viewBounds holds the old transform for the union in
     * invalidateBounds.
     */
    private void captureBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(viewBounds, view);
        }
    }
}
