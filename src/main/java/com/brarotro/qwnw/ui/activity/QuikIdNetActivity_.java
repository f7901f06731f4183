/*
 * Binds the layout and views, attaches the click handlers and calls main, and re-posts each
 * UI-thread method to the main looper. onCreate makes this instance's notifier current while init_
 * registers it as a listener. Setting the content view then fires onViewChanged, which finds the
 * views, attaches the listeners and finally calls main. IntentBuilder_ builds launch intents for
 * this class from a context or a support fragment.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotro.qwcore.pojo.response.payment.BillResponse;
import com.brarotro.qwnw.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuikIdNetActivity_ extends QuikIdNetActivity implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance; setContentView uses it to tell this activity that its views now
     * exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper. post always queues the runnable, so overridden calls run later
     * even when made on the main thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored, so listeners registered during init_ go
        // only to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, and it triggers onViewChanged. main therefore
        // runs inside onCreate, before onResume.
        setContentView(R.layout.activity_quik_idnet);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is mapped to onBackPressed only on SDK levels below 5, where the platform
        // does not call that method itself.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fields are looked up by id first, and listeners attach only to views that exist. main runs
     * last, so it sees the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        enterQuikId = ((EditText) hasViews.findViewById(R.id.enterQuikId));
        toolbar_qwac = ((Toolbar) hasViews.findViewById(R.id.toolbar_qwac));
        tapToScanTextBox = ((TextView) hasViews.findViewById(R.id.taptoscan_textview));
        enterQuikAmount = ((EditText) hasViews.findViewById(R.id.enterQuikAmount));
        View view_quikIdButton = hasViews.findViewById(R.id.quikIdButton);
        {
            View view = view_quikIdButton;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QuikIdNetActivity_.this.validateValues();
                    }
                });
            }
        }
        {
            View view = tapToScanTextBox;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QuikIdNetActivity_.this.showCamera();
                    }
                });
            }
        }
        main();
    }

    /**
     * The bill callbacks below work the same way: each runs the parent method on the UI thread.
     * Flag changes from PaymentHelper's callbacks therefore take effect only when the posted
     * runnable runs.
     */
    @Override
    public void showToast(final String msg) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                QuikIdNetActivity_.super.showToast(msg);
            }
        }
        );
    }

    @Override
    public void onSuccessNoBillFound(final BillResponse response) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                QuikIdNetActivity_.super.onSuccessNoBillFound(response);
            }
        }
        );
    }

    @Override
    public void onSuccessBillFound(final BillResponse response) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                QuikIdNetActivity_.super.onSuccessBillFound(response);
            }
        }
        );
    }

    @Override
    public void onFailureRequestBill(final String msg) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                QuikIdNetActivity_.super.onFailureRequestBill(msg);
            }
        }
        );
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, QuikIdNetActivity_.class);
        }

        /**
         * The fragment must be attached, since its activity is the context for the intent.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), QuikIdNetActivity_.class);
            this.fragment = fragment;
        }

        /**
         * When built from a fragment, the result is delivered to that fragment's onActivityResult
         * rather than to its activity.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }
    }
}
