/*
 * Subclass that runs this screen's lifecycle wiring: onCreate registers the view-change listener
 * and sets activity_offer_details_net, and the notification that follows looks up the toolbar and
 * both text views before calling setupUI. The static intent(...) methods give a builder that
 * starts the screen from a Context or from a support Fragment.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarotro.qwnw.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OfferDetailsNetActivity_
    extends OfferDetailsNetActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ must happen while the instance notifier is current; the old one is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so view lookup and setupUI run only after super.onCreate has
        // finished.
        setContentView(R.layout.activity_offer_details_net);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so any later setContentView call binds the views again and
        // reruns setupUI.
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

    public static OfferDetailsNetActivity_.IntentBuilder_ intent(Context context) {
        return new OfferDetailsNetActivity_.IntentBuilder_(context);
    }

    public static OfferDetailsNetActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OfferDetailsNetActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 there is no framework call to onBackPressed; the first back key-down
        // calls it directly.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before setupUI so it can use them; a view id missing from the layout
        // leaves its field null.
        toolbar_qwac = ((Toolbar) hasViews.findViewById(R.id.toolbar_qwac));
        offer_sdesc = ((TextView) hasViews.findViewById(R.id.offer_sdesc));
        offer_ldesc = ((TextView) hasViews.findViewById(R.id.offer_ldesc));
        setupUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OfferDetailsNetActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OfferDetailsNetActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OfferDetailsNetActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A builder made from a fragment delivers the result to that fragment's
            // onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
