/*
 * Reads the launch extras, finds the freshest known device location, asks PlaceHelper to load
 * places for it, and receives the answer through the OnPlaceLoadListener callbacks. Both callbacks
 * build a fresh argument bundle from the kept extras and swap a new PlaceListingFragment_ into
 * fragment_container. The activity itself sets a result only on back or when qwParams is missing,
 * each time through sendAbort.
 */
package com.brarotro.qwnw.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;

import com.brarotro.qwcore.pojo.response.common.OffersBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.places.PlacesResponse;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.callbacks.PlaceListener;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.core.QWUIConstants;
import com.brarotro.qwnw.helper.PlaceHelper;
import com.brarotro.qwnw.ui.fragment.PlaceListingFragment_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

/**
 * Started by LibMainNetActivity for "place_listing" with its extras. Loads the places near the
 * device's last known location (none when the app may not read it: PlaceHelper then sends "null")
 * and shows them in PlaceListingFragment_. The fragment sets this activity's result (HOME); the
 * activity's onActivityResult is left to FragmentActivity so results reach the fragment.
 */
@EActivity(resName = "activity_place_listing_net")
public class PlaceListingNetworkActivity extends BaseActivity implements PlaceListener.OnPlaceLoadListener {

    public static final String TAG = PlaceListingNetworkActivity.class.getName();

    @ViewById
    Toolbar toolbar_qwac;

    @Bean
    PlaceHelper mPlaceHelper;

    /**
     * Set in setupUI before loading starts, so the callbacks, which only follow loadPlaces, always
     * find it non-null.
     */
    Bundle mBundle;

    @AfterViews
    void setupUI() {
        setSupportActionBar(toolbar_qwac);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Places </font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mBundle = getIntent().getExtras();
        // Without qwParams nothing is loaded and the screen closes with the missing-parameter
        // code.
        if (mBundle == null || mBundle.getParcelable(QWConstants.QWPARAMS) == null) {
            Log.e(TAG, "Missing qwParams");
            sendAbort(QWConstants.MISSING_PARAMETER_CODE, QWConstants.MISSING_PARAMETER_MSG);
            return;
        }

        String latitude = null;
        String longitude = null;
        // Latitude and longitude stay null together when no location is found, and the load still
        // runs.
        Location location = getLastKnownLocation();
        if (location != null) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }
        Log.d(TAG, "loading places at " + latitude + "," + longitude);
        mPlaceHelper.loadPlaces(this, latitude, longitude, mBundle);
    }

    /**
     * The most recent fix of the enabled providers, or null without a location permission or fix.
     */
    Location getLastKnownLocation() {
        // Either permission is enough; no location is read only when both are denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "no location permission");
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the largest getTime() wins: a GPS
            // fix at 1000 ms and a network fix at 2000 ms give the network fix.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, e + "");
        }
        return best;
    }

    @Override
    public void onSuccessPlaceLoad(PlaceListener.OnPlaceLoadListener caller, PlacesResponse response) {
        // A null response is handled like one with no lists.
        List<PlaceBean> places = response != null ? response.getPlaces() : null;
        List<OffersBean> offers = response != null ? response.getOfferdetails() : null;
        List<Integer> checkins = response != null ? response.getCheckins() : null;

        Bundle args = new Bundle();
        args.putParcelable(QWConstants.QWPARAMS, mBundle.getParcelable(QWConstants.QWPARAMS));
        // Each list is copied into an ArrayList and a missing list becomes an empty one, so the
        // fragment always finds all three keys.
        args.putParcelable("array", Parcels.wrap(places != null ? new ArrayList<>(places) : new ArrayList<PlaceBean>()));
        args.putParcelable("offerdetailarray", Parcels.wrap(offers != null ? new ArrayList<>(offers) : new ArrayList<OffersBean>()));
        args.putParcelable("checkinarray", Parcels.wrap(checkins != null ? new ArrayList<>(checkins) : new ArrayList<Integer>()));
        // A missing retail flag reads as false.
        args.putBoolean("retail", mBundle.getBoolean("retail"));
        showPlaces(args);
    }

    @Override
    public void onFailurePlaceLoad(PlaceListener.OnPlaceLoadListener caller, String message) {
        Log.e(TAG, "places load failed " + message);
        Bundle args = new Bundle();
        args.putParcelable(QWConstants.QWPARAMS, mBundle.getParcelable(QWConstants.QWPARAMS));
        // On failure the fragment gets an error message instead of the three lists; a null message
        // falls back to the fixed unable-to-load text.
        args.putString("ERROR_MESSAGE", message != null ? message : QWUIConstants.UNABLE_LOAD_PLACES);
        args.putBoolean("retail", mBundle.getBoolean("retail"));
        showPlaces(args);
    }

    void showPlaces(Bundle args) {
        // A load callback can arrive after the screen began closing; no fragment is added then.
        if (isFinishing()) {
            return;
        }
        Fragment fragment = PlaceListingFragment_.builder().arg(args).build();
        // replace drops any fragment shown before, so a later callback swaps the list;
        // commitAllowingStateLoss lets the commit happen even after state was saved, at the cost
        // of this transaction not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // 0 equals RESULT_CANCELED.
        sendAbort(0, QWConstants.BACK_BUTTON_PRESSED_MSG);
    }

    private void sendAbort(int resultCode, String resDesc) {
        Intent intent = new Intent();
        intent.putExtra(QWConstants.RESPONSE_DESC, resDesc);
        setResult(resultCode, intent);
        if (!isFinishing()) {
            finish();
        }
    }
}
