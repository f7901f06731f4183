/*
 * Shows a place's menu images full screen, one per pager page. onCreate reads "placeId" and
 * "menuCount" from the extras and sizes the URL array. onResume fills in each URL from the
 * helper's prefix and installs a new ImagesPagerAdapter. The adapter creates a zoomable PhotoView
 * for each page and loads its image with Glide.
 */
package com.brarotro.qwnw.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.core.CustomViewPager;
import com.brarotro.qwnw.helper.ImageHelper_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;

@EActivity(resName = "activity_fullscreen")
public class FullScreenActivity extends AppCompatActivity {

    private static final String TAG = FullScreenActivity.class.getName();

    @ViewById(resName = "pager")
    CustomViewPager mPager;

    /**
     * Supplies the menu URL prefix; obtained in onCreate from the application context.
     */
    ImageHelper_ mImageHelper;

    int mMenuCount;
    int mPosition;

    String mPlaceId;
    String[] mImageUrls;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageHelper = ImageHelper_.getInstance_(getApplicationContext());

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mPlaceId = bundle.getString("placeId");
            // getInt returns 0 when "menuCount" is absent, which gives an empty array and no
            // pages.
            mMenuCount = bundle.getInt("menuCount");
            mImageUrls = new String[mMenuCount];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Images are numbered from 1. Example: prefix P, place "abc" and menuCount 2 give
        // P/abc/1.jpg and P/abc/2.jpg.
        for (int i = 0; i < mMenuCount; i++) {
            mImageUrls[i] = mImageHelper.getMenuURLPrefix() + "/" + mPlaceId + "/" + (i + 1) + ".jpg";
        }
        // A new adapter is installed on every resume, so the pages are rebuilt each time the
        // screen returns.
        mPager.setAdapter(new ImagesPagerAdapter(mImageUrls));
    }

    public class ImagesPagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagesPagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null array counts as zero pages.
            if (images != null)
                return images.length;
            return 0;
        }

        /**
         * The PhotoView itself is returned as the page key, which is why isViewFromObject can
         * compare by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            if (view != null) {
                View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
                PhotoView imageView = new PhotoView(view.getContext());
                final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
                spinner.setVisibility(View.VISIBLE);
                // Glide is bound to the application context, not the activity.
                Glide.with(getApplicationContext()).load(images[position]).into(imageView);
                view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            } else {
                Log.e(TAG, "View is null");
                return null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Nothing is restored; saveState returns null, so the pager keeps no adapter state across
         * recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
