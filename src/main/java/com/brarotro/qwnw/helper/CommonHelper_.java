/*
 * Subclass of CommonHelper whose getInstance_ and rebind only store the given Context, since init_
 * has nothing to set up.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;

public final class CommonHelper_
    extends CommonHelper {

    private Context context_;

    private CommonHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonHelper_ getInstance_(Context context) {
        return new CommonHelper_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
