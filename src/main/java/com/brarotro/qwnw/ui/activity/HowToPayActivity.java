/*
 * Shows the breakdown of a payment, so the user can review it before paying, and then sends the
 * payment on. On start, main reads the launch extras. For the "quikpayment" action it builds a
 * FindModesOfPaymentResponse from those extras and renders it at once. For any other action it
 * asks PaymentHelper for the modes of payment, and onSuccessFMP renders the reply. The rendered
 * response sets payFullFilled, which decides what the pay button does: complete the payment
 * through PaymentHelper, or open CardViewActivity_ through showPaymentOptions. Success, failure of
 * either helper call, and a back press with no fragments stacked all set a result with a "ResDesc"
 * text and finish.
 */
package com.brarotro.qwnw.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotro.qwcore.pojo.response.common.HowToPay;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentFullFilledResponse;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.callbacks.PaymentListener;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.helper.PaymentHelper;
import com.brarotro.qwnw.helper.PaymentHelper_;
import com.brarotro.qwnw.model.QWParams;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

@EActivity(resName = "activity_howtopay_qwuilib")
public class HowToPayActivity extends BaseActivity implements PaymentListener.FindModeOfPaymentListener, PaymentListener.PaymentFullFilledListener {
    private static final String TAG = HowToPayActivity.class.getName();

    /**
     * Sends the find-modes and fulfilment requests; it reports back through this activity's
     * FindModeOfPaymentListener and PaymentFullFilledListener methods, because this activity is
     * passed as the listener.
     */
    @Bean
    PaymentHelper mPaymentHelper;

    /**
     * Both names end up pointing at one view: the subclass looks up youPayAmt and then assigns
     * youPayAmtTextView from it.
     */
    @ViewById(resName = "youPayAmtTxtView_qwuilib")
    TextView youPayAmt, youPayAmtTextView;
    @ViewById(resName = "toolbar_howtopay_qwuilib")
    Toolbar toolbar;
    @ViewById(resName = "total_amount_qwuilib")
    TextView mTotalBillTextView;
    @ViewById(resName = "redemptions_qwuilib")
    TextView redemptionTextView;
    @ViewById(resName = "amt_tv")
    TextView amtTextView;
    @ViewById(resName = "view_bar_qwuilib")
    View viewBar;
    @ViewById(resName = "dividerView_qwuilib")
    View dividerView;
    @ViewById(resName = "retailer_name")
    TextView retailer_name;
    @ViewById(resName = "pullpayment_id")
    TextView pullpayment_id;
    @ViewById(resName = "outlet_name")
    TextView outlet_name;

    @ViewById(resName = "youPayTxtView_qwuilib")
    TextView youPayTextView;

    @ViewById(resName = "makePayment_qwuilib")
    AppCompatButton mMakePayment;

    @ViewById(resName = "howtopayLayout_qwuilib")
    LinearLayout redemptionLayout;

    /**
     * Read from the "qwParams" extra. Its amount is the total shown for every action except
     * "quikpayment", and it is forwarded to the card screen.
     */
    QWParams qwParams;
    Bundle mBundle;
    PlaceBean mPlaceBean;
    /**
     * The latest payment breakdown. It is either built from the extras in main or received in
     * onSuccessFMP, and the pay button reads it again when it opens the card screen.
     */
    FindModesOfPaymentResponse findModesOfPaymentResponse;
    /**
     * mAction selects the flow in main and the request code in showPaymentOptions. mPatmentId is
     * set only for "quikpayment" and is forwarded with it.
     */
    String mAction, mPatmentId;
    /**
     * Copied from the response's fulfilled flag; when true, the pay button completes the payment
     * directly instead of opening payment options.
     */
    boolean payFullFilled = false;
    /**
     * True only when the "source_netwoek" extra is set; the success result then also carries the
     * retailer name.
     */
    Boolean mQWNetworkMode = false;

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @AfterViews
    void main() {
        // A failure to set the home-as-up icon is only logged, so a missing drawable does not stop
        // the screen from loading.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Payment Details </font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            try {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
            } catch (Resources.NotFoundException e) {
                Log.d(TAG, e + "");
            } catch (Exception e) {
                Log.d(TAG, e + "");
            }
        }
        // Without extras, only an error is logged: no request is sent, and the labels keep their
        // layout defaults.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            qwParams = mBundle.getParcelable("qwParams");
            mAction = mBundle.getString("action");
            Log.d(TAG, "logging qwparams " + qwParams);
            // The network branch only fills the retailer, outlet and transaction labels; the
            // payment-modes logic below still runs for these launches.
            if (mBundle.getBoolean("source_netwoek")) {
                mQWNetworkMode = true;
                if ("payment_qwnetwork".equalsIgnoreCase(mAction)) {
                    // Kept in a field because the find-modes request below forwards it again; the
                    // pull-payment branch uses only a local copy.
                    mPlaceBean = Parcels.unwrap(mBundle.getParcelable("placebean"));
                    Log.d(TAG, " place details are " + mPlaceBean.getName() + " address " + mPlaceBean.getAddress());
                    // Each label is shown only when its name has non-blank text; otherwise it
                    // keeps its layout visibility.
                    if (mPlaceBean.getRetailername() != null && !mPlaceBean.getRetailername().trim().isEmpty()) {
                        retailer_name.setVisibility(View.VISIBLE);
                        retailer_name.setText("Retailer: " + mPlaceBean.getRetailername());
                    }
                    if (mPlaceBean.getName() != null && !mPlaceBean.getName().trim().isEmpty()) {
                        outlet_name.setVisibility(View.VISIBLE);
                        outlet_name.setText("Outlet: " + mPlaceBean.getName());
                    }
                } else if ("pull_payment_qwnetwork".equalsIgnoreCase(mAction)) {
                    Log.d(TAG, "PULL PAY from notification screen here " + qwParams.getPullpaymentid());
                    pullpayment_id.setVisibility(View.VISIBLE);
                    pullpayment_id.setText("Transaction Id: " + qwParams.getPullpaymentid());
                    PlaceBean placeBean = Parcels.unwrap(mBundle.getParcelable("placebean"));
                    Log.d(TAG, " place details are " + placeBean.getName() + "retailername " + placeBean.getRetailername());
                    if (placeBean.getRetailername() != null && !placeBean.getRetailername().trim().isEmpty()) {
                        retailer_name.setVisibility(View.VISIBLE);
                        retailer_name.setText("Retailer: " + placeBean.getRetailername());
                    }
                    if (placeBean.getName() != null && !placeBean.getName().trim().isEmpty()) {
                        outlet_name.setVisibility(View.VISIBLE);
                        outlet_name.setText("Outlet: " + placeBean.getName());
                    }
                }
            }

            // "quikpayment" carries its whole breakdown in the extras, so no request is sent and
            // onSuccessFMP is called directly. The total comes from "rba" and the amount to pay
            // from "tpa".
            if ("quikpayment".equalsIgnoreCase(mAction)) {
                findModesOfPaymentResponse = new FindModesOfPaymentResponse();
                findModesOfPaymentResponse.setHowtopay((ArrayList<HowToPay>) mBundle.getSerializable("FindMOdeOFPaymentResponse"));
                findModesOfPaymentResponse.setFulfilled(mBundle.getString("fullfilled"));
                findModesOfPaymentResponse.setTopay(mBundle.getString("tpa"));
                findModesOfPaymentResponse.setPayee(mBundle.getString("payee"));
                mPatmentId = mBundle.getString("paymentid");
                mTotalBillTextView.setText("₹  " + mBundle.getString("rba"));
                onSuccessFMP(this, findModesOfPaymentResponse);
            } else {
                // The click listener is already attached at this point, so making the button
                // unclickable ignores taps until onSuccessFMP enables it again.
                mMakePayment.setClickable(false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("qwParams", mBundle.getParcelable("qwParams"));
                // The place is forwarded only for "payment_qwnetwork", and only when the network
                // branch above unwrapped one.
                if ("payment_qwnetwork".equalsIgnoreCase(mAction) && mPlaceBean != null) {
                    bundle.putParcelable("placebean", Parcels.wrap(mPlaceBean));
                }
                // Shown as it is, without the currency prefix that the "quikpayment" path adds.
                mTotalBillTextView.setText(qwParams.getAmount());
                mPaymentHelper.findModesOfPayment(this, bundle, this);
            }
        } else {
            Log.e(TAG, "Bundle passed is null");
        }
    }

    @Click(resName = "makePayment_qwuilib")
    void proceedToPay() {
        Log.d(TAG, "pay clicked");
        if (payFullFilled) {
            PaymentHelper_.getInstance_(HowToPayActivity.this).paymentFullFilled(HowToPayActivity.this, mBundle, HowToPayActivity.this);
        } else {
            showPaymentOptions(findModesOfPaymentResponse);
        }
    }

    @UiThread
    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSuccessFMP(PaymentListener.FindModeOfPaymentListener findModeOfPaymentListener,
                             FindModesOfPaymentResponse findModesOfPaymentResponse) {
        // Enabled again even for a null response; a tap then opens the card screen with no amount,
        // because the stored breakdown stays null in the request flow.
        mMakePayment.setClickable(true);
        if (findModesOfPaymentResponse != null) {
            this.findModesOfPaymentResponse = findModesOfPaymentResponse;
            Log.d(TAG, findModesOfPaymentResponse.toString());
            if (findModesOfPaymentResponse.getPayee() != null &&
                    !findModesOfPaymentResponse.getPayee().trim().isEmpty()) {
                // The payee joins retailer and outlet with three pipes: "Shop|||Mall" splits into
                // ["Shop", "Mall"]. Any other number of parts leaves the labels as main set them.
                String[] data = findModesOfPaymentResponse.getPayee().split("\\|\\|\\|");
                if (data.length == 2) {
                    outlet_name.setVisibility(View.VISIBLE);
                    retailer_name.setVisibility(View.VISIBLE);
                    retailer_name.setText("Retailer: " + data[0]);
                    outlet_name.setText("Outlet: " + data[1]);
                }
            }
            // Only the text "true", in any letter case, counts as fulfilled; null or any other
            // value clears the flag.
            if ("true".equalsIgnoreCase(findModesOfPaymentResponse.getFulfilled())) {
                payFullFilled = true;
                redemptionTextView.setVisibility(View.VISIBLE);
                amtTextView.setVisibility(View.VISIBLE);
            } else {
                payFullFilled = false;
                redemptionTextView.setVisibility(View.GONE);
                amtTextView.setVisibility(View.GONE);
            }

            youPayTextView.setText("You pay ");
            youPayAmt.setText("₹  " + findModesOfPaymentResponse.getTopay());
            youPayTextView.setVisibility(View.VISIBLE);
            youPayAmt.setVisibility(View.VISIBLE);
            // The bar and divider are only ever shown here and never hidden.
            if (findModesOfPaymentResponse.getHowtopay() != null && findModesOfPaymentResponse.getHowtopay().size() > 0) {
                Log.d(TAG, "findModesOfPaymentResponse.getHowtopay().size() > 0");
                viewBar.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }

            // Tables are appended to redemptionLayout without clearing it, so each call adds to
            // what an earlier call added.
            populateHowtoPay(findModesOfPaymentResponse.getHowtopay());
        } else {
            Log.e(TAG, "Unable to poplulate howtopay");
        }
    }



    /**
     * Builds one table per HowToPay entry. Each table has one row per payload item, with a name
     * chosen by the entry's method and an amount prefixed with the rupee sign. A null list adds
     * nothing.
     */
    private void populateHowtoPay(ArrayList<com.brarotro.qwcore.pojo.response.common.HowToPay> howtopayList) {
        Log.d(TAG, "populating htp");
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (howtopayList != null) {
            for(int i=0;i<howtopayList.size();i++) {

                // Inflated without a parent, so it can be attached to redemptionLayout at the end
                // of the iteration.
                TableLayout parentLay = (TableLayout) inflater.inflate(R.layout.table_row_how_to_pay_header, null);

                if ((howtopayList.get(i) != null) && (howtopayList.get(i).getPayload() != null)) {
                    for (int j = 0; j < howtopayList.get(i).getPayload().size(); j++) {
                        TableRow row = (TableRow) inflater.inflate(R.layout.table_row_how_to_pay_item, null);
                        TextView htpItemName = (TextView) row.findViewById(R.id.htpItemName);
                        TextView htpItemAmt = (TextView) row.findViewById(R.id.htpItemAmt);
                        // Methods are compared ignoring case. A method outside these four leaves
                        // the item name as the row layout's own text, but still shows the amount.
                        if (howtopayList.get(i).getMethod().equalsIgnoreCase("credit")) {
                            htpItemName.setText("QWCredits");
                        } else if (howtopayList.get(i).getMethod().equalsIgnoreCase("prepaid")) {
                            htpItemName.setText(howtopayList.get(i).getPayload().get(j).getMetacardname());
                        } else if (howtopayList.get(i).getMethod().equalsIgnoreCase("offer")) {
                            htpItemName.setText(howtopayList.get(i).getPayload().get(j).getSdesc());
                        }else if (howtopayList.get(i).getMethod().equalsIgnoreCase("partnerwallet")) {
                            htpItemName.setText(howtopayList.get(i).getPayload().get(j).getName());
                        }
                        htpItemAmt.setText("₹ " + howtopayList.get(i).getPayload().get(j).getAmount());
                        parentLay.addView(row);
                    }
                }
                // Shown for every list entry, even one with no payload. With a non-empty list this
                // undoes the hiding that onSuccessFMP does when the breakdown is not fulfilled.
                redemptionTextView.setVisibility(View.VISIBLE);
                amtTextView.setVisibility(View.VISIBLE);
                redemptionLayout.addView(parentLay);
            }
        } else {
            Log.d(TAG, "no deductions applied on this payment");
        }
    }

    @Override
    public void onFailureFMP(PaymentListener.FindModeOfPaymentListener findModeOfPaymentListener,
                             String errResponse) {
        // The helper's error text is passed on to the caller inside ResDesc, together with
        // PAYMENT_FAILED_CODE.
        Log.e(TAG, "FMP error. " + errResponse);
        sendAbort(QWConstants.PAYMENT_FAILED_CODE, "Payment failed. " + errResponse);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "(item.getItemId() " + item.getItemId());
        // The toolbar's up arrow behaves like back: it pops a fragment, or cancels with result
        // code 0.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The request code follows the action, and "quikpayment" also forwards its payment id. The
     * network payments of a place or a typed QuikID pay as "payment". Any other action only logs
     * and opens nothing.
     */
    void showPaymentOptions(FindModesOfPaymentResponse response) {
        Intent mainIntent = new Intent(this, CardViewActivity_.class);
        Bundle bundle = new Bundle();
        if (response != null) {
            // These two extras are sent only when a breakdown exists; qwParams is sent either way.
            bundle.putBoolean("show_netbanking", true);
            bundle.putString("amount", response.getTopay());
        }
        bundle.putParcelable("qwParams", qwParams);
        if ("payment".equalsIgnoreCase(mAction) || "payment_qwnetwork".equalsIgnoreCase(mAction)
                || "quikid_manual_payment_qwnetwork".equalsIgnoreCase(mAction)) {
            bundle.putString("action", "payment");
            mainIntent.putExtras(bundle);
            startActivityForResult(mainIntent, QWConstants.PAYMENT_REQUEST_CODE);
        } else if ("recharge".equalsIgnoreCase(mAction)) {
            bundle.putString("action", "recharge");
            mainIntent.putExtras(bundle);
            startActivityForResult(mainIntent, QWConstants.RECHARGE_REQUEST_CODE);
        } else if ("quikpayment".equalsIgnoreCase(mAction)) {
            bundle.putString("action", "quikpayment");
            bundle.putString("paymentid", mPatmentId);
            mainIntent.putExtras(bundle);
            startActivityForResult(mainIntent, QWConstants.PAYMENT_REQUEST_CODE);
        } else {
            Log.e(TAG, "Unkonwn mAction " + mAction);
        }
    }

    @Override
    public void onSuccessFF(PaymentListener.PaymentFullFilledListener paymentFullfillmentListener,
                            PaymentFullFilledResponse paymentFullFilledResponse) {
        Intent intent = new Intent();
        if (null != paymentFullFilledResponse) {
            intent.putExtra("paymentid", paymentFullFilledResponse.getPaymentid());
            Toast.makeText(this, "Payment Success", Toast.LENGTH_SHORT).show();
            if (mQWNetworkMode) {
                intent.putExtra("retailername_for_payment", paymentFullFilledResponse.getRetailername());
            }
        } else {
            Log.e(TAG, "PaymentFullFilledResponse is null");
        }
        intent.putExtra("ResDesc", "Payment completed successfully.");
        this.setResult(QWConstants.PAYMENT_SUCCESS_CODE, intent);
        // The guard keeps finish from running again on an activity that is already finishing.
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    public void onFailureFF(PaymentListener.PaymentFullFilledListener paymentFullfillmentListener,
                            String errResponse) {

        if (errResponse == null || "".equalsIgnoreCase(errResponse.trim())) {
            Toast.makeText(this, "Payment Failed", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "" + errResponse, Toast.LENGTH_SHORT).show();
        }
        sendAbort(QWConstants.PAYMENT_FAILED_CODE, "Payment failed.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A passcode result with a true "app_passcode_activity_result" completes the payment and
        // leaves the screen open for onSuccessFF or onFailureFF. A false flag, or no intent at
        // all, passes the passcode screen's result code back and finishes.
        if (requestCode == QWConstants.PASSCODE_ACTIVITY_CODE) {
            Log.d(TAG, "coming from PASSCODE ACTIVITY " + resultCode);
            if (intent != null) {
                Log.d(TAG, "data not null");
                if (intent.getBooleanExtra("app_passcode_activity_result", false)) {
                    PaymentHelper_.getInstance_(HowToPayActivity.this).paymentFullFilled(HowToPayActivity.this, mBundle, HowToPayActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_LONG).show();
                    setResult(resultCode, intent);
                    finish();
                }
            } else {
                showToast("Passcode activity did not return proper result");
                setResult(resultCode, intent);
                finish();
            }
        } else if (requestCode == QWConstants.PAYMENT_REQUEST_CODE && resultCode == 0) {
            // nothing to do
        } else {
            // A payment request that returns result code 0 keeps this screen open, so the user can
            // choose again. Every other result, including recharge results, is handed back to the
            // caller unchanged.
            setResult(resultCode, intent);
            finish();
        }
    }

    /**
     * Shared exit for failures and cancels: it sets the result code and a ResDesc text, then
     * finishes unless finishing has already started.
     */
    private void sendAbort(int resultCode, String descr) {
        Intent intent = new Intent();
        intent.putExtra("ResDesc", descr);
        this.setResult(resultCode, intent);
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        // A stacked fragment is popped first and the pay button is made visible again. Only with
        // an empty stack does back cancel the screen, with result code 0.
        if (fm.getBackStackEntryCount() > 0) {
            Log.d(TAG, "popping backstack");
            mMakePayment.setVisibility(View.VISIBLE);
            fm.popBackStack();
        } else {
            sendAbort(0, "Request cancelled. Back button pressed");
        }
    }
}
