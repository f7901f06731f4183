package com.brarotro.qwnw.helper.qrcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.brarotro.qwnw.callbacks.QRCodeDetector;
import com.brarotro.qwnw.ui.camera.GraphicOverlay;

/**
 * Factory for creating a tracker and associated graphic to be associated with a new barcode.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each barcode.
 */
public class QRCcodeTrackerFactory implements MultiProcessor.Factory<Barcode>{
    private GraphicOverlay<QRCodeGraphic> mGraphicOverlay;
    private QRCodeDetector callBackBarCodeDetector;

    public QRCcodeTrackerFactory(QRCodeDetector callBackBarCodeDetector, GraphicOverlay<QRCodeGraphic> barcodeGraphicOverlay){
        mGraphicOverlay = barcodeGraphicOverlay;
        this.callBackBarCodeDetector=callBackBarCodeDetector;
    }


    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // Called once per newly seen barcode. Each tracker gets its own graphic, but all share one
        // overlay and one detector callback.
        QRCodeGraphic graphic = new QRCodeGraphic(callBackBarCodeDetector,mGraphicOverlay);

        return new QRCodeGraphicTracker(mGraphicOverlay, graphic);
    }
}
