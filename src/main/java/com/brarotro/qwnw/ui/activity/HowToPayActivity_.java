/*
 * Wires HowToPayActivity's annotated members at runtime. In onCreate it registers itself for
 * view-change notices and injects the PaymentHelper instance, and each setContentView overload
 * then fires onViewChanged. onViewChanged looks up every view by id, binds the pay button to
 * proceedToPay, and then calls main, so main runs only after the fields are assigned. It also
 * posts showToast to the main thread and offers an intent builder that starts the activity from a
 * Context or a support Fragment.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarotro.qwnw.R;
import com.brarotro.qwnw.helper.PaymentHelper_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HowToPayActivity_ extends HowToPayActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so registration goes to
        // this instance; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, and with it main, at the end of onCreate.
        setContentView(R.layout.activity_howtopay_qwuilib);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mPaymentHelper = PaymentHelper_.getInstance_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so the lookups in onViewChanged find
        // the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HowToPayActivity_.IntentBuilder_ intent(Context context) {
        return new HowToPayActivity_.IntentBuilder_(context);
    }

    public static HowToPayActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new HowToPayActivity_.IntentBuilder_(fragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled by hand only below SDK level 5 and only on its first press; on
        // newer levels the framework calls onBackPressed.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(HasViews hasViews) {
        youPayTextView = ((TextView) hasViews.findViewById(R.id.youPayTxtView_qwuilib));
        youPayAmt = ((TextView) hasViews.findViewById(R.id.youPayAmtTxtView_qwuilib));
        toolbar = ((Toolbar)(hasViews.findViewById(R.id.toolbar_howtopay_qwuilib)));
        this.pullpayment_id = ((TextView) hasViews.findViewById(R.id.pullpayment_id));

        redemptionLayout = ((LinearLayout) (hasViews.findViewById(R.id.howtopayLayout_qwuilib)));
        dividerView = ((View) hasViews.findViewById(R.id.dividerView_qwuilib));
        amtTextView = ((TextView) hasViews.findViewById(R.id.amt_tv));
        viewBar = ((View) hasViews.findViewById(R.id.view_bar_qwuilib));
        mTotalBillTextView = ((TextView) hasViews.findViewById(R.id.total_amount_qwuilib));
        this.outlet_name = ((TextView) hasViews.findViewById(R.id.outlet_name));
        redemptionTextView = ((TextView) hasViews.findViewById(R.id.redemptions_qwuilib));
        this.retailer_name = ((TextView) hasViews.findViewById(R.id.retailer_name));
        mMakePayment = ((AppCompatButton) (hasViews.findViewById(R.id.makePayment_qwuilib)));
        // The second field is given the same view as youPayAmt instead of a lookup of its own.
        this.youPayAmtTextView = youPayAmt;
        // The listener is attached only if the layout has the button. It is attached before main
        // runs, so main's setClickable(false) then governs taps.
        if (mMakePayment!= null) {
            mMakePayment.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    HowToPayActivity_.this.proceedToPay();
                }

            }
            );
        }
        // Runs last, after every view field is assigned and the click listener is attached.
        main();
    }

    public void showToast(final String msg) {
        handler_.post(new Runnable() {


            public void run() {
                // Runs the parent's toast on the main looper, whichever thread called showToast.
                HowToPayActivity_.super.showToast(msg);
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HowToPayActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HowToPayActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), HowToPayActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A builder made from a fragment starts through that fragment, so the result returns to
         * the fragment's onActivityResult rather than to its activity's.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
