/*
 * Displays an offer's two descriptions under a toolbar and sends the toolbar home arrow to the
 * back handler.
 */
package com.brarotro.qwnw.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.brarotro.qwcore.pojo.response.common.OffersBean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

/**
 * Shows one offer, passed Parcels-wrapped as "offerbean" by PlaceInfoNetActivity.showOffers:
 * its short and long description. Back (or the toolbar arrow) closes it with no result data.
 */
@EActivity(resName = "activity_offer_details_net")
public class OfferDetailsNetActivity extends BaseActivity {

    public static final String TAG = OfferDetailsNetActivity.class.getName();

    @ViewById
    Toolbar toolbar_qwac;
    @ViewById
    TextView offer_sdesc;
    @ViewById
    TextView offer_ldesc;

    /**
     * Null until setupUI unwraps it; stays null when the extras lack an offer.
     */
    OffersBean mOffersBean;

    @AfterViews
    void setupUI() {
        setSupportActionBar(toolbar_qwac);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Offer Details </font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOffersBean = Parcels.unwrap(bundle.getParcelable("offerbean"));
        }
        // Without an offer the two text views keep whatever text the layout gives them; the
        // problem is only logged.
        if (mOffersBean != null) {
            offer_sdesc.setText(mOffersBean.getSdesc());
            offer_ldesc.setText(mOffersBean.getLdesc());
        } else {
            Log.e(TAG, "offerbean not passed");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the home arrow as handled, so it acts exactly like the back key;
        // other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
