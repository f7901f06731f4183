/*
 * Stand-in for com.google.android.gms.vision.MultiProcessor of Google Play services vision
 * (play-services-vision), which is not served for the support-library versions this project builds with.
 * It keeps one Tracker per detection id: a new id gets a tracker from the factory (onNewItem, then
 * onUpdate); an id seen again gets onUpdate; a tracked id missing from a frame gets onMissing, and onDone
 * once it has been missing for more than three frames in a row.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public class MultiProcessor<T> implements Detector.Processor<T> {
    /** Frames in a row an item may be missing before its tracker is done (Google's default). */
    private static final int MAX_GAP_FRAMES = 3;
    private final Factory<T> mFactory;
    private final SparseArray<TrackedItem<T>> mTracked = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        mFactory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            TrackedItem<T> tracked = mTracked.get(id);
            if (tracked == null) {
                tracked = new TrackedItem<>(mFactory.create(item));
                mTracked.put(id, tracked);
                tracked.tracker.onNewItem(id, item);
            }
            tracked.gap = 0;
            tracked.tracker.onUpdate(detections, item);
        }
        for (int i = mTracked.size() - 1; i >= 0; i--) {
            int id = mTracked.keyAt(i);
            if (items.indexOfKey(id) >= 0) {
                continue;
            }
            TrackedItem<T> tracked = mTracked.valueAt(i);
            tracked.gap++;
            if (tracked.gap > MAX_GAP_FRAMES) {
                tracked.tracker.onDone();
                mTracked.removeAt(i);
            } else {
                tracked.tracker.onMissing(detections);
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < mTracked.size(); i++) {
            mTracked.valueAt(i).tracker.onDone();
        }
        mTracked.clear();
    }

    private static class TrackedItem<T> {
        final Tracker<T> tracker;
        int gap;

        TrackedItem(Tracker<T> tracker) {
            this.tracker = tracker;
        }
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> mFactory;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("No factory supplied.");
            }
            mFactory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(mFactory);
        }
    }
}
