/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode of Google Play services vision
 * (play-services-vision), which is not served for the support-library versions this project builds with.
 * It holds the decoded text and the points ZXing located the code by (its finder patterns, and the
 * alignment pattern when found), in the coordinates of the upright frame.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    /** The text the code holds, as decoded. */
    public String rawValue;

    private final Point[] mPoints;

    Barcode(String rawValue, Point[] points) {
        this.rawValue = rawValue;
        this.mPoints = points;
    }

    /**
     * The smallest rectangle holding the points the code was located by; empty when there are none.
     */
    public Rect getBoundingBox() {
        if (mPoints == null || mPoints.length == 0) {
            return new Rect();
        }
        // Unlike the library's box, which spans the code's corner points, this one spans ZXing's
        // pattern centres, so it lies inside the code's edges.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (Point point : mPoints) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }
}
