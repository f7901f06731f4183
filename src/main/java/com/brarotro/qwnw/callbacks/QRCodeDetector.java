/*
 * Called synchronously from QRCodeGraphic.updateItem on every update of a tracked code, not just
 * the first.
 */
package com.brarotro.qwnw.callbacks;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Told of each QR code the camera tracker reads. A null barcode means no code could be read.
 */
public interface QRCodeDetector {
    void qrCodeDetected(Barcode barcode);
}
