/*
 * Stand-in for com.google.android.gms.vision.Detector of Google Play services vision (play-services-vision),
 * which is not served for the support-library versions this project builds with. receiveFrame runs
 * detect(Frame) on the calling thread and hands the result to the processor at once.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private final Object mProcessorLock = new Object();
    private Processor<T> mProcessor;

    /**
     * Finds the items in one frame, keyed by an id that stays the same for the same item across frames.
     */
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    /**
     * Runs detection on the frame and passes the detections to the processor, if one is set.
     */
    public void receiveFrame(Frame frame) {
        synchronized (mProcessorLock) {
            if (mProcessor == null) {
                throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
            }
            SparseArray<T> items = detect(frame);
            mProcessor.receiveDetections(new Detections<T>(items, frame.getMetadata(), isOperational()));
        }
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.release();
            }
            mProcessor = processor;
        }
    }

    /**
     * Releases the processor; the detector takes no more frames after this.
     */
    public void release() {
        synchronized (mProcessorLock) {
            if (mProcessor != null) {
                mProcessor.release();
                mProcessor = null;
            }
        }
    }

    public static class Detections<T> {
        private final SparseArray<T> mDetectedItems;
        private final Frame.Metadata mFrameMetadata;
        private final boolean mDetectorIsOperational;

        public Detections(SparseArray<T> detectedItems, Frame.Metadata frameMetadata, boolean detectorIsOperational) {
            mDetectedItems = detectedItems;
            mFrameMetadata = frameMetadata;
            mDetectorIsOperational = detectorIsOperational;
        }

        public SparseArray<T> getDetectedItems() {
            return mDetectedItems;
        }

        public Frame.Metadata getFrameMetadata() {
            return mFrameMetadata;
        }

        public boolean detectorIsOperational() {
            return mDetectorIsOperational;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }
}
