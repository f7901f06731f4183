package com.brarotro.qwnw.helper.qrcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.brarotro.qwnw.ui.camera.GraphicOverlay;

/**
 * Generic tracker which is used for tracking or reading a barcode (and can really be used for
 * any type of item).  This is used to receive newly detected items, add a graphical representation
 * to an overlay, update the graphics as the item changes, and remove the graphics when the item
 * goes away.
 */
public class QRCodeGraphicTracker extends Tracker<Barcode>{

    private GraphicOverlay<QRCodeGraphic> mOverlay;
    private QRCodeGraphic mGraphic;

    QRCodeGraphicTracker(GraphicOverlay<QRCodeGraphic> mOverlay, QRCodeGraphic mGraphic
        ) {
        this.mOverlay = mOverlay;
        this.mGraphic = mGraphic;

    }


    @Override
    public void onNewItem(int id, Barcode item) {
        // Only the id is recorded here. The graphic is not put on the overlay until the first
        // update.
        mGraphic.setId(id);

    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        // Re-added on every update, because onMissing takes it off the overlay between detections.
        mOverlay.add(mGraphic);

        mGraphic.updateItem(item);
    }

    /**
     * Hide the graphic when the corresponding object was not detected.  This can happen for
     * intermediate frames temporarily, for example if the object was momentarily blocked from
     * view.
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    /**
     * Called when the item is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
