/*
 * Stand-in for uk.co.senab.photoview.PhotoView of Chris Banes' PhotoView 1.x library, which no registry
 * serves. It is a plain ImageView: it shows the image but has none of the library's pinch-zoom.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
