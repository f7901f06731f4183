/*
 * Follows the place listing from the host's "place_listing" action to the place screen and back.
 * startFromHost builds LibMainNetActivity_, captures the intent it started the listing with, and
 * keeps the host's shadow in an array so a test can feed the listing's result back to it later.
 * The listing is then built from that captured intent. showList waits for the listing's content
 * and makes the ListView create its rows, and openRow opens a tapped place from a parcelled copy
 * of the intent. Tests cover listing with and without a device location, check-in state across
 * taps, a failed load, and result codes travelling back to the host.
 */
package com.brarotro.qwnw;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotro.qwcore.pojo.response.common.OffersBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.LibMainNetActivity_;
import com.brarotro.qwnw.ui.activity.PlaceInfoNetActivity_;
import com.brarotro.qwnw.ui.activity.PlaceListingNetworkActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.brarotro.qwnw.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place listing, from LibMainNetActivity's "place_listing" to a tap on a place. */
@RunWith(RobolectricTestRunner.class)
public class PlaceListingTest {

    @Before
    public void setUp() {
        // Reset before each test, since the check-in test changes what the next listing passes for
        // place 12.
        TestSupport.resetStore();
    }

    /** Starts LibMainNetActivity_ for place_listing and returns the intent it started the listing with. */
    private Intent startFromHost(ShadowActivity[] host, QWParams params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibMainNetActivity_.class);
        intent.putExtra("qwParams", params);
        intent.putExtra("action", "place_listing");
        Activity lib = Robolectric.buildActivity(LibMainNetActivity_.class, intent).setup().get();
        host[0] = shadowOf(lib);
        // The host must start the listing for a result with request code 104.
        ShadowActivity.IntentForResult started = host[0].getNextStartedActivityForResult();
        assertEquals(PlaceListingNetworkActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(104, started.requestCode);
        return started.intent;
    }

    private static QWParams params() {
        QWParams params = TestSupport.userParams();
        // A transaction id is set because without one the host answers place_listing with 7004, as
        // the last test shows.
        params.setTranstactionId("txn-1");
        return params;
    }

    private static ListView showList(final Activity activity) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends as soon as noplace can be found; the failed-load test relies on
                // that view existing even when no places load.
                return activity.findViewById(R.id.noplace) != null;
            }
        });
        ListView list = activity.findViewById(R.id.placesListView);
        // Robolectric does not lay out the ListView on its own; populateItems turns the adapter's
        // rows into children so getChildAt can return them.
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void listsPlacesNearTheDeviceAndATapOpensThePlace() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location and giving GPS a current last-known fix at 12.9716, 77.5946 lets
        // the listing compute distances.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ShadowActivity[] host = new ShadowActivity[1];
        Intent listing = startFromHost(host, params());
        Activity activity = Robolectric.buildActivity(PlaceListingNetworkActivity_.class, listing).setup().get();
        ListView list = showList(activity);

        // All four places are listed, and with a location the order differs from the seed order:
        // row 0 is place 13, Style Mart at MG Road, 1.2 km away.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noplace).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("Style Mart", text(first, R.id.placeRetailerName));
        assertEquals("MG Road", text(first, R.id.placeOutletName));
        assertEquals("1.2 km", text(first, R.id.placeDistance));
        // An empty delivery label and a visible offer panel: place 13 is not delivery-only and has
        // offers.
        assertEquals("", text(first, R.id.placeDelivery));
        assertEquals(View.VISIBLE, first.findViewById(R.id.offerRelativeLayout).getVisibility());

        // The tap starts the place screen for a result with the listing's params, the tapped bean,
        // all 3 offers from the response, and an empty check-in list.
        first.performClick();
        ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceInfoNetActivity_.class.getName(), info.intent.getComponent().getClassName());
        PlaceBean place = Parcels.unwrap(info.intent.getParcelableExtra("placebean"));
        assertEquals("13", place.getId());
        QWParams passed = info.intent.getParcelableExtra("qwParams");
        assertEquals("1001", passed.getUserid());
        ArrayList<OffersBean> offers = Parcels.unwrap(info.intent.getParcelableExtra("offerdetailarray"));
        assertEquals(3, offers.size());
        ArrayList<Integer> checkins = Parcels.unwrap(info.intent.getParcelableExtra("checkinarray"));
        assertTrue(checkins.isEmpty());
    }

    @Test
    public void checkInAndOutOnThePlaceShowInTheListingsNextTap() {
        ShadowActivity[] host = new ShadowActivity[1];
        Activity activity = Robolectric.buildActivity(PlaceListingNetworkActivity_.class,
                startFromHost(host, params())).setup().get();
        ListView list = showList(activity);
        // Koramangala (12) checks in without a table number.
        PlaceInfoNetActivity_ place = openRow(activity, list, 1);
        // With no location, row 1 is place 12 in seed order; it checks in without a table, so only
        // the button swap is awaited.
        place.findViewById(R.id.connectBtn).performClick();
        TestSupport.waitFor(() -> place.findViewById(R.id.buttonCheckout).getVisibility() == View.VISIBLE);
        // openRow parcels the intent, so the check-out shown on the next tap can only come from
        // what the listing passes, not from objects the closed screen changed.
        place.onBackPressed();

        PlaceInfoNetActivity_ again = openRow(activity, list, 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.buttonCheckout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.connectBtn).getVisibility());
        again.findViewById(R.id.buttonCheckout).performClick();
        // Check-out is awaited the same way, and a third tap must show the check-in button again.
        TestSupport.waitFor(() -> again.findViewById(R.id.connectBtn).getVisibility() == View.VISIBLE);
        again.onBackPressed();
        assertEquals(View.VISIBLE, openRow(activity, list, 1).findViewById(R.id.connectBtn).getVisibility());
    }

    /** Taps the row and opens the place from a parcelled copy of the intent, as Android hands it. */
    private static PlaceInfoNetActivity_ openRow(Activity listing, ListView list, int row) {
        list.getChildAt(row).performClick();
        // Writing the intent to a Parcel and reading it back gives the place screen fresh copies
        // of every extra, as a real start would, instead of the listing's own objects.
        Parcel parcel = Parcel.obtain();
        shadowOf(listing).getNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(PlaceInfoNetActivity_.class, copy).setup().get();
    }

    @Test
    public void withoutLocationDistancesAreHiddenAndRowsShowDeliveryAndOffers() {
        ShadowActivity[] host = new ShadowActivity[1];
        Activity activity = Robolectric.buildActivity(PlaceListingNetworkActivity_.class,
                startFromHost(host, params())).setup().get();
        ListView list = showList(activity);
        assertEquals(4, list.getAdapter().getCount());
        // With no location, every distance label is INVISIBLE rather than GONE, so each row keeps
        // the label's space.
        for (int i = 0; i < 4; i++) {
            assertEquals(View.INVISIBLE, list.getChildAt(i).findViewById(R.id.placeDistance).getVisibility());
        }
        // Seed order when no distance applies: 11, 12 (delivery only, no offers), 13, 14.
        View koramangala = list.getChildAt(1);
        assertEquals("Koramangala", text(koramangala, R.id.placeOutletName));
        assertEquals("Home Delivery Only", text(koramangala, R.id.placeDelivery));
        assertEquals(View.GONE, koramangala.findViewById(R.id.offerRelativeLayout).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheNoPlacePanelWithTheError() {
        QWParams params = params();
        // A wrong passphrase makes the load fail, and the listing shows the no-place panel with
        // the service's error text instead of rows.
        params.setPassphrase("wrong");
        ShadowActivity[] host = new ShadowActivity[1];
        Activity activity = Robolectric.buildActivity(PlaceListingNetworkActivity_.class,
                startFromHost(host, params)).setup().get();
        showList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noplace).getVisibility());
        assertEquals("Invalid credentials.", ((TextView) activity.findViewById(R.id.no_place_msg)).getText().toString());
    }

    @Test
    public void homeFromThePlaceUnwindsToTheHostAndNoTransactionIdIs7004() {
        ShadowActivity[] host = new ShadowActivity[1];
        Intent listing = startFromHost(host, params());
        Activity activity = Robolectric.buildActivity(PlaceListingNetworkActivity_.class, listing).setup().get();
        ListView list = showList(activity);
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        // The place screen's result comes back with code 0, which is RESULT_CANCELED, and a
        // ResDesc; the listing must finish and pass both on unchanged.
        shadowOf(activity).receiveResult(info.intent, 0, new Intent().putExtra("ResDesc", "HOME button pressed"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("HOME button pressed", result.getStringExtra("ResDesc"));
        // The listing's result is given to the host under the original listing intent, and the
        // host ends with the same code and ResDesc, so home unwinds every level.
        host[0].receiveResult(listing, shadowOf(activity).getResultCode(), result);
        assertEquals(0, host[0].getResultCode());
        assertEquals("HOME button pressed", host[0].getResultIntent().getStringExtra("ResDesc"));

        // userParams alone carries no transaction id, so the host ends at once with 7004 and
        // "Missing Parameters".
        QWParams noTransaction = TestSupport.userParams();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibMainNetActivity_.class);
        intent.putExtra("qwParams", noTransaction);
        intent.putExtra("action", "place_listing");
        Activity lib = Robolectric.buildActivity(LibMainNetActivity_.class, intent).setup().get();
        assertEquals(7004, shadowOf(lib).getResultCode());
        assertEquals("Missing Parameters", shadowOf(lib).getResultIntent().getStringExtra("ResDesc"));
    }
}
