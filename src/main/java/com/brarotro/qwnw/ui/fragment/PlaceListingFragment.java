/*
 * Shows a list of places passed in through the fragment arguments and opens a detail screen for
 * the one tapped. After the views are bound, processdata reads the places, offers and checked-in
 * ids from the arguments. It then either fills the list through an inner adapter or shows the
 * empty panel, with an error text if one was passed. Tapping a row hands the place, the offer list
 * and the check-in ids to PlaceInfoNetActivity_. Check-in changes made there come back as a local
 * broadcast that updates both the place and the id list, and a home result from that screen is
 * passed on by finishing this activity too.
 */
package com.brarotro.qwnw.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.brarotro.qwcore.pojo.response.common.OffersBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.helper.ImageHelper_;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.PlaceInfoNetActivity_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

@EFragment(resName = "fragment_place_listing_qwnet")
public class PlaceListingFragment extends Fragment {
    public final static String TAG = PlaceListingFragment.class.getName();
    @ViewById(resName = "placesListView")
    ListView mPlacesListView;
    @ViewById(resName = "noplace")
    LinearLayout mNoPlaceLinearLayout;
    @ViewById(resName = "no_place_msg")
    TextView errorMessage;
    Bundle mBundle;
    ArrayList<PlaceBean> mPlacesArray;
    ArrayList<OffersBean> mOfferDetailArray = new ArrayList<>();
    /**
     * Ids of checked-in places as integers, parsed from the string ids in broadcasts; processdata
     * replaces this list with the one from the arguments.
     */
    ArrayList<Integer> mCheckinArray = new ArrayList<>();
    NearbyPlacesAdapter mAdapter;
    QWParams mQwParams;
    String errorString;
    /**
     * Set from the "retail" argument; when true, each row hides its logo.
     */
    Boolean isRetail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, since the place screen on top sends it.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(checkinReceiver, new IntentFilter("checkin_notification"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(checkinReceiver);
        super.onDestroy();
    }

    /**
     * PlaceInfoNetActivity gets a copy of the place and the check-in list, so its check-ins and
     * check-outs are kept here too, for the next tap on that place.
     */
    BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean isCheckin = intent.getBooleanExtra("ischeckin", false);
            // Every place with a matching id gets the new flag, so the place handed over on the
            // next tap shows the current state.
            for (PlaceBean place : mPlacesArray) {
                if (id.equals(place.getId())) {
                    place.setCheckedIn(isCheckin);
                }
            }
            // This is remove(Object), not remove(int), so a value is removed rather than an index.
            // For id "12" and list [5, 12], a check-in gives [5, 12] again with no duplicate, and
            // a check-out gives [5]. Integer.valueOf needs a numeric id and throws
            // NumberFormatException otherwise.
            mCheckinArray.remove(Integer.valueOf(id));
            if (isCheckin) {
                mCheckinArray.add(Integer.valueOf(id));
            }
        }
    };

    @AfterViews
    public void processdata() {
        mBundle = getArguments();
        mQwParams = mBundle.getParcelable("qwParams");
        if (mBundle != null) {
            // The three lists arrive wrapped by Parceler, the same way this class wraps them when
            // it opens the detail screen.
            mPlacesArray = Parcels.unwrap(mBundle.getParcelable("array"));
            mOfferDetailArray = Parcels.unwrap(mBundle.getParcelable("offerdetailarray"));
            mCheckinArray = Parcels.unwrap(mBundle.getParcelable("checkinarray"));
            // The getString overload that takes a default needs API 12, so on older devices
            // errorString stays null and the panel keeps its laid-out message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                errorString = mBundle.getString("ERROR_MESSAGE", null);
            }
            Log.d(TAG, "array here is " + (mPlacesArray != null ? mPlacesArray.size() : 0));
        }
        isRetail = mBundle.getBoolean("retail");
        Log.d(TAG, "isretails " + isRetail);

        // The adapter is built even when there are no places but is attached only when there is at
        // least one; a null or empty list shows the no-place panel instead.
        mAdapter = new NearbyPlacesAdapter(mPlacesArray);
        if (mPlacesArray != null && mPlacesArray.size() > 0) {
            mNoPlaceLinearLayout.setVisibility(View.GONE);
            mPlacesListView.setAdapter(mAdapter);
        } else {
            Log.d(TAG, "no places found " + mPlacesArray + "");
            mNoPlaceLinearLayout.setVisibility(View.VISIBLE);
            if (errorString != null) {
                errorMessage.setText(errorString);
            }

        }
    }

    /**
     * Row adapter over the same list the fragment holds; getItem reads placesList, which is the
     * list also given to the superclass.
     */
    private class NearbyPlacesAdapter extends ArrayAdapter<PlaceBean> {
        ArrayList<PlaceBean> placesList;

        public NearbyPlacesAdapter(ArrayList<PlaceBean> placesArray) {
            super(getActivity(), 0, placesArray);
            placesList = placesArray;
        }

        @Override
        public PlaceBean getItem(int position) {
            return placesList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // views and click listener belong only to its own place.
            View resView = inflater.inflate(R.layout.item_place, parent, false);
            final PlaceBean place = getItem(position);
            TextView retailerName = (TextView) resView.findViewById(R.id.placeRetailerName);
            TextView name = (TextView) resView.findViewById(R.id.placeOutletName);
            ImageView logoImageView = (ImageView) resView.findViewById(R.id.placeLogo);
            TextView distance = (TextView) resView.findViewById(R.id.placeDistance);
            TextView deliveryView = (TextView) resView.findViewById(R.id.placeDelivery);
            ToggleButton favButton = (ToggleButton) resView
                    .findViewById(R.id.favImgView);
            TextView offerTextView = (TextView) resView.findViewById(R.id.offer_text);
            ImageView offerImageView = (ImageView) resView.findViewById(R.id.offerRelativeLayout);
            RelativeLayout item = (RelativeLayout) resView.findViewById(R.id.placesListView);
            // The lists are wrapped at click time, so updates made by checkinReceiver are seen on
            // the next tap; the result comes back to onActivityResult.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "I am here clicked");
                    final Intent intent = new Intent(getActivity(), PlaceInfoNetActivity_.class);
                    Bundle b = new Bundle();
                    b.putParcelable("qwParams", mQwParams);
                    b.putParcelable("placebean", Parcels.wrap(place));
                    b.putParcelable("offerdetailarray", Parcels.wrap(mOfferDetailArray));
                    b.putParcelable("checkinarray", Parcels.wrap(mCheckinArray));
                    intent.putExtras(b);
                    startActivityForResult(intent, 3467);

                }
            });

            // The logo URL is the helper's prefix, then "/", then the retailer id, then ".png";
            // logo_bg shows until the image loads.
            Glide.with(getActivity())
                    .load(ImageHelper_.getInstance_(getActivity()).getLogoURLPrefix() + "/" + place.getRetailerid() + ".png")
                    .placeholder(getResources().getDrawable(R.drawable.logo_bg))
                    .into(logoImageView);

            // Populate the data into the template view using the data object

            if (isRetail) {
                logoImageView.setVisibility(View.GONE);
            }
            retailerName.setText(place.getRetailername());
            name.setText(place.getName());

            // A distance of exactly 0 hides the text but keeps its space, since it is INVISIBLE
            // and not GONE. Any other distance shows one decimal, so 2.345 becomes "2.3 km".
            if (Float.compare(0, place.getDistance()) == 0) {
                distance.setVisibility(View.INVISIBLE);
            } else {
                distance.setText(String.format("%.1f km", place.getDistance()));
            }

            // Only a delivery value of exactly "Y" shows the notice; otherwise the text is
            // cleared.
            if (place.getDelivery() != null && place.getDelivery().equals("Y")) {
                deliveryView.setText("Home Delivery Only");
            } else {
                deliveryView.setText("");
            }

            Log.d(TAG, "place offer array count "
                    + (place.getOffers() != null ? place.getOffers().length : 0)
                    + " and array " + place.getOffers());
            // The offer image is hidden when offers is null or empty, and otherwise left as laid
            // out.
            if (place.getOffers() == null
                    || place.getOffers().length == 0) {
                Log.d(TAG, "OFFER TO BE HIDDEN FOR " + place.getName());
                offerImageView.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "NOT TO HIDE OFFER for " + place.getName());

            }
            return resView;
        }
    }

    /**
     * Passes a home press up the stack. The activity ends with RESULT_CANCELED and the same "HOME
     * button pressed" text that onActivityResult checks for, so the screen below can react the
     * same way.
     */
    public void onHomeClicked() {
        sendAbort(Activity.RESULT_CANCELED, "HOME button pressed");
    }

    private void sendAbort(int resultCode, String resultString) {
        final Intent abortIntent = new Intent();
        abortIntent.putExtra("ResDesc", resultString);
        getActivity().setResult(resultCode, abortIntent);
        if (!getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult called with " + requestCode);
        // The request code is not checked; only the ResDesc text decides, matched ignoring case. A
        // result without data does nothing.
        if (data != null) {
            String responseDesc = data.getStringExtra("ResDesc");
            if ("HOME button pressed".equalsIgnoreCase(responseDesc)) {
                onHomeClicked();
            }
        }
    }

}
