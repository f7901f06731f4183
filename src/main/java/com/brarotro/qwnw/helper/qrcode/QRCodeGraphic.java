/*
 * Draws a green box for one tracked QR code and forwards each update. The tracker calls
 * updateItem, which stores the barcode in a volatile field, asks the overlay to redraw and calls
 * the detector. The overlay later calls draw on the UI thread, which reads the stored barcode.
 */
package com.brarotro.qwnw.helper.qrcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.gms.vision.barcode.Barcode;
import com.brarotro.qwnw.callbacks.QRCodeDetector;
import com.brarotro.qwnw.ui.camera.GraphicOverlay;

/**
 * The overlay graphic of one tracked QR code: it draws a box around the code and passes every
 * barcode it is updated with to the QRCodeDetector callback.
 */
public class QRCodeGraphic extends GraphicOverlay.Graphic {
    private static final String TAG = QRCodeGraphic.class.getName();
    private static final float STROKE_WIDTH = 4.0f;

    private final QRCodeDetector mDetector;
    private final Paint mRectPaint;
    /**
     * Used only in the log line of updateItem.
     */
    private int mId;
    /**
     * volatile because draw may read it on a different thread from the one that writes it.
     */
    private volatile Barcode mBarcode;

    public QRCodeGraphic(QRCodeDetector detector, GraphicOverlay<QRCodeGraphic> overlay) {
        super(overlay);
        mDetector = detector;
        mRectPaint = new Paint();
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /** The tracking id of the code this graphic stands for. */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Keeps the latest barcode for drawing, redraws, and hands the barcode to the detector callback.
     */
    public void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
        Log.d(TAG, "QR code " + mId + " updated");
        if (mDetector != null) {
            // Called on every update, including with null, so the detector must cope with repeats
            // and nulls.
            mDetector.qrCodeDetected(barcode);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A local copy keeps one barcode for both the null check and the drawing, even if
        // updateItem replaces the field in between.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }
        Rect box = barcode.getBoundingBox();
        RectF rect = new RectF(translateX(box.left), translateY(box.top),
                translateX(box.right), translateY(box.bottom));
        // translateX mirrors for the front camera, which swaps left and right.
        rect.sort();
        canvas.drawRect(rect, mRectPaint);
    }
}
