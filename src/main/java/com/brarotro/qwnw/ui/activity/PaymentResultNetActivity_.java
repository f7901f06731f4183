/*
 * Extends PaymentResultNetActivity by binding its toolbar and text views and the done button's
 * click handler once the payment result layout is set, and supplies an intent builder for
 * launching it. onCreate installs this activity's own view-change notifier while init_ registers
 * the activity as a listener. It then runs super.onCreate, restores the previous notifier and sets
 * the layout. Each setContentView overload fires that notifier, which calls onViewChanged to fill
 * the fields and finally call setupUI.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brarotro.qwnw.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentResultNetActivity_ extends PaymentResultNetActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier and returns the one it
        // replaced, so the registration inside init_ attaches this activity to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier after super.onCreate keeps later registrations elsewhere
        // from landing on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so the view fields are still unset
        // while super.onCreate runs.
        setContentView(R.layout.activity_pay_success_failure);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * After the content view is installed, every overload notifies listeners, so replacing the
     * layout rebinds the fields against the new views.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PaymentResultNetActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentResultNetActivity_.IntentBuilder_(context);
    }

    public static PaymentResultNetActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PaymentResultNetActivity_.IntentBuilder_(fragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 the first back key press (repeat count 0) is routed to
        // onBackPressed, and the event still goes on to super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt()< 5)
            && (keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the layout lacks an id, which is why the done button is
        // checked before a listener is attached.
        toolbar_qwac = ((Toolbar) hasViews.findViewById(R.id.toolbar_qwac));
        infomessage = ((TextView) hasViews.findViewById(R.id.infomessage));
        thnkyoutext = ((TextView) hasViews.findViewById(R.id.thnkyoutext));
        View view_done_button = hasViews.findViewById(R.id.done_button);
        if (view_done_button!= null) {
            view_done_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentResultNetActivity_.this.doneClick();
                }
            });
        }
        // setupUI runs last, after the fields are bound and the click listener is attached.
        setupUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PaymentResultNetActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentResultNetActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so results
            // can be delivered to it.
            super(fragment.getActivity(), PaymentResultNetActivity_.class);
            fragmentSupport_ = fragment;
        }

        public void startForResult(int requestCode) {
            // With a fragment, the result is returned to the fragment; otherwise the builder's
            // default start-for-result path is used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
