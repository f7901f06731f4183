/*
 * Extends PlaceInfoNetActivity for a place screen: it gets user and place helpers, binds the
 * screen's views and links each clickable view to a handler method, and provides an intent
 * builder. Some parent methods are overridden to change the thread they run on. showToast,
 * updatecheckinUI and changeUI are posted to the main-thread handler. checkIn, performCheckOut and
 * callReportIssue run as BackgroundExecutor tasks. onCreate sets up the listener and helpers
 * before super.onCreate and sets the layout afterwards. Setting the layout triggers onViewChanged,
 * which binds everything and then calls postViewSetup.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.helper.PlaceHelper_;
import com.brarotro.qwnw.helper.UserHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaceInfoNetActivity_ extends PlaceInfoNetActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The handler is bound to the main looper, so anything posted through it runs on the UI thread
     * whatever thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_place_infonet);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both helpers are assigned before super.onCreate runs, so the parent's onCreate already
        // sees them set.
        mUserHelper = UserHelper_.getInstance_(this);
        mplacehelper = PlaceHelper_.getInstance_(this);
    }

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

    public static PlaceInfoNetActivity_.IntentBuilder_ intent(Context context) {
        return new PlaceInfoNetActivity_.IntentBuilder_(context);
    }

    public static PlaceInfoNetActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PlaceInfoNetActivity_.IntentBuilder_(fragment);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt()< 5)
            && (keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; that is why each listener below is
        // attached only after a null check.
        textview_outletname = ((TextView) hasViews.findViewById(R.id.textview_outletname));
        quikpayfield = ((EditText) hasViews.findViewById(R.id.quikpayfield));
        bannerImgViewfnb = ((ImageView) hasViews.findViewById(R.id.bannerImgViewfnb));
        linearlayout_menu = ((LinearLayout) hasViews.findViewById(R.id.linearlayout_menu));
        buttonCheckout = ((Button) hasViews.findViewById(R.id.buttonCheckout));
        button_menu = ((LinearLayout) hasViews.findViewById(R.id.button_menu));
        rechargeIconTxtView = ((TextView) hasViews.findViewById(R.id.rechargeIconTxtView));
        textview_outletarea = ((TextView) hasViews.findViewById(R.id.textview_outletarea));
        connectBtn = ((Button) hasViews.findViewById(R.id.connectBtn));
        placeLogo = ((ImageView) hasViews.findViewById(R.id.placeLogo));
        rechargeIconLayout = ((RelativeLayout) hasViews.findViewById(R.id.rechargeIconLayout));
        linearlayout_offer = ((LinearLayout) hasViews.findViewById(R.id.linearlayout_offer));
        toolbar_qwac = ((Toolbar) hasViews.findViewById(R.id.toolbar_qwac));
        bannerImgViewretail = ((ImageView) hasViews.findViewById(R.id.bannerImgViewretail));
        quikPayIconLayout = ((Button) hasViews.findViewById(R.id.quikPayIconLayout));
        // The checkout button calls processCheckout when clicked.
        if (buttonCheckout!= null) {
            buttonCheckout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaceInfoNetActivity_.this.processCheckout();
                }
            });
        }
        View view_button_offer = hasViews.findViewById(R.id.button_offer);
        if (view_button_offer!= null) {
            view_button_offer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaceInfoNetActivity_.this.showOffers();
                }
            });
        }
        View view_button_call = hasViews.findViewById(R.id.button_call);
        if (view_button_call!= null) {
            view_button_call.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The call button calls processCallCheckin, while connectBtn below calls
                    // processCheckin; they are separate parent methods.
                    PlaceInfoNetActivity_.this.processCallCheckin();
                }
            });
        }
        if (connectBtn!= null) {
            connectBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaceInfoNetActivity_.this.processCheckin();
                }
            });
        }
        View view_report_issue = hasViews.findViewById(R.id.report_issue);
        if (view_report_issue!= null) {
            view_report_issue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaceInfoNetActivity_.this.reportIssue();
                }
            });
        }
        if (button_menu!= null) {
            button_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaceInfoNetActivity_.this.showMenu();
                }
            });
        }
        View view_button_address = hasViews.findViewById(R.id.button_address);
        if (view_button_address!= null) {
            view_button_address.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The address view opens the map location through processViewMapLocation.
                    PlaceInfoNetActivity_.this.processViewMapLocation();
                }
            });
        }
        if (quikPayIconLayout!= null) {
            quikPayIconLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaceInfoNetActivity_.this.processQuikPay();
                }
            });
        }
        View view_imageview_back = hasViews.findViewById(R.id.imageview_back);
        if (view_imageview_back!= null) {
            view_imageview_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaceInfoNetActivity_.this.goBack();
                }
            });
        }
        // postViewSetup runs only after every field is bound and every listener is attached, so it
        // can use them.
        postViewSetup();
    }

    @Override
    public void showToast(final String msg) {
        // The parent method runs later on the main thread, even when the call already comes from
        // the main thread, so the toast does not exist yet when this method returns.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // Qualifying with PlaceInfoNetActivity_.super calls the parent implementation
                // directly, so the runnable does not call this override again and post itself
                // without end.
                PlaceInfoNetActivity_.super.showToast(msg);
            }
        });
    }

    @Override
    public void updatecheckinUI(final String otp) {
        // otp is captured as final, so the value passed in is the one the parent method receives
        // when the runnable runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PlaceInfoNetActivity_.super.updatecheckinUI(otp);
            }
        });
    }

    @Override
    public void changeUI() {
        // changeUI is queued the same way, so UI changes requested from a background task take
        // effect on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PlaceInfoNetActivity_.super.changeUI();
            }
        });
    }

    @Override
    public void checkIn(final PlaceBean place, final String checkType, final String table) {
        // The caller returns at once, and the parent checkIn runs on a background thread with the
        // same place, check type and table arguments.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PlaceInfoNetActivity_.super.checkIn(place, checkType, table);
                } catch (Throwable e) {
                    // A failure inside the task goes to the default uncaught exception handler, so
                    // it is reported the same way as an uncaught exception on any thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void performCheckOut() {
        // Checkout runs asynchronously, so when this method returns the checkout may not have
        // finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PlaceInfoNetActivity_.super.performCheckOut();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void callReportIssue(final String message) {
        // The report message is handed unchanged to the parent method, which runs on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PlaceInfoNetActivity_.super.callReportIssue(message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlaceInfoNetActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlaceInfoNetActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is stored so
            // startForResult can send the result back to it.
            super(fragment.getActivity(), PlaceInfoNetActivity_.class);
            fragmentSupport_ = fragment;
        }

        public void startForResult(int requestCode) {
            // With a fragment, startActivityForResult goes through the fragment so its own
            // onActivityResult gets the result; otherwise the builder's default path starts the
            // activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
