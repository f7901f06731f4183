/*
 * Stand-in for com.google.android.gms.vision.barcode.BarcodeDetector of Google Play services vision
 * (play-services-vision), which is not served for the support-library versions this project builds with.
 * It decodes QR codes with ZXing (com.google.zxing core) from the luminance plane of each frame, so it
 * needs no downloaded dependencies and is always operational. The same text keeps the same id across
 * frames, which is how MultiProcessor tracks a code from frame to frame.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class BarcodeDetector extends Detector<Barcode> {
    private static final String TAG = BarcodeDetector.class.getName();

    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private final Map<String, Integer> mIds = new HashMap<>();

    private BarcodeDetector() {
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Looks for one QR code in the frame. The result is empty when none is found; otherwise it holds
     * the code under the id its text was first given.
     */
    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        if (frame == null) {
            throw new IllegalArgumentException("No frame supplied.");
        }
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        byte[] luminance = luminance(frame.getGrayscaleImageData(), width * height);

        Result result;
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            // QRCodeReader returns at most one code, so unlike the library's detector, which
            // reports every barcode it finds, a frame showing two QR codes yields only one of
            // them.
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
        } catch (ReaderException e) {
            // No readable QR code in this frame.
            return barcodes;
        } finally {
            mReader.reset();
        }
        if (result.getText() == null) {
            return barcodes;
        }
        Point[] points = upright(result.getResultPoints(), width, height, metadata.getRotation());
        barcodes.put(idFor(result.getText()), new Barcode(result.getText(), points));
        Log.d(TAG, "decoded a QR code in frame " + metadata.getId());
        return barcodes;
    }

    private int idFor(String text) {
        Integer id = mIds.get(text);
        if (id == null) {
            id = mIds.size();
            mIds.put(text, id);
        }
        return id;
    }

    /** The first length bytes of the buffer, without copying when the buffer wraps a whole array. */
    private static byte[] luminance(ByteBuffer data, int length) {
        if (data.hasArray() && data.arrayOffset() == 0 && data.array().length >= length) {
            return data.array();
        }
        byte[] bytes = new byte[length];
        ByteBuffer copy = data.duplicate();
        copy.rewind();
        copy.get(bytes);
        return bytes;
    }

    /**
     * Maps points of the frame as captured into the frame turned upright, i.e. turned clockwise by
     * the given number of quarter turns (Frame.ROTATION_*).
     */
    private static Point[] upright(ResultPoint[] resultPoints, int width, int height, int rotation) {
        if (resultPoints == null) {
            return new Point[0];
        }
        Point[] points = new Point[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            int x = Math.round(resultPoints[i].getX());
            int y = Math.round(resultPoints[i].getY());
            switch (rotation) {
                case Frame.ROTATION_90:
                    points[i] = new Point(height - y, x);
                    break;
                case Frame.ROTATION_180:
                    points[i] = new Point(width - x, height - y);
                    break;
                case Frame.ROTATION_270:
                    points[i] = new Point(y, width - x);
                    break;
                default:
                    points[i] = new Point(x, y);
                    break;
            }
        }
        return points;
    }

    public static class Builder {

        /** ZXing needs nothing from the context; it is checked as the real builder does. */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
