/*
 * Shows one place's details, handed in as intent extras or restored from saved state, and lets the
 * user pay, check in or out, call, get directions, browse offers, open the menu and report an
 * issue. onCreate must fill mPlaceBean, mQwParams, menucount and amount before postViewSetup reads
 * them to build the screen. Check-in, check-out and issue reports run in @Background methods that
 * pass this activity to PlaceHelper or UserHelper as the listener. Their callbacks update the
 * shared place bean, send a local "checkin_notification" broadcast, and switch views through
 * @UiThread methods. Payment outcomes come back through onActivityResult and are forwarded to a
 * result screen.
 */
package com.brarotro.qwnw.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.OffersBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.places.CheckinResponse;
import com.brarotro.qwnw.QWSDKLibInit;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.callbacks.PlaceListener;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.helper.ImageHelper_;
import com.brarotro.qwnw.helper.PlaceHelper;
import com.brarotro.qwnw.helper.UserHelper;
import com.brarotro.qwnw.model.QWParams;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

@EActivity(resName = "activity_place_infonet")
public class PlaceInfoNetActivity extends BaseActivity implements PlaceListener.OnChekOutListener, PlaceListener.OnChekinListener,PlaceListener.OnReportIssueListener{

    /**
     * The fully qualified class name, used as the log tag for every Log call here.
     */
    public static final String TAG = PlaceInfoNetActivity.class.getName();
    @ViewById
    Toolbar toolbar_qwac;
    @ViewById
    ImageView bannerImgViewfnb;
    @ViewById
    ImageView bannerImgViewretail;
    @ViewById
    TextView textview_outletname, textview_outletarea, rechargeIconTxtView;
    /**
     * Used only to post the phone-number chooser in processCallCheckin after a short delay.
     */
    Handler callHandler = new Handler();
    @ViewById
    LinearLayout button_menu, linearlayout_offer, linearlayout_menu;
    @ViewById
    EditText quikpayfield;
    @ViewById
    Button quikPayIconLayout;
    ImageHelper_ imageHelper;
    /**
     * Allocated at the end of onCreate with one slot per menucount.
     */
    String[] imageurls;
    @ViewById
    RelativeLayout rechargeIconLayout;
    @ViewById
    ImageView placeLogo;
    @ViewById
    Button connectBtn, buttonCheckout;
    /**
     * A new instance is made in each onResume, and updatecheckinUI shows it when a check-in
     * returns an OTP.
     */
    QWAlertDialogFragment dialog;
    /**
     * amount is prefilled from the "pushamount" extra and then replaced by processQuikPay.
     * menucount stays 0 when the place has no menu count.
     */
    int amount, menucount;
    Bundle mBundle;
    QWParams mQwParams;
    PlaceBean mPlaceBean;
    /**
     * Fallback offer list, searched by id in showOffers when the place bean has no offer details
     * of its own. Both lists are replaced by the intent extras in onCreate.
     */
    ArrayList<OffersBean> mOfferDetailArray = new ArrayList<>();
    /**
     * Ids of places already checked in. postViewSetup uses it with the bean's own flag to choose
     * between the check-in and check-out buttons.
     */
    ArrayList<Integer> mCheckinArray = new ArrayList<>();
    @Bean
    PlaceHelper mplacehelper;
    @Bean
    UserHelper mUserHelper;

    private BroadcastReceiver directdebit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

        }

    };

    /**
     * Intent extras take priority. The saved instance state is read only when the intent carries
     * no extras, and then only the place bean comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // From Lollipop on, the layout extends under a transparent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        imageHelper = ImageHelper_.getInstance_(getApplicationContext());
        mBundle = getIntent().getExtras();
        if (mBundle != null) {

            // These keys must match the ones the launching screen used. Parcels.unwrap reverses
            // the Parcels.wrap done by the sender.
            mQwParams = mBundle.getParcelable("qwParams");
            mPlaceBean = Parcels.unwrap(mBundle.getParcelable("placebean"));
            mOfferDetailArray = Parcels.unwrap(mBundle.getParcelable("offerdetailarray"));
            mCheckinArray = Parcels.unwrap(mBundle.getParcelable("checkinarray"));
            Log.d(TAG, "logging place bean herer");
            Log.d(TAG, "after views in placeinfo " + mQwParams.getEnv().toString());
            // menucount is parsed from the bean's string count and stays 0 when the bean or its
            // count is absent.
            if (mPlaceBean != null && mPlaceBean.getMenucount() != null) {
                Log.d(TAG, "menucount is " + mPlaceBean.getMenucount());
                menucount = Integer.parseInt(mPlaceBean.getMenucount());
            }

            if (mBundle.getBoolean("nfc")) {
            }
            // A missing, empty or non-numeric "pushamount" leaves amount at 0, because the
            // exception is swallowed. For example "250" gives 250, which postViewSetup then writes
            // into the pay field.
            try {
                if (mBundle.getString("pushamount") != null && !mBundle.getString("pushamount").equals("")) {
                    amount = Integer.parseInt(mBundle.getString("pushamount"));

                }
            } catch (Exception e) {

            }
        } else
        if (savedInstanceState != null) {
            // Uses the same "placebean" key that onSaveInstanceState writes.
            mPlaceBean = Parcels.unwrap(savedInstanceState.getParcelable("placebean"));
            if (mPlaceBean != null && mPlaceBean.getMenucount() != null) {
                menucount = Integer.parseInt(mPlaceBean.getMenucount());
            }

        }
        // When menucount is 0 this gives an empty array.
        imageurls = new String[menucount];

    }

    @AfterViews
    void postViewSetup() {
        setSupportActionBar(toolbar_qwac);
        // The keyboard's Done action triggers the pay button's handler. Returning true consumes
        // the action; any other action falls through to default handling.
        quikpayfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    quikPayIconLayout.performClick();
                    return true;
                }
                return false;
            }
        });
        // With no place bean, the whole screen setup is skipped. Category "3" shows the food
        // banner and hides the menu row only when menucount is 0. Category "1" shows the retail
        // banner and always hides the menu row. Any other category shows neither banner. The
        // banner URL is the banner prefix, then "/", then the retailer id and ".png", for example
        // prefix/42.png for retailer 42.
        if (mPlaceBean != null) {

            //[START]setup banner image
            if (mPlaceBean.getCategoryid().equals("3")) {
                bannerImgViewfnb.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(ImageHelper_.getInstance_(this).getBannerURLPrefix() + "/" + mPlaceBean.getRetailerid() + ".png")
                        .placeholder(getResources().getDrawable(R.drawable.default_banner_fnb))
                        .into(bannerImgViewfnb);
                if (menucount == 0) {
                    linearlayout_menu.setVisibility(View.GONE);
                }
            } else if (mPlaceBean.getCategoryid().equals("1")) {
                bannerImgViewretail.setVisibility(View.VISIBLE);
                linearlayout_menu.setVisibility(View.GONE);
                Glide.with(this)
                        .load(ImageHelper_.getInstance_(this).getBannerURLPrefix() + "/" + mPlaceBean.getRetailerid() + ".png")
                        .placeholder(getResources().getDrawable(R.drawable.default_banner_retail))
                        .into(bannerImgViewretail);

            }
            //[END]setup banner image

            textview_outletname.setText(mPlaceBean.getRetailername());
            textview_outletarea.setText(mPlaceBean.getName());

            // The recharge label is the rupee symbol, a space, and the value from
            // getPrepaidBalance.
            rechargeIconTxtView.setText(getResources().getString(R.string.rupee_symbol) + " " + getPrepaidBalance());
            // The recharge row is hidden only when the bean has neither a retailer nor a company
            // metacard id.
            if (mPlaceBean.getRetailermetacardid() == null && mPlaceBean.getCompanymetacardid() == null) {
                rechargeIconLayout.setVisibility(View.GONE);
            }

            //[START]setup logo image
            Glide.with(this)
                    .load(ImageHelper_.getInstance_(this).getLogoURLPrefix() + "/" + mPlaceBean.getRetailerid() + ".png")
                    .placeholder(getResources().getDrawable(R.drawable.logo_bg))
                    .into(placeLogo);
            //[END]setup logo image

            //[START]setup offers
            if (mPlaceBean.getOffers() != null && mPlaceBean.getOffers().length == 0) {
                // The offers row is hidden only for a present but empty offers array. A null array
                // leaves the row visible.
                linearlayout_offer.setVisibility(View.GONE);
            }
            //[END]setup offers

            // Show hide checkin button
            connectBtn.setVisibility(View.VISIBLE);
            // The check-in button is made visible first. If the id cannot be parsed below, the
            // exception is logged and that default stays.
            try {
                // The place counts as checked in if its own flag is set or its numeric id is in
                // mCheckinArray. For example, id "17" with 17 in the list shows the check-out
                // button.
                if (!mPlaceBean.isCheckedIn() && !mCheckinArray.contains(Integer.parseInt(mPlaceBean.getId()))) {
                    connectBtn.setVisibility(View.VISIBLE);
                    buttonCheckout.setVisibility(View.GONE);
                } else {
                    connectBtn.setVisibility(View.GONE);
                    buttonCheckout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }

            // Setup amount
            if (amount != 0) {
                // Only a nonzero amount is prefilled, so the field keeps its layout text when no
                // push amount came in.
                quikpayfield.setText(amount + "");
            }

        }


    }

    @Click(resName = "quikPayIconLayout")
    public void processQuikPay() {
        if (mPlaceBean != null && mPlaceBean.getId() != null) {
            try {
                // The empty-string check avoids parsing blank input. "0" or "-5" fail the positive
                // test and "abc" throws NumberFormatException. Both paths end in the same toast.
                if (!quikpayfield.getText().toString().equals("") && Integer.parseInt(quikpayfield.getText().toString()) > 0) {
                    amount = Integer.parseInt(quikpayfield.getText().toString());
                    mQwParams.setAmount(String.valueOf(amount));
                    mQwParams.setOutletid(mPlaceBean.getId());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("placebean", Parcels.wrap(mPlaceBean));
                    // The amount and outlet id travel in mQwParams and the place bean travels in
                    // the bundle. onActivityResult handles the payment success and failure result
                    // codes.
                    QWSDKLibInit.initForNetwork(this, mQwParams, "payment_qwnetwork", bundle);
                } else {
                    showToast("Enter Valid Amount");
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "" + e.getMessage());
                showToast("Enter Valid Amount");
            }
        }
    }

    @Click(resName = "connectBtn")
    void processCheckin() {
        // Disabled so that repeated taps cannot start several check-ins while the table prompt or
        // the request is open. It is re-enabled when the table number is empty, on Cancel, when
        // the check-in fails, and in processCheckout.
        connectBtn.setClickable(false);
        // Only a table-pay value of exactly "Y" asks for a table number, entered on a phone-style
        // keypad. Otherwise the check-in goes out with a null table number.
        if (mPlaceBean.getTablepay() != null && mPlaceBean.getTablepay().equals("Y")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Title");
            alert.setMessage("Enter Your Table Number");
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            alert.setView(input);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    // An empty table number sends no request and makes the button clickable again.
                    if (value != null && !value.equals("")) {
                        checkIn(mPlaceBean, getResources().getString(R.string.checkin_type_app), value);
                    } else {
                        showToast("Please Enter Your Table Number First");
                        connectBtn.setClickable(true);
                    }
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    connectBtn.setClickable(true);
                }
            });

            alert.show();
        } else {
            checkIn(mPlaceBean, getResources().getString(R.string.checkin_type_app), null);
        }
    }

    @Click(resName = "buttonCheckout")
    public void processCheckout() {
        // The button is made clickable again here because a check-in that succeeded never
        // re-enabled it.
        connectBtn.setClickable(true);
        performCheckOut();
    }

    @Background
    void performCheckOut() {
        // Runs off the main thread. The helper gets the same "qwParams" and "place" keys as in
        // checkIn, and reports back through onSuccessChekOut or onFailureChekOut.
        Bundle bundle = new Bundle();
        bundle.putParcelable("qwParams", mQwParams);
        bundle.putParcelable("place", Parcels.wrap(mPlaceBean));
        mplacehelper.checkout(this, bundle);
    }

    @Override
    public void onSuccessChekOut(PlaceListener.OnChekOutListener callback, CheckinResponse checkinResponse) {
        // The flag on the shared bean is what updatecheckinUI reads to choose which button to
        // show. mCheckinArray is not touched.
        mPlaceBean.setCheckedIn(false);
        // The local broadcast carries the place id and the new check-in state for any receiver
        // registered for "checkin_notification".
        Intent checkinIntent = new Intent("checkin_notification");
        checkinIntent.putExtra("id", mPlaceBean.getId());
        checkinIntent.putExtra("ischeckin", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(checkinIntent);
        updatecheckinUI(null);

    }

    @Override
    public void onFailureChekOut(PlaceListener.OnChekOutListener callback, String errorMessage) {
    }

    @Override
    public void onSuccessChekin(PlaceListener.OnChekinListener callback, CheckinResponse checkinResponse) {
        Log.d(TAG, "onSuccessChekin ");
        mPlaceBean.setCheckedIn(true);
        Intent checkinIntent = new Intent("checkin_notification");
        checkinIntent.putExtra("id", mPlaceBean.getId());
        checkinIntent.putExtra("ischeckin", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(checkinIntent);
        // An OTP in the response makes updatecheckinUI show it in a dialog before the buttons are
        // switched.
        if (checkinResponse.getOtp() != null) {
            updatecheckinUI(checkinResponse.getOtp());
        } else {
            updatecheckinUI(null);
        }
    }

    @Override
    public void onFailureChekin(PlaceListener.OnChekinListener callback, String errorMessage) {
        Log.d(TAG, "onFailureChekin ");
        // The button is made clickable again so the user can retry the check-in.
        connectBtn.setClickable(true);
    }

    @Background
    public void checkIn(PlaceBean place, String checkintype, String tableno) {
        Log.d(TAG, "checkIn called " + checkintype + " " + tableno);
        Bundle bundle = new Bundle();
        bundle.putParcelable("qwParams", mQwParams);
        bundle.putParcelable("place", Parcels.wrap(place));
        bundle.putString("type", checkintype);
        // For a place without table pay, tableno is null and is stored as a null string under
        // "tableno".
        bundle.putString("tableno", tableno);
        mplacehelper.checkin(this, bundle);
    }

    @UiThread
    public void updatecheckinUI(String otp) {
        // The OTP dialog uses the fragment made in onResume, with the arguments "otp" and
        // "message". Its listener callbacks do nothing.
        if (otp != null) {
            Bundle bundle = new Bundle();
            bundle.putString("otp", otp);
            bundle.putString("message", "Provide this OTP to your attendant");
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "fragment_qwdialog");
            dialog.setDialogListener(new QWAlertDialogFragment.QWDialogListener() {
                @Override
                public void OnYes() {

                }

                @Override
                public void OnNo() {

                }

                @Override
                public void OnCancel() {

                }

            });
        }
        Log.d(TAG, "updatecheckinUI called " + mPlaceBean.isCheckedIn());
        // The buttons follow only the bean's flag: checked in shows check-out, otherwise check-in.
        if (mPlaceBean.isCheckedIn()) {
            connectBtn.setVisibility(View.GONE);
            buttonCheckout.setVisibility(View.VISIBLE);
        } else {
            buttonCheckout.setVisibility(View.GONE);
            connectBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates a fresh dialog fragment on each resume, before any check-in callback can need
        // it.
        dialog = new QWAlertDialogFragment();
    }

    @UiThread
    public void showToast(String message) {
        // @UiThread lets the background paths and helper callbacks call this directly. The
        // application context keeps the toast independent of this window.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public int getPrepaidBalance() {
        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the place bean is saved. onCreate reads it back under the same key when the intent
        // has no extras.
        outState.putParcelable("placebean", Parcels.wrap(mPlaceBean));
        super.onSaveInstanceState(outState);
    }

    @Click(resName = "imageview_back")
    void goBack() {
        // The back image behaves the same as the system back key.
        onBackPressed();
    }

    @Click(resName = "button_call")
    void processCallCheckin() {
        // A null or empty phone field only shows a toast.
        if (mPlaceBean.getPhone() == null || mPlaceBean.getPhone().equals("")) {
            showToast("Number Not Available");
        } else {
            callHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The phone field may hold several numbers separated by commas. For example
                    // "111,222" gives two rows in the chooser.
                    final String[] phone = mPlaceBean.getPhone().split(",");
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlaceInfoNetActivity.this);
                    builder.setTitle("Select Phone Number");
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setItems(phone, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedPhone = phone[which];
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer with the chosen number filled in,
                            // without placing the call.
                            callIntent.setData(Uri.parse("tel:" + selectedPhone));
                            startActivity(callIntent);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // AlertDialog buttons exist only after show(), so the button color is set
                    // after the dialog is shown.
                    Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setTextColor(Color.parseColor("#4e9dc4"));
                }
            }, 100);
        }
    }

    @Click(resName = "button_address")
    public void processViewMapLocation() {
        // The address view shows the address and "Time: " plus the timings. Its home-delivery
        // label appears only when delivery is "Y".
        View view = View.inflate(this, R.layout.address, null);
        TextView address = (TextView) view.findViewById(R.id.textview_address);
        TextView time = (TextView) view.findViewById(R.id.textview_time);
        TextView onlyhomedelivery = (TextView) view.findViewById(R.id.textview_onlyhomedelivery);
        address.setText(mPlaceBean.getAddress());
        time.setText("Time: " + mPlaceBean.getTimings());
        if (mPlaceBean.getDelivery() != null && mPlaceBean.getDelivery().equals("Y")) {
            onlyhomedelivery.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Address");
        builder.setPositiveButton("DIRECTIONS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {

                    // For latitude 12.9, longitude 77.6 and label "Shop, Main Road", the URI is
                    // "geo:12.9,77.6?q=12.9%2C77.6(Shop%2C%20Main%20Road)&z=16". Uri.encode
                    // escapes the commas and spaces but leaves the parentheses. z=16 is the map
                    // zoom.
                    double lat = Double.parseDouble(mPlaceBean.getLatitude());
                    double lng = Double.parseDouble(mPlaceBean.getLongitude());
                    String label = mPlaceBean.getRetailername() + ", " + mPlaceBean.getName();
                    String uriBegin = "geo:" + lat + "," + lng;
                    String query = lat + "," + lng + "(" + label + ")";
                    String encodedQuery = Uri.encode(query);
                    String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                    Uri uri = Uri.parse(uriString);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Raised when no installed app handles the geo URI.
                    showToast(getResources().getString(R.string.toast_install_google_maps));
                } catch (NumberFormatException | NullPointerException e) {
                    // The place has no usable latitude or longitude.
                    Log.e(TAG, e + "");
                    showToast("Directions are not available for this place");
                }
            }
        });
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // As in the phone dialog, the button can be styled only once the dialog is shown.
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(Color.parseColor("#4e9dc4"));
    }

    @Click(resName = "button_offer")
    public void showOffers() {
        final ArrayList<String> offerdetails = new ArrayList<>();
        final ArrayList<OffersBean> offerDetailsFinalArray = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Available Offers");

        // The place's own offer details win. When they are null, the second block builds the list
        // from offer ids instead.
        if (mPlaceBean.getOfferdetails() != null) {
            Log.d(TAG, "getofferdetail not null");
            // The text list and the bean list are filled in step so that a row index from the
            // dialog picks the matching OffersBean in the click listener below.
            for (int i = 0; i < mPlaceBean.getOfferdetails().size(); i++) {
                offerdetails.add(mPlaceBean.getOfferdetails().get(i).getLdesc());
                offerDetailsFinalArray.add(mPlaceBean.getOfferdetails().get(i));
            }
        } else {
            Log.d(TAG, "getofferdetail NULL");
        }
        // Each offer id is matched against mOfferDetailArray, and entries with a null id are
        // skipped. Rows follow the order of the place's offers. For example, offers ["5","9"]
        // against details with ids 9, 5, 7 give rows for 5, then 9. When neither source exists,
        // the dialog lists nothing.
        if (mPlaceBean.getOfferdetails() == null && mPlaceBean.getOffers() != null) {

            for (int i = 0; i < mPlaceBean.getOffers().length; i++) {
                for (int k = 0; k < mOfferDetailArray.size(); k++) {
                    // Every detail entry with a matching id is added, so repeated ids in
                    // mOfferDetailArray give repeated rows.
                    if (mOfferDetailArray.get(k).getId() != null && mPlaceBean.getOffers()[i].equals(mOfferDetailArray.get(k).getId())) {
                        offerdetails.add(mOfferDetailArray.get(k).getLdesc());
                        offerDetailsFinalArray.add(mOfferDetailArray.get(k));
                    }
                }
            }
        }
        OfferArrayAdapter offerArrayAdapter = new OfferArrayAdapter(offerdetails);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(offerArrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row index picks the bean at the same position, because both lists were
                // filled together.
                Intent offerintent = new Intent(PlaceInfoNetActivity.this, OfferDetailsNetActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("offerbean", Parcels.wrap(offerDetailsFinalArray.get(which)));
                offerintent.putExtras(bundle);
                // 3477 is the request code. onActivityResult branches on result codes, not on this
                // code.
                startActivityForResult(offerintent, 3477);
            }
        });
        builder.show();
    }

    /**
     * Passes 0 as the resource because getView inflates its own row layout. It keeps its own
     * reference to the list to read each row's text.
     */
    class OfferArrayAdapter extends ArrayAdapter<String> {
        ArrayList<String> offerdetails;

        public OfferArrayAdapter(ArrayList<String> offerdetails) {
            super(PlaceInfoNetActivity.this.getApplicationContext(), 0, offerdetails);
            this.offerdetails = offerdetails;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is given, and inflates a new one only
            // otherwise.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_placeinfooffer, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.offer_title);
            title.setText(offerdetails.get(position));
            return convertView;
        }
    }

    @Click(resName = "button_menu")
    void showMenu() {
        Intent intentToShowFullscreenActivity = new Intent(getApplicationContext(), FullScreenActivity_.class);
        // The menu screen gets the place id and the menucount parsed in onCreate.
        intentToShowFullscreenActivity.putExtra("placeId", mPlaceBean.getId());
        intentToShowFullscreenActivity.putExtra("menuCount", menucount);
        startActivity(intentToShowFullscreenActivity);
    }

   /**
    * Send passes the typed text, which may be empty, to callReportIssue and closes the dialog at
    * once. The outcome arrives later in onSuccessReportIssue or onFailureReportIssue.
    */
   @Click(resName = "report_issue")
    public void reportIssue(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.merchant_reuse_modal, null);

        final EditText input = (EditText) view.findViewById(R.id.messageEditText);
        TextView cancelbutton = (TextView) view.findViewById(R.id.cancelbutton);
        TextView sendbutton = (TextView) view.findViewById(R.id.sendbutton);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        sendbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = input.getText().toString();
                callReportIssue(message);
                alertDialog.dismiss();
            }
        });

        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * A successful report shows the confirmation popup built in changeUI.
     */
    @Override
    public void onSuccessReportIssue(PlaceListener.OnReportIssueListener callback, BaseResponse baseResponse) {
        changeUI();
    }

    /**
     * A failed report shows the helper's error text as a toast.
     */
    @Override
    public void onFailureReportIssue(PlaceListener.OnReportIssueListener callback, String errorMessage) {
        showToast(errorMessage);
    }

    @UiThread
    public void changeUI(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.merchant_reuse_modal, null);

        RelativeLayout message = (RelativeLayout) view.findViewById(R.id.messageRelativeLayout);
        RelativeLayout popup = (RelativeLayout) view.findViewById(R.id.popupRelativeLayout);
        TextView okbutton = (TextView) view.findViewById(R.id.okbutton);

        message.setVisibility(View.GONE);
        popup.setVisibility(View.VISIBLE);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Runs off the main thread. The message travels under "message", next to the same "qwParams"
     * and "place" keys used for check-in.
     */
    @Background
    public void callReportIssue(String message){
        Log.d(TAG, "callReportIssue called " + message);
        Bundle bundle = new Bundle();
        bundle.putParcelable("qwParams", mQwParams);
        bundle.putParcelable("place", Parcels.wrap(mPlaceBean));
        bundle.putString("message", message);
        mUserHelper.reportIssue(this, bundle);
    }


    /**
     * Branches on resultCode only, so any child activity returning a payment code is handled the
     * same way. Both payment branches open the result screen with request code 1446.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"onActivityResult called with "+requestCode);

        // A success forwards the message, the payment id and a true status, plus the retailer name
        // only when the child sent one.
        if (resultCode == QWConstants.PAYMENT_SUCCESS_CODE) {
            String paymentid = data.getStringExtra("paymentid");
            String msg = data.getStringExtra("ResDesc");
            String retailername = data.getStringExtra("retailername_for_payment");
            Log.d(TAG,"paymentid: "+paymentid+" msg :"+msg);

            Intent in = new Intent(this, PaymentResultNetActivity_.class);

            Bundle bundle = new Bundle();
            bundle.putString("message_from_howtopay", msg);
            bundle.putString("payment_id_from_howtopay", paymentid);
            bundle.putBoolean("payment_status_from_howtopay", true);
            if (retailername!=null) {
                bundle.putString("retailername_from_howtopay", retailername);
            }
            in.putExtras(bundle);

            // A failure forwards the same keys with a false status and no retailer name.
            startActivityForResult(in, 1446);
        } else if (resultCode == QWConstants.PAYMENT_FAILED_CODE) {
            String txn_id = data.getStringExtra("paymentid");
            String msg = data.getStringExtra("ResDesc");
            Log.d(TAG,"paymentid: "+txn_id+" msg :"+msg);

            Intent in = new Intent(this, PaymentResultNetActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putString("message_from_howtopay", msg);
            bundle.putString("payment_id_from_howtopay", txn_id);
            bundle.putBoolean("payment_status_from_howtopay", false);
            in.putExtras(bundle);

            startActivityForResult(in, 1446);
        } else if (data != null) {
            // Any other result with data is checked for a "HOME button pressed" description,
            // compared without regard to case, and that home request is passed up to this screen's
            // caller.
            String ResDesc = data.getStringExtra("ResDesc");
            // HOME button pressed
            if ("HOME button pressed".equalsIgnoreCase(ResDesc)) {
                onHomeClicked();
            }
        }
    }

    /**
     * Result code 0 is Activity.RESULT_CANCELED. The same description goes upward so the caller
     * can recognise it.
     */
    public void onHomeClicked() {
        sendAbort(0, "HOME button pressed");
    }

    private void sendAbort(int resultCode, String ResDesc) {
        Intent intentAbort = new Intent();
        intentAbort.putExtra("ResDesc", ResDesc);
        // The result is set before finish() so it reaches the caller. The isFinishing check avoids
        // finishing twice.
        setResult(resultCode, intentAbort);
        if (!isFinishing())
            finish();
    }
}
