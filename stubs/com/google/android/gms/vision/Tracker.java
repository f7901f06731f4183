/*
 * Stand-in for com.google.android.gms.vision.Tracker of Google Play services vision (play-services-vision),
 * which is not served for the support-library versions this project builds with. MultiProcessor calls
 * these for one tracked item: onNewItem, then onUpdate for each frame it is in, onMissing for each frame
 * it is not in, and onDone once it is dropped.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
