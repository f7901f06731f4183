/*
 * Shows the user's saved prepaid and payment cards in an expandable list. Depending on the
 * "action" extra, it either lets the user pick a payment method or just browse and delete saved
 * cards. main() runs once the views are bound: it asks CardHelper_ to load cards and attaches the
 * adapter, and the load result arrives later in onSuccessLoadCard, which refreshes the adapter and
 * chooses which groups to expand. Successful payment and recharge callbacks pass the server
 * response to WebViewPaymentActivity_ for a result, and onActivityResult either hands that result
 * back to the caller or reloads the cards. Load and payment failures, and the back button, end the
 * screen through sendAbort with a result code and a "ResDesc" text.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.brarotro.qwcore.pojo.response.cards.DeleteCardResponse;
import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingSavedPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingSavedPaymentCardResponse;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.callbacks.CardListener;
import com.brarotro.qwnw.callbacks.PaymentListener;
import com.brarotro.qwnw.callbacks.RechargeListener;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.core.QWUIConstants;
import com.brarotro.qwnw.helper.CardHelper_;
import com.brarotro.qwnw.helper.PaymentHelper;
import com.brarotro.qwnw.ui.adapter.ExpendableCardAdapter;
import com.brarotro.qwnw.ui.listners.ExpendableCardViewClickListener;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

/**
 * Implements every card, payment and recharge listener so the helpers can report straight back to
 * this activity; the layout is looked up by resource name.
 */
@EActivity(resName = "activity_paymode_expandable_listview")
public class CardViewActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener,
        CardListener.DeleteCardListener,
        CardListener.LoadCardListener,
        PaymentListener.PaymentUsingNetBankingListener,
        PaymentListener.PaymentUsingNewPaymentCardListener,
        PaymentListener.PaymentUsingSavedCardListener ,
        RechargeListener.RechargePrepaidCardUsingNetBankingListener,
        RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener,
        RechargeListener.RechargeUsingSavedPaymentCardListener {

    public static final String TAG = CardViewActivity.class.getName();
    /**
     * Bound by resource name once the content view is set, before main() runs.
     */
    @ViewById(resName = "toolbar_cardview_qwuilib")
    Toolbar toolbar;

    @ViewById(resName = "expandableListView_card_qwuilib")
    ExpandableListView mCardExpendableListView;

    @Bean
    PaymentHelper mPaymentHelper;

    ExpendableCardAdapter mExpandableCardAdapter;
    ExpendableCardViewClickListener mExpendableCardViewClickListner;

    /**
     * Holds whatever map the latest onSuccessLoadCard received; it is passed to the adapter again
     * on each reload.
     */
    Map<Integer, Object> mCardMap;

    /**
     * Intent extras, or null when the activity was started without any; passed to every loadCards
     * call and the source of "qwParams" for the web view.
     */
    Bundle mBundle;

    /**
     * Set only in browsing mode (any action other than the payment ones), so every later load
     * reopens the saved-card group when it has cards.
     */
    boolean expandPrepaidCard;
    /**
     * One-shot flag: set after a card is deleted and cleared once the payment group has been
     * expanded.
     */
    boolean expandPaymentCard;

    /**
     * Compared case-insensitively against "payment", "recharge", "quikpayment" and "show_cards";
     * stays null when there are no extras.
     */
    String mAction = null;

    @AfterViews
    void main() {

        mBundle = getIntent().getExtras();
        setSupportActionBar(toolbar);

        if( mBundle != null) {
            mAction = mBundle.getString("action");
        }

        // The outcome of the load comes back through this activity's onSuccessLoadCard or
        // onFailureLoadCard.
        CardHelper_.getInstance_(this).loadCards(this, mBundle);
        mExpandableCardAdapter = new ExpendableCardAdapter(this, mCardMap, mBundle);

        mCardExpendableListView.setAdapter(mExpandableCardAdapter);

        // The same listener object handles both group clicks and group expansion for the list.
        mExpendableCardViewClickListner = new ExpendableCardViewClickListener(mCardExpendableListView, this);
        mCardExpendableListView.setOnGroupClickListener(mExpendableCardViewClickListner);
        // Child clicks go to onChildClick, which returns false so the list's default handling
        // still runs.
        mCardExpendableListView.setOnChildClickListener(this);
        mCardExpendableListView.setOnGroupExpandListener(mExpendableCardViewClickListner);

        if (getSupportActionBar() != null) {
            // "quikpayment" only affects the title here; onSuccessLoadCard's expansion rules check
            // for just "payment", "recharge" and "show_cards".
            if("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction) ||  "quikpayment".equalsIgnoreCase(mAction)) {
                getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + "Select Payment Method " + "</font>"));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + "Saved Cards " + "</font>"));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                expandPrepaidCard = true;
                expandPaymentCard = false;
            }

            // If the arrow drawable cannot be set, the error is only logged, and the title and up
            // button set above still apply.
            try {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, e + "");
            } catch (Exception e) {
                Log.e(TAG, e + "");
            }
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it also aborts with result code 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "item.getItemId() " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Picks groups to expand from the two counts. Example: with action "show_cards", no prepaid
     * cards and 2 payment cards, the payment group opens; with "payment" and the same counts, the
     * saved-card group opens instead. When both counts are 0, "show_cards" aborts and "payment" or
     * "recharge" open the new-card group.
     */
    @Override
    public void onSuccessLoadCard(CardListener.LoadCardListener cardListener, Map<Integer, Object> cardMap) {
        mCardMap = cardMap;
        // The action is passed along with the map so the adapter can build its groups for the
        // current mode.
        mExpandableCardAdapter.setmCardMap(mCardMap, mAction);

        if (mExpandableCardAdapter.getPrepaidCardCount() == 0 && mExpandableCardAdapter.getPaymentCardCount() == 0) {
            if("show_cards".equalsIgnoreCase(mAction)) {
                Toast.makeText(this, "No saved card found.", Toast.LENGTH_SHORT).show();
                sendAbort(QWConstants.LOAD_CARD_FAILURE_CODE, "No saved card found.");
            } else if ("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction)) {
                mCardExpendableListView.expandGroup(QWUIConstants.EXPANDABLE_NEW_CARD_POSITION);
            }

        } else if (mExpandableCardAdapter.getPaymentCardCount() == 0 && mExpandableCardAdapter.getPrepaidCardCount() > 0) {
            Log.d(TAG, "expanding prepaid card");
            mCardExpendableListView.expandGroup(QWUIConstants.EXPANDABLE_SAVED_CARD_POSITION);
        } else if (mExpandableCardAdapter.getPrepaidCardCount() == 0 && mExpandableCardAdapter.getPaymentCardCount() > 0) {
            Log.d(TAG, "Expanding payment card");
            if("show_cards".equalsIgnoreCase(mAction)) {
                mCardExpendableListView.expandGroup(QWUIConstants.EXPANDABLE_PAYMENT_CARD_POSITION);
            } else if ("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction)) {
                mCardExpendableListView.expandGroup(QWUIConstants.EXPANDABLE_SAVED_CARD_POSITION);
            }
        }

        // These checks run after the chain above. Example: after a delete in browsing mode with 2
        // prepaid and 1 payment card, the chain matches nothing, then the saved group opens and
        // the payment group opens, clearing expandPaymentCard.
        if (expandPrepaidCard && mExpandableCardAdapter.getPrepaidCardCount() > 0) {
                mCardExpendableListView.expandGroup(QWUIConstants.EXPANDABLE_SAVED_CARD_POSITION);
        }
        if (expandPaymentCard && mExpandableCardAdapter.getPaymentCardCount() > 0) {
                mCardExpendableListView.expandGroup(QWUIConstants.EXPANDABLE_PAYMENT_CARD_POSITION);
                expandPaymentCard = false;
        }
    }

    /**
     * The toast shows the helper's message when there is one, but the "ResDesc" sent to the caller
     * is always the fixed text.
     */
    @Override
    public void onFailureLoadCard(CardListener.LoadCardListener cardListener, String msg) {
        if (msg != null) {
            Toast.makeText(this, msg+"", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Unable to load cards", Toast.LENGTH_SHORT).show();
        }
        sendAbort(QWConstants.LOAD_CARD_FAILURE_CODE, "Unable to load cards.");
    }

    /**
     * A null response is only logged, and the screen stays open with no result set.
     */
    @Override
    public void onSuccessPaymentNPC(PaymentListener.PaymentUsingNewPaymentCardListener paymentListener, PaymentUsingNewPaymentCardResponse paymentUsingNewPaymentCardResponse) {
        Log.d(TAG, "Payment success. " + paymentUsingNewPaymentCardResponse);
        if( paymentUsingNewPaymentCardResponse != null) {
            callWebView(paymentUsingNewPaymentCardResponse);
        }else {
            Log.e( TAG, "paymentUsingNewPaymentCardResponse is null ");
        }
    }

    /**
     * Every response type is wrapped with Parceler under the same "newpaymentCardResponse" key,
     * and "qwParams" is copied from the incoming extras when they exist. The web view's result
     * arrives in onActivityResult, which does not check the request code.
     */
    private void callWebView(BaseResponse baseResponse) {
        Intent intent = new Intent(CardViewActivity.this, WebViewPaymentActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("newpaymentCardResponse", Parcels.wrap(baseResponse));
        if( mBundle != null) bundle.putParcelable("qwParams", mBundle.getParcelable("qwParams"));
        intent.putExtras(bundle);
        startActivityForResult(intent, QWConstants.PAYMENT_REQUEST_CODE);
    }

    /**
     * Same as the one-argument form, but it also passes the "return-control_to_app" flag to the
     * web view; only the net-banking recharge callback uses it.
     */
    private void callWebView(BaseResponse baseResponse, boolean isReturnControlToApp) {
        Intent intent = new Intent(CardViewActivity.this, WebViewPaymentActivity_.class);
        Bundle bundle = new Bundle();
        if( mBundle != null) bundle.putParcelable("qwParams", mBundle.getParcelable("qwParams"));
        bundle.putBoolean("return-control_to_app", isReturnControlToApp);
        bundle.putParcelable("newpaymentCardResponse", Parcels.wrap(baseResponse));
        intent.putExtras(bundle);
        startActivityForResult(intent, QWConstants.PAYMENT_REQUEST_CODE);
    }

    @Override
    public void onFailurePaymentNPC(PaymentListener.PaymentUsingNewPaymentCardListener paymentListener, String message) {
        Log.e(TAG, "Payment failed." + message);
        // Concatenating with "" turns a null message into the text "null" rather than passing
        // null.
        sendAbort(QWConstants.PAYMENT_FAILED_CODE,""+message);
    }

    @Override
    public void onSuccessPaymentSC(PaymentListener.PaymentUsingSavedCardListener paymentListener, PaymentUsingSavedPaymentCardResponse paymentUsingSavedPaymentCardResponse) {
        if ( paymentUsingSavedPaymentCardResponse != null) {
            Log.d(TAG, "status" + paymentUsingSavedPaymentCardResponse.getStatus() + " " + paymentUsingSavedPaymentCardResponse.getMessage() + "");
            callWebView(paymentUsingSavedPaymentCardResponse);
        } else {
            Log.e( TAG, "paymentUsingSavedPaymentCardResponse is null");
        }
    }

    @Override
    public void onFailurePaymentSC(PaymentListener.PaymentUsingSavedCardListener paymentListener, String message) {
        Log.e(TAG, message + "");
        sendAbort(QWConstants.PAYMENT_FAILED_CODE, "Payment failed., "+ message);
    }

    /**
     * The code becomes the caller's result code and desc goes in "ResDesc"; finish() is skipped if
     * the activity is already finishing.
     */
    private void sendAbort(int code, String desc) {
        Intent intent = new Intent();
        intent.putExtra("ResDesc", desc);
        setResult(code, intent);
        if(!isFinishing()) finish();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public void onSuccessPaymentNetBanking(PaymentListener.PaymentUsingNetBankingListener paymentListener, PaymentUsingNetBankingResponse paymentUsingNetBankingResponse) {
        if(paymentUsingNetBankingResponse != null) {
            callWebView(paymentUsingNetBankingResponse);
        } else {
            Log.e( TAG, "unable to call webview.");
        }
    }

    @Override
    public void onFailurePaymentNetBanking(PaymentListener.PaymentUsingNetBankingListener paymentListener, String message) {
        Log.e(TAG, "onFailurePaymentNetBanking "+ message);
        sendAbort(QWConstants.PAYMENT_FAILED_CODE, "Payment failed., "+ message);
    }

    /**
     * With no data, resultCode is forwarded and the screen closes. If "return-control_to_app" is
     * missing it defaults to true, and nothing happens. If it is false and "show_cards" is false,
     * the data is marked show_cards=true and returned to the caller. If both are false-then-true,
     * the cards are reloaded in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        if(data != null) {
            Log.d(TAG, "Return to app "+ data.getBooleanExtra("return-control_to_app", true));
            Log.d( TAG, "Showcard "+ data.getBooleanExtra("show_cards", false)+"");
            if(!data.getBooleanExtra("return-control_to_app", true)) {
                if(!data.getBooleanExtra("show_cards", false)) {
                    Log.d(TAG, "data is " + data);
                    // The caller receives these two flags on the data it gets back, along with the
                    // web view's other extras.
                    data.putExtra("return-control_to_app", false);
                    data.putExtra("show_cards", true);
                    setResult(resultCode, data);
                    finish();
                } else {
                    // Only result 8007 or 8006 shows the returned "ResDesc" before the reload.
                    if(data != null && (resultCode == QWConstants.RECHARGE_SUCCESS_CODE || resultCode == QWConstants.RECHARGE_FAILED_CODE)) {
                        Toast.makeText(CardViewActivity.this, data.getStringExtra("ResDesc"), Toast.LENGTH_LONG).show();
                    }
                    // The reloaded cards come back through onSuccessLoadCard, which reapplies the
                    // expansion rules.
                    CardHelper_.getInstance_(this).loadCards(this, mBundle);
                }
            }
        } else {
            Log.d(TAG, "data is " + data);
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 0 is the value of Activity.RESULT_CANCELED.
        sendAbort(0, "Request cancelled. Back button pressed");
    }

    @Override
    public void onSuccessRechargeSavedCard(RechargeListener.RechargeUsingSavedPaymentCardListener rechargeListener, RechargePrepaidCardUsingSavedPaymentCardResponse rechargePrepaidCardUsingSavedPaymentCardResponse){
        if(rechargePrepaidCardUsingSavedPaymentCardResponse !=null){
            callWebView(rechargePrepaidCardUsingSavedPaymentCardResponse);
        }  else{
            Log.e(TAG, "Null response from server. Unable to call webview");
        }
    }

    /**
     * Unlike payment failures, recharge failures only show a toast and leave the screen open for
     * another try.
     */
    @Override
    public void onFailureRechargeSavedCard(RechargeListener.RechargeUsingSavedPaymentCardListener rechargeListener, String msg){
        if (msg != null) {
            Toast.makeText(this, msg+"", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Recharge failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccessRechargeNPC(RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener rechargeListener, RechargePrepaidCardUsingNewPaymentCardResponse rechargePrepaidCardUsingNewPaymentCardResponse){
        if(rechargePrepaidCardUsingNewPaymentCardResponse !=null){
            callWebView(rechargePrepaidCardUsingNewPaymentCardResponse);
        }  else{
            Log.e(TAG, "Null response from server. Unable to call webview");
        }
    }

    @Override
    public void onFailureRechargeNPC(RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener rechargeListener, String msg){
        if (msg != null) {
            Toast.makeText(this, msg+"", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Recharge failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccessRechargeNB(RechargeListener.RechargePrepaidCardUsingNetBankingListener rechargeListener, RechargePrepaidCardUsingNetBankingResponse rechargePrepaidCardUsingNetBankingResponse, boolean isReturnControl){
        if(rechargePrepaidCardUsingNetBankingResponse !=null){
            // The net-banking recharge is the only path that forwards a return-control flag to the
            // web view.
            callWebView(rechargePrepaidCardUsingNetBankingResponse, isReturnControl);
        }  else{
            Log.e(TAG, "Null response from server. Unable to call webview");
        }
    }

    /**
     * Only shows a toast; the screen stays open and no result is set.
     */
    @Override
    public void onFailureRechargeNB(RechargeListener.RechargePrepaidCardUsingNetBankingListener rechargeListener, String msg, boolean isReturnControl){
        if (msg != null) {
            Toast.makeText(this, msg+"", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Recharge failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The flag is set before the reload so the following onSuccessLoadCard reopens the payment
     * group if it still has cards.
     */
    @Override
    public void onSuccessDeleteCard (CardListener.DeleteCardListener deleteCardListener, DeleteCardResponse deleteCardResponse) {
        if ( deleteCardResponse != null ) {
            Toast.makeText(CardViewActivity.this, deleteCardResponse.getMessage() + "", Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "DeleteCard response is null");
        }
        expandPaymentCard = true;
        CardHelper_.getInstance_(this).loadCards(this, mBundle);
    }

    /**
     * On failure the list is not reloaded, so it still shows the card.
     */
    @Override
    public void onFailureDeleteCard(CardListener.DeleteCardListener deleteCardListener, String msg) {
        if (msg != null) {
            Toast.makeText(CardViewActivity.this, msg + "", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(CardViewActivity.this, "Unable to process your request.", Toast.LENGTH_SHORT).show();
        }
    }

}
