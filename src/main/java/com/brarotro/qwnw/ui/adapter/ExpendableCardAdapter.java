/*
 * Backs an expandable list that, depending on the action string in the launch bundle, either lets
 * the user choose how to pay (saved card, new card entry, optional net banking) or lists stored
 * prepaid and payment cards. The constructor and setmCardMap pass a card map through updateCard,
 * which splits it into separate prepaid and payment maps, each with its own count. The group,
 * child and view methods all branch on mAction and the QWUIConstants group positions to read from
 * those maps. Child rows build their own forms and click handlers, which pack the entered data,
 * the stored amount, the ids and qwParams into a Bundle. That Bundle goes to PaymentHelper_ or
 * CardHelper_, or a recharge starts CardViewActivity_. mContext doubles as the host activity and
 * is cast to CardViewActivity_, Activity, AppCompatActivity or CardListener.DeleteCardListener, so
 * it must be an instance of each type that the flows in use reach.
 */
package com.brarotro.qwnw.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotro.qwcore.pojo.response.common.PaymentCard;
import com.brarotro.qwcore.pojo.response.common.PrepaidCard;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.callbacks.CardListener;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.core.QWUIConstants;
import com.brarotro.qwnw.helper.CardHelper_;
import com.brarotro.qwnw.helper.PaymentHelper_;
import com.brarotro.qwnw.helper.Validator;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.CardViewActivity_;
import com.brarotro.qwnw.ui.activity.QWAlertDialogFragment;
import com.brarotro.qwnw.ui.others.InputTextWatcher;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ExpendableCardAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ExpendableCardAdapter.class.getName();
    /**
     * Serves both as the inflater source and as the host activity; later code casts it to several
     * activity and listener types without checking.
     */
    private Context mContext;
    /**
     * Keyed by child position 0..prepaidCardCount-1, so getChild can look up a row directly by its
     * childPosition.
     */
    private Map<Integer, PrepaidCard> mPrepaidCards = new HashMap<>();
    /**
     * Keyed by child position 0..paymentCardCount-1; the saved-card group and the payment-card
     * group both read from here.
     */
    private Map<Integer, PaymentCard> mPaymentCards = new HashMap<>();

    /**
     * Selects the mode: "payment", "recharge" and "quikpayment" share the pay layout (saved card,
     * new card, net banking), while "show_cards" shows the prepaid and payment lists. Comparisons
     * ignore case, and any other value, including null, yields zero groups.
     */
    String mAction;
    /**
     * These counts, not the map sizes, are what getChildrenCount reports, so they decide which map
     * keys the list ever asks for.
     */
    int prepaidCardCount;
    int paymentCardCount;
    String mAmount;
    /**
     * Boxed Boolean compared with == false elsewhere; it is auto-unboxed there, and
     * Bundle.getBoolean returns false when the key is absent, so the constructor never leaves it
     * null.
     */
    Boolean showNetBanking = false;
    /**
     * These three ids are copied into outgoing bundles: metacardid and prepaidid for recharges,
     * paymentid for quick payments.
     */
    String metacardid;
    String prepaidid;
    String paymentid;
    QWParams qwParams;

    /**
     * Reads the mode, amount and ids from the launch bundle and then loads the cards. With a null
     * bundle, mAction stays null, so getGroupCount returns 0 and the list shows nothing.
     */
    public ExpendableCardAdapter(Context c, Map<Integer, Object> cardMap, Bundle bundle) {
        this.mContext = c;
        if (bundle != null) {
            this.mAction = bundle.getString("action");
            this.mAmount = bundle.getString("amount");
            this.showNetBanking = bundle.getBoolean("show_netbanking");
            this.metacardid = bundle.getString("metacardid");
            this.prepaidid = bundle.getString("prepaidid");
            this.paymentid = bundle.getString("paymentid");
            this.qwParams = bundle.getParcelable("qwParams");
        } else {
            Log.w(TAG, "Unable to set adapter values");
        }
        // Runs after the bundle is read, but updateCard does not depend on mAction; it only sorts
        // cards by type.
        updateCard(cardMap);
    }

    public int getPrepaidCardCount() {
        return this.prepaidCardCount;
    }

    public int getPaymentCardCount() {
        return this.paymentCardCount;
    }

    /**
     * Swaps in a new card map and mode, then asks the list to redraw. The mode is set before
     * updateCard, and both happen before notifyDataSetChanged, so the redraw sees the new action
     * and counts together.
     */
    public void setmCardMap(Map<Integer, Object> cardMap, String action) {
        this.mAction = action;
        updateCard(cardMap);
        // The try only logs a failure from notifyDataSetChanged; the new data and mode stay in
        // place either way.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "Please call setmCardMap from UI thread. " + e + "");
        }

    }

    /**
     * Walks the map's values in its iteration order and writes each card at the next free index of
     * its type's map. For example, values [prepaid A, payment B, prepaid C] give prepaid {0:A,
     * 1:C} and payment {0:B}, with counts 2 and 1. Values of any other type are skipped.
     */
    void updateCard(Map<Integer, Object> cardMap) {
        if (cardMap != null) {
            // Counts restart at zero before the loop because they double as the next index to
            // write.
            paymentCardCount = 0;
            prepaidCardCount = 0;
            for (Object obj : cardMap.values()) {
                if (obj instanceof PrepaidCard) {
                    mPrepaidCards.put(prepaidCardCount, (PrepaidCard) obj);
                    prepaidCardCount++;
                } else if (obj instanceof PaymentCard) {
                    mPaymentCards.put(paymentCardCount, (PaymentCard) obj);
                    paymentCardCount++;
                }
            }
        } else {
            // A null map only zeroes the counts, which is enough to make every group report no
            // children.
            paymentCardCount = 0;
            prepaidCardCount = 0;
        }
    }

    /**
     * Returns the card backing a row, or null when the row is a form rather than a stored card. In
     * the three pay modes only the saved-card group has data. In "show_cards" the payment and
     * prepaid groups each read their own map. An unknown mode or group falls through to null.
     */
    public Object getChild(final int groupPosition, final int childPosition) {
        if ("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction) ||
                "quikpayment".equalsIgnoreCase(mAction)) {
            if (groupPosition == QWUIConstants.EXPANDABLE_SAVED_CARD_POSITION) {
                if (mPaymentCards != null)
                    return mPaymentCards.get(childPosition);
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NEW_CARD_POSITION) {
                // The new-card group has one child, the entry form, with no model object behind
                // it.
                return null;
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NETBANKING_POSITION) {
                // The net-banking group also has a single form child and no model object.
                return null;
            }
        } else if ("show_cards".equalsIgnoreCase(mAction)) {
            if (groupPosition == QWUIConstants.EXPANDABLE_PAYMENT_CARD_POSITION) {
                if (mPaymentCards != null) {
                    return mPaymentCards.get(childPosition);
                }
            } else if (groupPosition == QWUIConstants.EXPANDABLE_PREPAID_CARD_POSITION) {
                if (mPrepaidCards != null) {
                    return mPrepaidCards.get(childPosition);
                }
            }
        }
        return null;
    }

    /**
     * Positions double as ids, which matches hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Each call inflates a fresh layout rather than reusing convertView. The listeners set up here
     * therefore close over this call's views and over groupPosition and childPosition. The layout
     * and behaviour are chosen first by mAction and then by groupPosition.
     */
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fetched once for rendering; the saved-card pay handler fetches it again at click time
        // through getChild.
        final Object card = getChild(groupPosition, childPosition);
        if ("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction) ||
                "quikpayment".equalsIgnoreCase(mAction)) {
            if (groupPosition == QWUIConstants.EXPANDABLE_SAVED_CARD_POSITION) {
                // Saved-card row in a pay mode: shows the card, a CVV field and a pay button that
                // starts disabled.
                convertView = infalInflater.inflate(R.layout.paymode_list_card_item, null);

                ((LinearLayout) convertView.findViewById(R.id.recgarge_pay_layout_qwuilib)).setVisibility(View.VISIBLE);

                final AppCompatEditText cvvEditText = (AppCompatEditText) convertView.findViewById(R.id.ccv_amount_appcompateditext_qwuilib);
                ((TextInputLayout) convertView.findViewById(R.id.cvv_amount_textInputLayout_qwuilib)).setVisibility(View.VISIBLE);
                cvvEditText.setVisibility(View.VISIBLE);
                final ImageView imageLogo = (ImageView) convertView.findViewById(R.id.card_type_image_qwuilib);

                final Button payButton = (Button) convertView.findViewById(R.id.button_pay_qwuilib);
                payButton.setVisibility(View.VISIBLE);
                payButton.setClickable(false);
                payButton.setEnabled(false);
                // Enables paying once the CVV field holds three or more characters; deleting back
                // to two or fewer disables it again.
                cvvEditText.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s.toString().length() > 2) {
                            payButton.setClickable(true);
                            payButton.setEnabled(true);
                        } else {
                            payButton.setClickable(false);
                            payButton.setEnabled(false);
                        }
                    }
                });

                // Re-checks the CVV against QWConstants.MINMUM_CVV_LENGTH on click, then builds a
                // bundle of cardid, cvv and qwParams plus the fields the mode needs. "payment"
                // adds amount, "recharge" adds amount, metacardid and prepaidid, and "quikpayment"
                // adds paymentid.
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String cvv = cvvEditText.getText().toString();
                        Log.d(TAG, "CVV length is " + cvv.length());
                        if (cvv != null && cvv.length() < QWConstants.MINMUM_CVV_LENGTH) {
                            Toast.makeText(mContext, "Please enter correct cvv", Toast.LENGTH_SHORT).show();
                        } else {

                            PaymentHelper_ paymentHelper = PaymentHelper_.getInstance_(mContext);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("qwParams", qwParams);

                            // Looks the card up again by position at click time. Only a
                            // PaymentCard is accepted; anything else is just logged.
                            Object child = getChild(groupPosition, childPosition);
                            if (child instanceof PaymentCard) {
                                bundle.putString("cardid", ((PaymentCard) child).getCardid());
                                bundle.putString("cvv", cvv);
                                if ("payment".equalsIgnoreCase(mAction)) {
                                    bundle.putString("amount", mAmount);
                                    // The casts require mContext to be a CardViewActivity_; the
                                    // same context is also passed as a plain Context.
                                    paymentHelper.paymentUsingSavedCard((CardViewActivity_) mContext, bundle, mContext);
                                } else if ("recharge".equalsIgnoreCase(mAction)) {
                                    bundle.putString("amount", mAmount);
                                    bundle.putString("metacardid", metacardid);
                                    bundle.putString("prepaidid", prepaidid);
                                    paymentHelper.rechargePrepaidCardUsingSavedPaymentCard((CardViewActivity_) mContext, bundle, mContext);
                                } else if ("quikpayment".equalsIgnoreCase(mAction)) {
                                    bundle.putString("paymentid", paymentid);
                                    paymentHelper.paymentUsingSavedCard((CardViewActivity_) mContext, bundle, mContext);
                                } else {
                                    Log.e(TAG, "unknown action " + mAction);
                                }
                            } else {
                                Log.e(TAG, "Can not make payment using prepaid card. " + child);
                            }
                        }
                    }
                });
                // Shows only the card's tail after a masked prefix, plus its type and a network
                // logo. A network string matching none of the branches leaves the layout's default
                // image.
                if (card instanceof PaymentCard) {
                    String cardNumber = ((PaymentCard) card).getTail();
                    final TextView cardNumberText = (TextView) convertView.findViewById(R.id.card_num_qwuilib);
                    cardNumberText.setText("XXXX " + cardNumber);
                    cardNumberText.setVisibility(View.VISIBLE);
                    TextView cardType = (TextView) convertView.findViewById(R.id.card_type_qwuilib);
                    cardType.setText(((PaymentCard) card).getType());
                    cardType.setVisibility(View.VISIBLE);

                    String network = ((PaymentCard) card).getNetwork();
                    // Logo lookups are wrapped so that a missing drawable only logs and does not
                    // break the row.
                    try {
                        if (network != null) {
                            if (network.equalsIgnoreCase("Visa")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.visa));
                            } else if (network.equalsIgnoreCase("mastercard")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.mastercard));
                            } else if (network.equalsIgnoreCase("am")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.americanexpress));
                            }
                        }
                    } catch (Resources.NotFoundException n) {
                        Log.e(TAG, "notfound");
                    } catch (Exception e) {
                        Log.e(TAG, "notFound");
                    }
                }
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NEW_CARD_POSITION) {
                // New-card row: one form with name, card number, CVV, month, year and a save-card
                // checkbox, submitted by its own pay button.
                convertView = infalInflater.inflate(R.layout.new_card_payment, null);
                final Button payButton = (Button) convertView.findViewById(R.id.button_pay_newCard_qwuilib);
                final EditText nameOnCardText = (EditText) convertView.findViewById(R.id.name_on_card_qwuilib);
                final EditText cvvText = (EditText) convertView.findViewById(R.id.cvv2_qwuilib);

                final EditText yearText = (EditText) convertView.findViewById(R.id.year_qwuilib);
                // Not focusable but clickable, so a tap opens the year picker instead of the
                // keyboard. The field only ever receives strings from R.array.year.
                yearText.setFocusable(false);
                yearText.setClickable(true);
                yearText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String[] yearArray;

                        Resources res = mContext.getResources();
                        yearArray = res.getStringArray(R.array.year);

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // The picker lists the resource array through BanksAdapter, and the chosen
                        // index maps straight back into the same array.
                        builder.setAdapter(new BanksAdapter(mContext, yearArray), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                yearText.setText(yearArray[which]);
                            }
                        });
                        builder.show();
                    }
                });
                final EditText monthText = (EditText) convertView.findViewById(R.id.month_qwuilib);
                // Set up the same way as the year field: the month comes only from R.array.months
                // through a picker dialog.
                monthText.setFocusable(false);
                monthText.setClickable(true);
                monthText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String[] monthArray;

                        Resources res = mContext.getResources();
                        monthArray = res.getStringArray(R.array.months);

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setAdapter(new BanksAdapter(mContext, monthArray), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                monthText.setText(monthArray[which]);
                            }
                        });
                        builder.show();
                    }
                });

                final EditText cardNumberText = (EditText) convertView.findViewById(R.id.card_number_qwuilib);


                final ImageView cardTypeLogo = (ImageView) convertView.findViewById(R.id.cardtypelogo);
                // Gives the card number field the initial focus when the form is shown.
                cardNumberText.requestFocus();

                // Formats the card number in groups of four separated by dashes and shows the network logo
                cardNumberText.addTextChangedListener(new TextWatcher() {
                    // Holds the last detected network name; it is set by the pattern checks below
                    // and not read elsewhere in this file.
                    String type;

                    // Called before an edit. count == 0 means no existing characters are being
                    // replaced, so this is an insertion. At lengths 4, 9 and 14 a dash is appended
                    // first, so typing after "1234" continues after "1234-".
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        String text = s.toString();
                        final TextWatcher watcher = this;
                        Log.d(TAG, "before length " + s.length() + " count " + count);
                        if (count == 0) {
                            if (text.length() == 4 || text.length() == 9 || text.length() == 14) {
                                Log.d(TAG, "before adding -");
                                text = text + "-";
                                // The watcher is detached around setText because setText fires
                                // this same watcher again. The cursor is moved to the end so
                                // typing continues after the dash.
                                cardNumberText.removeTextChangedListener(watcher);
                                cardNumberText.setText(text);
                                cardNumberText.setSelection(text.length());
                                cardNumberText.addTextChangedListener(watcher);
                            }
                        }
                    }

                    // Called after an edit and keeps the number as groups of four split by dashes.
                    // input is the raw text with dashes removed and is what the network patterns
                    // test, so formatting never affects detection.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        String text = s.toString();
                        final TextWatcher watcher = this;
                        String input = text.replaceAll("-", "");
                        Log.d(TAG, "on textchanged input length" + text.length() + " count " + count);

                        // count == 0 here means characters were removed. The logo first falls back
                        // to the default, since a shortened number no longer matches a full
                        // network pattern.
                        if (count == 0) {
                            try {
                                cardTypeLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.qwlogo));
                            } catch (Resources.NotFoundException n) {
                                Log.e(TAG, n + "");
                            } catch (Exception e) {
                                Log.e(TAG, e + "");
                            }

                            // A length of 5, 10 or 15 after a deletion means the text now ends
                            // just past a dash with no digit after it. For example, "1234-5" minus
                            // its last digit is "1234-". The last dash is dropped, giving "1234".
                            if (text.length() == 5 || text.length() == 10 || text.length() == 15) {
                                StringBuilder stringBuilder = new StringBuilder();
                                Log.d(TAG, "ontextchanged removing -");
                                stringBuilder.append(text);
                                // Reversing, removing the first dash and reversing back removes
                                // the last dash in the text: "1234-5678-" becomes "1234-5678".
                                String lopped = (stringBuilder.reverse().toString().replaceFirst("-", ""));
                                stringBuilder.setLength(0);
                                stringBuilder.append(lopped);
                                text = (stringBuilder.reverse().toString());
                                Log.d(TAG, "input length" + text.length());
                                cardNumberText.removeTextChangedListener(watcher);
                                cardNumberText.setText(text);
                                cardNumberText.setSelection(text.length());
                                cardNumberText.addTextChangedListener(watcher);
                            }
                        } else {
                            // Insertion that reaches 4, 9 or 14 characters gets a trailing dash at
                            // once. For example, typing the fourth digit turns "123" into "1234-".
                            if (text.length() == 4 || text.length() == 9 || text.length() == 14) {
                                Log.d(TAG, "after adding -");
                                text = text + "-";
                                cardNumberText.removeTextChangedListener(watcher);
                                cardNumberText.setText(text);
                                cardNumberText.setSelection(text.length());
                                cardNumberText.addTextChangedListener(watcher);
                            } else {
                                Log.d(TAG, "on text Else start " + start + " before " + before + " count " + count);
                                // Insertion that reaches 5, 10 or 15 characters without a dash in
                                // place, which happens when a digit lands where the dash belongs.
                                // The last character is replaced with a dash and the newly
                                // inserted character, read at start, is appended. For example,
                                // "12345" with start 4 becomes "1234-" and then "1234-5".
                                if (text.length() == 5 || text.length() == 10 || text.length() == 15) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append(text);
                                    // charAt(start) can throw if start lies outside the text; the
                                    // catch logs it and the unchanged builder content is written
                                    // back.
                                    try {

                                        char missingChar = text.charAt(start);
                                        Log.d(TAG, "Missing char position " + start);
                                        stringBuilder = stringBuilder.replace(text.length() - 1, text.length(), "-");
                                        stringBuilder = stringBuilder.append(missingChar);
                                        Log.d(TAG, "stringbuilder length" + stringBuilder.length());
                                    } catch (Exception e) {
                                        Log.e(TAG, e + "");
                                    }

                                    text = (stringBuilder.toString());

                                    cardNumberText.removeTextChangedListener(watcher);
                                    cardNumberText.setText(text);
                                    cardNumberText.setSelection(text.length());
                                    cardNumberText.addTextChangedListener(watcher);
                                }
                            }
                        }
                        // Each pattern only matches a complete number: 13 or 16 digits leading
                        // with 4, 16 digits leading with 51 to 55, 15 digits leading with 34 or
                        // 37, or 16 digits leading with 6. The first match sets the logo and type,
                        // and partial numbers keep whatever logo is already showing.
                        try {
                            if (Pattern.matches("^4[0-9]{12}(?:[0-9]{3})?$", input)) {
                                cardTypeLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.visa));
                                type = "Visa";
                            } else if (Pattern.matches("^5[1-5][0-9]{14}$", input)) {
                                cardTypeLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.mastercard));
                                type = "mastercard";
                            } else if (Pattern.matches("^3[47][0-9]{13}$", input)) {
                                cardTypeLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.americanexpress));
                                type = "am";
                            } else if (Pattern.matches("^(6[0-9]{15})$", input)) {
                                cardTypeLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.rupay));
                                type = "rupay";
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e + "");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });

                final CheckBox saveCardCheck = (CheckBox) convertView.findViewById(R.id.option_save_card_qwuilib);
                // Validates the five fields through Validator.cardValidation, passing the number
                // with dashes removed. On success it builds the payment bundle, adding amount, ids
                // or paymentid by mode as the saved-card handler does. Invalid input only shows a
                // toast.
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Validator validation = new Validator();
                        boolean isCardValid = validation.cardValidation(nameOnCardText.getText().toString(), cardNumberText.getText().toString().replaceAll("-", ""), cvvText.getText().toString(), monthText.getText().toString(), yearText.getText().toString());
                        if (isCardValid) {
                            PaymentHelper_ paymentHelper = PaymentHelper_.getInstance_(mContext);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("qwParams", qwParams);
                            bundle.putString("cvv", cvvText.getText().toString());
                            bundle.putString("name", nameOnCardText.getText().toString());
                            // Sends the number without dashes, matching what was validated.
                            bundle.putString("cardnumber", cardNumberText.getText().toString().replaceAll("-", ""));
                            bundle.putString("mm", monthText.getText().toString());
                            bundle.putString("yyyy", yearText.getText().toString());
                            // The save choice is sent as the string "true" or "false", not as a
                            // boolean extra.
                            if (saveCardCheck.isChecked()) {
                                bundle.putString("savecard", "true");
                            } else {
                                bundle.putString("savecard", "false");
                            }
                            if ("payment".equalsIgnoreCase(mAction)) {
                                bundle.putString("amount", mAmount);
                                paymentHelper.paymentUsingNewCard((CardViewActivity_) mContext, bundle, mContext);
                            } else if ("recharge".equalsIgnoreCase(mAction)) {
                                bundle.putString("amount", mAmount);
                                bundle.putString("metacardid", metacardid);
                                bundle.putString("prepaidid", prepaidid);
                                paymentHelper.rechargePrepaidCardUsingNewPaymentCard((CardViewActivity_) mContext, bundle, mContext);
                            } else if ("quikpayment".equalsIgnoreCase(mAction)) {
                                bundle.putString("paymentid", paymentid);
                                paymentHelper.paymentUsingNewCard((CardViewActivity_) mContext, bundle, mContext);
                            } else {
                                Log.e(TAG, "Unable to call recharge unknown action " + mAction);
                            }
                        } else {
                            Log.e(TAG, "Invalid new card details");
                            Toast.makeText(mContext, "Please pass correct details", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NETBANKING_POSITION) {
                // Net-banking row: a bank can be chosen from a picker or from one of five logo
                // shortcuts, and the button submits the chosen bank's code.
                convertView = infalInflater.inflate(R.layout.paymode_expandable_netbanking, null);
                // A mutable buffer shared by every listener in this row. The anonymous classes can
                // only capture effectively final locals, so the selection is kept by clearing and
                // refilling this buffer.
                final StringBuffer netbankingid = new StringBuffer();
                final RoundedImageView bankAxis = (RoundedImageView) convertView.findViewById(R.id.bankAxis_qwuilib);
                final RoundedImageView bankHdfc = (RoundedImageView) convertView.findViewById(R.id.bankHdfc_qwuilib);
                final RoundedImageView bankIcici = (RoundedImageView) convertView.findViewById(R.id.bankIcici_qwuilib);
                final RoundedImageView bankKotak = (RoundedImageView) convertView.findViewById(R.id.bankKotak_qwuilib);
                final RoundedImageView bankYes = (RoundedImageView) convertView.findViewById(R.id.bankYes_qwuilib);

                final EditText bankName = (EditText) convertView.findViewById(R.id.selectedBankTxtView_qwuilib);
                final Button netbankingButton = (Button) convertView.findViewById(R.id.netbanking_qwuilib);

                bankName.setFocusable(false);
                bankName.setClickable(true);
                bankName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String[] bankArray;

                        Resources res = mContext.getResources();
                        bankArray = res.getStringArray(R.array.bank_array);

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Picking a bank shows its name and replaces the code with the BANK_MAP
                        // value for that name.
                        builder.setAdapter(new BanksAdapter(mContext, bankArray), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bankName.setText(bankArray[which]);
                                netbankingid.setLength(0);
                                netbankingid.append(QWConstants.BANK_MAP.get(bankArray[which]));
                            }
                        });
                        builder.show();
                    }
                });
                // Each logo shortcut sets the same two things as the picker, the code and the
                // displayed name, using a fixed key that must exist in BANK_MAP.
                bankAxis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netbankingid.setLength(0);
                        netbankingid.append(QWConstants.BANK_MAP.get("AXIS Bank NetBanking"));
                        Log.d(TAG, netbankingid.toString() + "");
                        bankName.setText("AXIS Bank NetBanking");
                    }
                });
                bankHdfc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netbankingid.setLength(0);
                        netbankingid.append(QWConstants.BANK_MAP.get("HDFC Bank"));
                        Log.d(TAG, netbankingid.toString() + "");
                        bankName.setText("HDFC Bank");
                    }
                });
                bankIcici.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netbankingid.setLength(0);
                        netbankingid.append(QWConstants.BANK_MAP.get("ICICI Netbanking"));
                        Log.d(TAG, netbankingid.toString() + "");
                        bankName.setText("ICICI Netbanking");
                    }
                });
                bankKotak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netbankingid.setLength(0);
                        netbankingid.append(QWConstants.BANK_MAP.get("Kotak Bank"));
                        Log.d(TAG, netbankingid.toString() + "");
                        bankName.setText("Kotak Bank");
                    }
                });
                bankYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netbankingid.setLength(0);
                        netbankingid.append(QWConstants.BANK_MAP.get("Yes Bank"));
                        Log.d(TAG, netbankingid.toString() + "");
                        bankName.setText("Yes Bank");
                    }
                });
                // Does nothing beyond logging until a bank has been chosen. After that it sends
                // the code, qwParams and the mode's amount or ids to the matching PaymentHelper_
                // call.
                netbankingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (netbankingid != null && netbankingid.length() == 0) {
                            Log.e(TAG, "netbanking id is null or empty");

                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("qwParams", qwParams);
                            bundle.putString("netbankingcode", netbankingid.toString());
                            if ("payment".equalsIgnoreCase(mAction)) {
                                bundle.putString("amount", mAmount);
                                PaymentHelper_.getInstance_(mContext).paymentUsingNetBanking((CardViewActivity_) mContext, bundle, mContext);
                            } else if ("recharge".equalsIgnoreCase(mAction)) {
                                bundle.putString("amount", mAmount);
                                bundle.putString("prepaidid", prepaidid);
                                bundle.putString("metacardid", metacardid);
                                // Only the recharge bundle carries this flag, and it is always
                                // false here.
                                bundle.putBoolean("return-control_to_app", false);

                                PaymentHelper_.getInstance_(mContext).rechargePrepaidCardUsingNetBanking((CardViewActivity_) mContext, bundle, mContext);
                            } else if ("quikpayment".equalsIgnoreCase(mAction)) {
                                bundle.putString("paymentid", paymentid);
                                PaymentHelper_.getInstance_(mContext).paymentUsingNetBanking((CardViewActivity_) mContext, bundle, mContext);
                            } else {
                                Log.e(TAG, "Unable to call recharge unknown action " + mAction);
                            }
                        }
                    }
                });
            } else {
                Log.e(TAG, "getChildView unknown parent view");
            }

        } else if ("show_cards".equalsIgnoreCase(mAction)) {
            // "show_cards" rows share the card-item layout, and each group reveals only the views
            // it needs.
            convertView = infalInflater.inflate(R.layout.paymode_list_card_item, null);

            if (groupPosition == QWUIConstants.EXPANDABLE_PREPAID_CARD_POSITION) {
                // Prepaid card row: shows balance and a label, and turns the shared CVV/amount
                // field into an amount field for a recharge.
                if (card instanceof PrepaidCard) {
                    Log.d(TAG, " Saved card " + ((PrepaidCard) card).toString() + "");
                    ((LinearLayout) convertView.findViewById(R.id.recgarge_pay_layout_qwuilib)).setVisibility(View.VISIBLE);

                    TextInputLayout amountTextInputLayout = ((TextInputLayout) convertView.findViewById(R.id.cvv_amount_textInputLayout_qwuilib));
                    amountTextInputLayout.setHint("Amount");
                    amountTextInputLayout.setVisibility(View.VISIBLE);

                    final AppCompatEditText amountAppcompateditext = (AppCompatEditText) convertView.findViewById(R.id.ccv_amount_appcompateditext_qwuilib);
                    amountAppcompateditext.setVisibility(View.VISIBLE);
                    // The amount field is length-limited by
                    // QWConstants.MAXIMUM_RECHARGE_AMOUNT_LENGTH and uses a number keyboard.
                    amountAppcompateditext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(QWConstants.MAXIMUM_RECHARGE_AMOUNT_LENGTH)});
                    amountAppcompateditext.setInputType(InputType.TYPE_CLASS_NUMBER);


                    TextView prepaidBalance = (TextView) convertView.findViewById(R.id.prepaid_balance_qwuilib);
                    TextView prepaidCardName = (TextView) convertView.findViewById(R.id.prepaidcard_num_qwuilib);
                    final Button submit = (Button) convertView.findViewById(R.id.button_pay_qwuilib);
                    submit.setText("Recharge");
                    Log.d(TAG, "Making button visible");
                    submit.setVisibility(View.VISIBLE);

                    // Recharge does not pay from here. It reopens CardViewActivity_ in "recharge"
                    // mode with net banking shown and this card's ids, and expects a result under
                    // QWConstants.RECHARGE_REQUEST_CODE.
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Recharge clicked");
                            Intent intent = new Intent(mContext, CardViewActivity_.class);
                            Bundle args = new Bundle();
                            String amount = amountAppcompateditext.getText().toString();
                            // Accepts optional surrounding spaces, digits with at most two
                            // decimals, and requires at least one non-zero digit. For example,
                            // "100" and "10.5" pass, while "0", "0.00" and "10.555" fail.
                            String regExpn =
                                    "^\\s*(?=.*[1-9])\\d*(?:\\.\\d{1,2})?\\s*$";
                            if (amount.matches(regExpn)) {
                                args.putString("amount", amount);
                                args.putString("action", "recharge");
                                args.putString("metacardid", ((PrepaidCard) card).getMetacardid());
                                args.putString("prepaidid", ((PrepaidCard) card).getPrepaidid());
                                args.putBoolean("show_netbanking", true);
                                args.putParcelable("qwParams", qwParams);
                                intent.putExtras(args);
                                ((Activity) mContext).startActivityForResult(intent, QWConstants.RECHARGE_REQUEST_CODE);
                            } else {
                                Toast.makeText(mContext, "Please check the amount passed", Toast.LENGTH_LONG).show();
                            }
                        }

                    });

                    prepaidBalance.setText("Balance \u20b9 " + ((PrepaidCard) card).getBalance() + "");

                    // The label prefers a non-blank card name, falls back to "ID " plus a
                    // non-blank prepaid id, and otherwise leaves the label view as the layout
                    // defines it.
                    if (((PrepaidCard) card).getName() != null && !((PrepaidCard) card).getName().trim().isEmpty()) {
                        prepaidCardName.setText(((PrepaidCard) card).getName() + "");
                        prepaidCardName.setVisibility(View.VISIBLE);
                    } else if (((PrepaidCard) card).getPrepaidid() != null && !((PrepaidCard) card).getPrepaidid().trim().isEmpty()) {
                        prepaidCardName.setText("ID " + ((PrepaidCard) card).getPrepaidid() + "");
                        prepaidCardName.setVisibility(View.VISIBLE);
                    }
                    prepaidBalance.setVisibility(View.VISIBLE);

                }
            } else if (groupPosition == QWUIConstants.EXPANDABLE_PAYMENT_CARD_POSITION) {
                // Payment card row: shows type, masked tail and network logo, plus a delete icon
                // that asks for confirmation before deleting.
                if (card instanceof PaymentCard) {
                    TextView cardType = (TextView) convertView.findViewById(R.id.card_type_qwuilib);
                    TextView cardNumber = (TextView) convertView.findViewById(R.id.card_num_qwuilib);
                    ImageView imageLogo = (ImageView) convertView.findViewById(R.id.card_type_image_qwuilib);
                    cardType.setVisibility(View.VISIBLE);
                    cardNumber.setVisibility(View.VISIBLE);
                    cardType.setText(((PaymentCard) card).getType());
                    String tail = ((PaymentCard) card).getTail();
                    cardNumber.setText("xxxx " + tail);
                    // Captured in a final local so the delete listener deletes this row's card
                    // even after the row is rebound.
                    final String cardid = ((PaymentCard) card).getCardid();
                    String network = ((PaymentCard) card).getNetwork();
                    ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.delete_card_qwuilib);

                    deleteImageView.setVisibility(View.VISIBLE);
                    deleteImageView.setClickable(true);
                    deleteImageView.setFocusable(true);
                    deleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "You clicked on deletecard");
                            deleteCardConfirmation(cardid);
                        }
                    });
                    // The delete icon's drawable shares the try with the logo lookups, so a
                    // missing drawable there also skips the logo.
                    try {
                        deleteImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_delete_black_24px));
                        if (network != null) {
                            if (network.equalsIgnoreCase("Visa")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.visa));
                            } else if (network.equalsIgnoreCase("mastercard")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.mastercard));
                            } else if (network.equalsIgnoreCase("am")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.americanexpress));
                            } else if (network.equalsIgnoreCase("amex")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.americanexpress));
                            } else if (network.equalsIgnoreCase("rupay")) {
                                imageLogo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.rupay));
                            }
                        }
                    } catch (Resources.NotFoundException n) {
                        Log.e(TAG, "Notfound");
                    } catch (Exception e) {
                        Log.e(TAG, "NotFound");
                    }
                }
            }
        } else {
            Log.e(TAG, "action passed is not correct" + mAction);
        }

        return convertView;
    }

    /**
     * Shows a yes/no dialog fragment. Only the yes callback starts deletion, while no and cancel
     * do nothing. mContext must be an AppCompatActivity for the fragment manager cast.
     */
    void deleteCardConfirmation(final String cardid) {
        QWAlertDialogFragment alert = new QWAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", "Are you sure you want to delete this card ?");
        args.putString("positiveButton", "Yes");
        args.putString("negativeButton", "No");
        alert.setArguments(args);
        alert.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "fragment_qwdialog");
        alert.setDialogListener(new QWAlertDialogFragment.QWDialogListener() {
            @Override
            public void OnYes() {
                Log.d(TAG, "Onyes");
                processDeleteCard(cardid);
            }

            @Override
            public void OnNo() {
            }

            @Override
            public void OnCancel() {
            }
        });
    }

    /**
     * Sends the card id and qwParams to CardHelper_.deleteCard. The result goes to mContext, which
     * must implement CardListener.DeleteCardListener; this adapter does not remove the row itself.
     */
    void processDeleteCard(String cardId) {
        Bundle bundle = new Bundle();
        bundle.putString("cardid", cardId);
        bundle.putParcelable("qwParams", qwParams);

        CardHelper_ cardHelper = CardHelper_.getInstance_(mContext);
        cardHelper.deleteCard((CardListener.DeleteCardListener) mContext, bundle, mContext);
    }

    /**
     * In "show_cards" the two list groups report their card counts. In pay modes the saved-card
     * group reports the payment card count, and the new-card and net-banking groups each have
     * exactly one child, their form. Anything else has no children.
     */
    public int getChildrenCount(int groupPosition) {
        if ("show_cards".equalsIgnoreCase(mAction)) {
            if (groupPosition == QWUIConstants.EXPANDABLE_PREPAID_CARD_POSITION) {
                return prepaidCardCount;
            } else if (groupPosition == QWUIConstants.EXPANDABLE_PAYMENT_CARD_POSITION) {

                return paymentCardCount;
            }
        } else if ("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction) ||
                "quikpayment".equalsIgnoreCase(mAction)) {
            if (groupPosition == QWUIConstants.EXPANDABLE_SAVED_CARD_POSITION) {
                return paymentCardCount;
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NEW_CARD_POSITION) {
                return 1;
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NETBANKING_POSITION) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Groups have no model object; their headers are built from the position alone in
     * getGroupView.
     */
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Pay modes have three groups with net banking shown and two without; "show_cards" always has
     * two. Net banking must therefore sit at the highest group position for the two-group case to
     * drop only that group.
     */
    public int getGroupCount() {
        if ("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction) ||
                "quikpayment".equalsIgnoreCase(mAction)) {
            if (showNetBanking == false) {
                return 2;
            } else {
                return 3;
            }
        } else if ("show_cards".equalsIgnoreCase(mAction)) {
            return 2;
        } else {
            Log.e(TAG, "getGroupCount : action passed is not correct" + mAction);
            return 0;
        }
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds the header for a group, or returns an empty placeholder row when the group has
     * nothing to show: a saved or card group with zero children, or net banking while it is
     * hidden.
     */
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = infalInflater.inflate(R.layout.paymode_list_header, null);
        view.setVisibility(View.VISIBLE);
        ImageView arrow = (ImageView) view.findViewById(R.id.group_header_arrow_qwuilib);
        TextView groupHeader = (TextView) view.findViewById(R.id.header_title_qwuilib);

        if ("payment".equalsIgnoreCase(mAction) || "recharge".equalsIgnoreCase(mAction) ||
                "quikpayment".equalsIgnoreCase(mAction)) {
            if (groupPosition == QWUIConstants.EXPANDABLE_SAVED_CARD_POSITION) {
                // getChildrenCount reads the same counts the list uses, so an empty saved-card
                // group collapses to the placeholder.
                if (getChildrenCount(groupPosition) == 0) {
                    Log.d(TAG, "No prepaid card");
                    return infalInflater.inflate(R.layout.null_row, null);
                }
                groupHeader.setText("Saved card");
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NEW_CARD_POSITION) {
                groupHeader.setText("New card");
            } else if (groupPosition == QWUIConstants.EXPANDABLE_NETBANKING_POSITION) {
                if (showNetBanking == false) {
                    return infalInflater.inflate(R.layout.null_row, null);
                }
                groupHeader.setText("NetBanking");
                view.setVisibility(View.VISIBLE);
            }
        } else if ("show_cards".equalsIgnoreCase(mAction)) {

            if (groupPosition == QWUIConstants.EXPANDABLE_PREPAID_CARD_POSITION) {
                if (getChildrenCount(groupPosition) == 0) {
                    Log.d(TAG, "No prepaid card");
                    return infalInflater.inflate(R.layout.null_row, null);
                }
                groupHeader.setText("Prepaid cards");
            } else if (groupPosition == QWUIConstants.EXPANDABLE_PAYMENT_CARD_POSITION) {
                if (getChildrenCount(groupPosition) == 0) {
                    Log.d(TAG, "No prepaid card");
                    return infalInflater.inflate(R.layout.null_row, null);
                }
                groupHeader.setText("Payment cards");
            }
        }

        // The arrow image acts as a radio indicator: on when the group is expanded, off otherwise.
        try {
            if (isExpanded) {
                arrow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_radio_button_on_24dp));
            } else {
                arrow.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_radio_button_off_24dp));
            }
        } catch (Resources.NotFoundException n) {
            Log.e(TAG, n + "");
        } catch (Exception e) {
            Log.e(TAG, e + "");
        }

        return view;
    }

    /**
     * Ids come from positions, which shift when the data changes, so they are not declared stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Simple string list adapter used by the year, month and bank pickers. It passes resource 0 to
     * ArrayAdapter because getView inflates R.layout.item_bank itself.
     */
    private class BanksAdapter extends ArrayAdapter<String> {
        String[] bankList;

        public BanksAdapter(Context context, String[] bankList) {
            super(context, 0, bankList);
            this.bankList = bankList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list offers no view to reuse, then rebinds the text on
            // every call.
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(getContext()).inflate(R.layout.item_bank, parent, false);
            }

            TextView bank = (TextView) convertView.findViewById(R.id.bankName);
            bank.setText(getItem(position));

            return convertView;
        }

        /**
         * Reads from the array given to the constructor, the same array each picker indexes when
         * an item is chosen.
         */
        @Override
        public String getItem(int position) {
            return bankList[position];
        }
    }
}
