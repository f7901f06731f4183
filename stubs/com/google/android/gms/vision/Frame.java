/*
 * Stand-in for com.google.android.gms.vision.Frame of Google Play services vision (play-services-vision),
 * which is not served for the support-library versions this project builds with. It holds only the
 * members CameraSource and the BarcodeDetector stand-in use: an image in a YUV layout whose first
 * width*height bytes are the luminance plane (NV21 or YV12), with its metadata.
 */
package com.google.android.gms.vision;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final Metadata mMetadata = new Metadata();
    private ByteBuffer mData;

    private Frame() {
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * The luminance plane: the first width*height bytes of the image data.
     */
    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public static class Metadata {
        private int mWidth;
        private int mHeight;
        private int mFormat;
        private int mId;
        private long mTimestampMillis;
        private int mRotation;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getFormat() {
            return mFormat;
        }

        public int getId() {
            return mId;
        }

        public long getTimestampMillis() {
            return mTimestampMillis;
        }

        /**
         * Quarter turns (ROTATION_*) the image must be turned clockwise to stand upright.
         */
        public int getRotation() {
            return mRotation;
        }
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        /**
         * @param format ImageFormat.NV21 or ImageFormat.YV12; both start with the luminance plane.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            if (data == null) {
                throw new IllegalArgumentException("Null image data supplied.");
            }
            if (data.capacity() < width * height) {
                throw new IllegalArgumentException("Invalid image data size.");
            }
            // Unlike the library's Frame.Builder, which also accepts NV16, this stub takes only
            // NV21 and YV12 and throws for any other format.
            if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            mFrame.mData = data;
            mFrame.mMetadata.mWidth = width;
            mFrame.mMetadata.mHeight = height;
            mFrame.mMetadata.mFormat = format;
            return this;
        }

        public Builder setId(int id) {
            mFrame.mMetadata.mId = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            mFrame.mMetadata.mTimestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            mFrame.mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build() {
            if (mFrame.mData == null) {
                throw new IllegalStateException("Missing image data.  Call setImageData to specify the image");
            }
            return mFrame;
        }
    }
}
