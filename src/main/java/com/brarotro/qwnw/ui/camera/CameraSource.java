/*
 * Builder records the requested facing, size, rate and modes. start() opens and configures the
 * camera through createCamera, which picks the nearest supported size and fps range, sets NV21,
 * works out the rotation and queues buffers behind a preview callback. The callback checks under
 * mCameraLock that a frame comes from the current camera; processFrame then tags it with an id,
 * the time since start and the rotation, and passes it to the detector. mCamera is the shared
 * state: it is set only after the preview starts and is cleared first in stop(), so late frames
 * and their buffers are dropped.
 */
package com.brarotro.qwnw.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs an android.hardware.Camera preview and hands every preview frame (NV21) to a detector.
 * Frames are handled on the thread the camera delivers them on, which is the thread that called
 * start() when it has a looper (the main thread here): each frame is detected and processed before
 * its buffer goes back to the camera, and the camera drops frames while it has no free buffer.
 * Build it with {@link Builder}; start it with {@link #start(SurfaceHolder)}, stop it with
 * {@link #stop()}, and free the camera and the detector with {@link #release()}.
 */
public class CameraSource {
    private static final String TAG = CameraSource.class.getName();
    /** Preview buffers handed to the camera; one can be in hand while the camera fills the other. */
    private static final int PREVIEW_BUFFER_COUNT = 2;

    private final Context mContext;
    private final Detector<?> mDetector;
    /**
     * Guards mCamera across start, stop, release and the preview callback. Buffers go back to the
     * camera only while this lock is held.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;

    private int mFacing = CameraInfo.CAMERA_FACING_BACK;
    /**
     * These defaults apply unless the Builder sets others. They are targets only: createCamera
     * takes the nearest values the camera supports.
     */
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private float mRequestedFps = 30.0f;
    private String mFocusMode;
    private String mFlashMode;

    /** Size of the frames as the camera captures them. */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /** Quarter turns clockwise that make a captured frame upright on the display (Frame.ROTATION_*). */
    private int mRotation;
    /**
     * Goes up by one for each frame passed to the detector. Neither stop() nor start() resets it.
     */
    private int mFrameId;
    /**
     * Set just before startPreview, so frame timestamps count from the start of this preview.
     */
    private long mStartTimeMillis;

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Opens the camera and starts its preview on the given surface. Does nothing if it already runs.
     *
     * @throws IOException if the camera cannot be opened or cannot show its preview on the surface
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while the camera runs keeps the existing camera and ignores the new
            // surface.
            if (mCamera != null) {
                return this;
            }
            Camera camera = createCamera();
            try {
                camera.setPreviewDisplay(surfaceHolder);
                mStartTimeMillis = SystemClock.elapsedRealtime();
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                throw e;
            }
            // Assigned only after the preview has started. The callback drops frames from any
            // camera that is not mCamera.
            mCamera = camera;
            Log.d(TAG, "camera started, preview " + mPreviewWidth + "x" + mPreviewHeight);
        }
        return this;
    }

    /**
     * Stops the preview and closes the camera. The detector is kept, so start() may be called again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            Camera camera = mCamera;
            // Cleared first, so any frame still delivered from this camera fails the check in
            // CameraPreviewCallback, and processFrame no longer hands its buffer back.
            mCamera = null;
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            try {
                // A failure to detach the surface is only logged, so the camera is still released.
                camera.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear camera preview: " + e);
            }
            camera.release();
            Log.d(TAG, "camera stopped");
        }
    }

    /**
     * Stops the camera and releases the detector (and its processor). The source is not usable after.
     */
    public void release() {
        synchronized (mCameraLock) {
            // stop() takes the same lock again, which Java's reentrant monitors allow for the
            // holding thread.
            stop();
            mDetector.release();
        }
    }

    /** Width of the frames turned upright, the space the detector reports positions in. */
    int getPreviewWidth() {
        // Odd mRotation values (90 or 270 degrees) swap the sides. A 1280x720 frame with mRotation
        // 1 reports 720 wide and 1280 high.
        return mRotation % 2 == 0 ? mPreviewWidth : mPreviewHeight;
    }

    /** Height of the frames turned upright. */
    int getPreviewHeight() {
        return mRotation % 2 == 0 ? mPreviewHeight : mPreviewWidth;
    }

    int getCameraFacing() {
        return mFacing;
    }

    /**
     * Opens the first camera facing the requested way (any camera Camera.open() gives if none
     * does) and applies what was asked for wherever the camera supports it.
     */
    private Camera createCamera() throws IOException {
        CameraInfo cameraInfo = null;
        int cameraId = -1;
        // The first camera whose facing matches wins. cameraId stays -1 when none matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
                cameraInfo = info;
                break;
            }
        }
        Camera camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        if (camera == null) {
            throw new IOException("Could not find requested camera.");
        }
        if (cameraInfo == null) {
            // Camera.open() opens the first back-facing camera; its orientation is not known here
            // and is taken as 0.
            cameraInfo = new CameraInfo();
            cameraInfo.facing = CameraInfo.CAMERA_FACING_BACK;
            mFacing = CameraInfo.CAMERA_FACING_BACK;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            // With the default request of 1024x768, a 1280x720 size scores 256+48=304 and 800x600
            // scores 224+168=392, so 1280x720 is taken.
            Camera.Size previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            // Called before setParameters, so the rotation written into parameters is applied
            // together with the other settings.
            setRotation(camera, parameters, cameraInfo);

            if (mFocusMode != null) {
                if (isSupported(mFocusMode, parameters.getSupportedFocusModes())) {
                    parameters.setFocusMode(mFocusMode);
                } else {
                    Log.i(TAG, "Camera focus mode: " + mFocusMode + " is not supported on this device.");
                }
            }
            if (mFlashMode != null) {
                if (isSupported(mFlashMode, parameters.getSupportedFlashModes())) {
                    parameters.setFlashMode(mFlashMode);
                } else {
                    Log.i(TAG, "Camera flash mode: " + mFlashMode + " is not supported on this device.");
                }
            }
            // All settings are applied in one call. If the camera rejects them, the
            // RuntimeException path below releases the camera.
            camera.setParameters(parameters);

            // Read back from the camera rather than taken from the chosen size, so buffers and
            // frames match what the camera actually delivers.
            Camera.Size size = camera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            // NV21 uses 12 bits per pixel, so 1024x768 gives 1024*768*12/8 = 1,179,648 bytes per
            // buffer. The long product keeps large sizes from overflowing int.
            int bufferSize = (int) Math.ceil(
                    (long) mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0d);
            // Frames arrive only in these buffers; a buffer is reused once processFrame gives it
            // back. While both are in use, the camera has nowhere to put a new frame.
            camera.setPreviewCallbackWithBuffer(new CameraPreviewCallback());
            for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
        } catch (RuntimeException e) {
            camera.release();
            throw e;
        }
        return camera;
    }

    private static boolean isSupported(String mode, List<String> supportedModes) {
        // A camera that lists no modes (null) supports none.
        return supportedModes != null && supportedModes.contains(mode);
    }

    /** The supported size nearest to the requested one, or null when the camera lists none. */
    private Camera.Size choosePreviewSize(List<Camera.Size> supportedSizes) {
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        if (supportedSizes != null) {
            for (Camera.Size size : supportedSizes) {
                int diff = Math.abs(size.width - mRequestedPreviewWidth)
                        + Math.abs(size.height - mRequestedPreviewHeight);
                // The strict comparison keeps the first of several equally near sizes.
                if (diff < minDiff) {
                    best = size;
                    minDiff = diff;
                }
            }
        }
        return best;
    }

    /** The supported fps range nearest to the requested rate, or null when the camera lists none. */
    private int[] chooseFpsRange(List<int[]> supportedRanges) {
        // Camera fps ranges are frames per second times 1000, so 30 fps becomes 30000. A range of
        // [15000,30000] scores 15000, while [30000,30000] scores 0 and wins.
        int desired = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int minDiff = Integer.MAX_VALUE;
        if (supportedRanges != null) {
            for (int[] range : supportedRanges) {
                int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < minDiff) {
                    best = range;
                    minDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Turns the preview to match the display, and records how the frames must be turned to stand
     * upright so the detector reports positions in the displayed orientation.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, CameraInfo cameraInfo) {
        int degrees = 0;
        // Without a window manager, the display is taken as unrotated (0 degrees).
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        int angle;
        int displayAngle;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so the display rotation is added and the
            // display turn is the opposite angle. Orientation 270 on an unrotated display gives
            // angle 270 (mRotation 3) and displayAngle 90.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            // For a back camera, the display rotation is subtracted. Orientation 90 on an
            // unrotated display gives angle 90, mRotation 1, and the same display turn.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // angle is always a multiple of 90 from 0 to 270, so mRotation runs from 0 to 3.
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /**
     * Wraps one preview frame and runs the detector on it; the buffer goes back to the camera after.
     */
    private void processFrame(byte[] data, Camera camera) {
        try {
            // A buffer shorter than one luma plane (width*height bytes) cannot hold a frame of the
            // current size. It is skipped, but the finally block still runs.
            if (data == null || data.length < mPreviewWidth * mPreviewHeight) {
                Log.w(TAG, "Skipping a preview frame smaller than " + mPreviewWidth + "x" + mPreviewHeight);
                return;
            }
            Frame frame = new Frame.Builder()
                    .setImageData(ByteBuffer.wrap(data), mPreviewWidth, mPreviewHeight, ImageFormat.NV21)
                    .setId(mFrameId++)
                    .setTimestampMillis(SystemClock.elapsedRealtime() - mStartTimeMillis)
                    .setRotation(mRotation)
                    .build();
            mDetector.receiveFrame(frame);
        } catch (RuntimeException e) {
            Log.e(TAG, "Exception thrown from receiver.", e);
        } finally {
            synchronized (mCameraLock) {
                // The buffer goes back only to the camera that is still current. After stop() it
                // stays with the released camera.
                if (camera != null && camera == mCamera) {
                    camera.addCallbackBuffer(data);
                }
            }
        }
    }

    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (mCameraLock) {
                // A frame still queued when the camera was stopped is dropped.
                if (camera == null || camera != mCamera) {
                    return;
                }
            }
            // processFrame runs outside the lock, so stop() can proceed while a frame is being
            // detected. processFrame checks again before returning the buffer.
            processFrame(data, camera);
        }
    }

    public static class Builder {
        /**
         * The setters write straight into this one instance, and build() returns it, so repeated
         * build() calls give the same source.
         */
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            mCameraSource = new CameraSource(context, detector);
        }

        /** CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1). */
        public Builder setFacing(int facing) {
            if (facing != CameraInfo.CAMERA_FACING_BACK && facing != CameraInfo.CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            mCameraSource.mFacing = facing;
            return this;
        }

        /** The supported preview size nearest to this one is used. */
        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        /** The supported frame rate range nearest to this rate is used. */
        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /** A Camera.Parameters.FOCUS_MODE_* value, applied if the camera supports it; null keeps the default. */
        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        /** A Camera.Parameters.FLASH_MODE_* value, applied if the camera supports it; null keeps the default. */
        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }
}
