/*
 * Keeps an insertion-ordered set of Graphic items under mLock, together with the preview size and
 * facing set by setCameraInfo. Every change posts an invalidate. onDraw then recomputes the
 * view-to-preview scale factors and, still holding the lock, draws each graphic in the order it
 * was added. Graphics read those factors and the facing through translateX and translateY while
 * they draw.
 */
package com.brarotro.qwnw.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A view drawn over the camera preview that draws a set of graphics, such as the box of a detected
 * code. Graphics give positions in the preview frame (turned upright); {@link Graphic} scales them
 * to the view, and mirrors them for the front camera. Graphics may be added and removed from any
 * thread; the view redraws itself after each change.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object mLock = new Object();
    private final Set<T> mGraphics = new LinkedHashSet<>();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mFacing = CameraInfo.CAMERA_FACING_BACK;
    /**
     * Both factors stay 1.0 until a non-zero preview size is known, so positions are drawn
     * unscaled until then.
     */
    private float mWidthScaleFactor = 1.0f;
    private float mHeightScaleFactor = 1.0f;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes every graphic. */
    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    /** Adds a graphic; adding one that is already here changes nothing but the redraw. */
    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The size of the preview frames (upright) the graphics' positions refer to, and the camera's
     * facing (CameraInfo.CAMERA_FACING_*).
     */
    void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            if (mPreviewWidth != 0 && mPreviewHeight != 0) {
                // A 1080-pixel-wide view over a 720-pixel-wide preview gives a factor of 1.5.
                mWidthScaleFactor = (float) getWidth() / (float) mPreviewWidth;
                mHeightScaleFactor = (float) getHeight() / (float) mPreviewHeight;
            }
            for (Graphic graphic : mGraphics) {
                // Drawing happens inside the lock, so graphics added or removed during a draw wait
                // until it finishes.
                graphic.draw(canvas);
            }
        }
    }

    /**
     * One item drawn on the overlay. Subclasses draw in draw(Canvas), converting preview positions
     * with translateX/translateY, and call postInvalidate() when what they draw changes.
     */
    public static abstract class Graphic {
        private final GraphicOverlay<?> mOverlay;

        public Graphic(GraphicOverlay<?> overlay) {
            mOverlay = overlay;
        }

        /** Draws the graphic; called from the overlay's onDraw. */
        public abstract void draw(Canvas canvas);

        /** A horizontal position in the preview, as a position in the overlay. */
        public float translateX(float x) {
            // With a factor of 1.5, x=100 maps to 150. For the front camera it is mirrored to the
            // overlay width minus 150, e.g. 1080-150=930.
            float scaled = x * mOverlay.mWidthScaleFactor;
            if (mOverlay.mFacing == CameraInfo.CAMERA_FACING_FRONT) {
                return mOverlay.getWidth() - scaled;
            }
            return scaled;
        }

        /** A vertical position in the preview, as a position in the overlay. */
        public float translateY(float y) {
            return y * mOverlay.mHeightScaleFactor;
        }

        /** Asks the overlay to redraw. */
        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }
}
