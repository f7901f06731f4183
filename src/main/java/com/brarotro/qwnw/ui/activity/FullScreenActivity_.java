/*
 * Subclass of FullScreenActivity that is launched in its place and binds the pager view by R id.
 * onCreate swaps in its own view-change notifier while the superclass reads the extras, then
 * restores the previous notifier and sets the layout. Setting the layout fires the notifier, which
 * calls onViewChanged and assigns mPager before onResume uses it. The static intent() builders
 * start this subclass from a Context or a support Fragment.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brarotro.qwnw.R;
import com.brarotro.qwnw.core.CustomViewPager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullScreenActivity_
        extends FullScreenActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier is in place before init_ registers on it; setContentView comes last so mPager
     * is bound before onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fullscreen);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies the listener, so mPager is looked up again whenever the
     * content view changes.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FullScreenActivity_.IntentBuilder_ intent(Context context) {
        return new FullScreenActivity_.IntentBuilder_(context);
    }

    public static FullScreenActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new FullScreenActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * On SDK versions below 5, the first back key press calls onBackPressed directly, and the key
     * event then still goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the pager is bound here; unlike the card screen, there is no method to run after
     * binding.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mPager = ((CustomViewPager) hasViews.findViewById(R.id.pager));
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<FullScreenActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FullScreenActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FullScreenActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * When the builder was made from a fragment, that fragment starts the activity and
         * receives its result.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }

}
