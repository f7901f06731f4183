/*
 * Subclass of CardViewActivity that is the one actually launched: it injects PaymentHelper_, binds
 * the toolbar and list view by R id, and then calls main(). In onCreate it installs its own
 * view-change notifier while the superclass is created, then restores the previous one and sets
 * the layout. Each setContentView override fires the notifier, which calls onViewChanged, so view
 * binding and main() happen after inflation. The static intent() builders launch this subclass
 * from a Context or a support Fragment.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.brarotro.qwnw.R;
import com.brarotro.qwnw.helper.PaymentHelper_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardViewActivity_
        extends CardViewActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier is swapped in before init_ so this activity registers on its own notifier, and
     * it is restored afterwards. The layout is set last, which triggers onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_paymode_expandable_listview);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPaymentHelper = PaymentHelper_.getInstance_(this);
    }

    /**
     * Every setContentView variant notifies, so each call reruns onViewChanged and with it main().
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

    public static CardViewActivity_.IntentBuilder_ intent(Context context) {
        return new CardViewActivity_.IntentBuilder_(context);
    }

    public static CardViewActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CardViewActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * On SDK versions below 5, the first back key press calls onBackPressed directly; the key
     * event is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The views must be assigned before main(), which uses both of them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar_cardview_qwuilib));
        mCardExpendableListView = ((ExpandableListView) hasViews.findViewById(R.id.expandableListView_card_qwuilib));
        main();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<CardViewActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CardViewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CardViewActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * When the builder was made from a fragment, the result is delivered to that fragment's
         * onActivityResult instead of the activity's.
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
