/*
 * Factory subclass of ImageHelper: getInstance_ stores the context and copies it into
 * ImageHelper's context field, which every URL method reads.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;

/**
 * Generated factory subclass. init_ injects the root context that ImageHelper reads its base
 * address through.
 */
public final class ImageHelper_
    extends ImageHelper {

    private Context context_;

    private ImageHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static ImageHelper_ getInstance_(Context context) {
        return new ImageHelper_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Replaces the stored context and injects it again.
     */
    public void rebind(Context context) {
        // getBaseURL reads the field on each call, so URLs built after this use the new context's
        // resources.
        context_ = context;
        init_();
    }

}
