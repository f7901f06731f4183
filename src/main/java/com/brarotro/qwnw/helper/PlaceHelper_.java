/*
 * Threading wrapper around PlaceHelper. A request method returns at once and runs PlaceHelper's
 * version on a BackgroundExecutor thread. When that code calls one of the result methods on this
 * object, virtual dispatch lands in the overrides here, and these post PlaceHelper's version to
 * the main looper, so the listener sees the result on the UI thread. The requests and the result
 * overrides share only the handler.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brarotro.qwcore.pojo.response.places.CheckinResponse;
import com.brarotro.qwcore.pojo.response.places.PlacesResponse;
import com.brarotro.qwnw.callbacks.PlaceListener;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Generated subclass of PlaceHelper: request methods are submitted to BackgroundExecutor and the
 * listener callbacks are posted to a main-looper handler. getPlace calls its listener on the
 * background thread, as PlaceHelper does. Instances must come from getInstance_.
 */
public final class PlaceHelper_
    extends PlaceHelper {

    private Context context_;
    /**
     * Bound to the main looper, so listeners run on the UI thread whichever thread posts to it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Private, so getInstance_ is the only way in; each call makes a fresh instance with its own
     * handler.
     */
    private PlaceHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static PlaceHelper_ getInstance_(Context context) {
        return new PlaceHelper_(context);
    }

    private void init_() {
    }

    /**
     * Replaces the stored context; init_ has nothing to inject for this class.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onSuccessPlaceLoad(final PlaceListener.OnPlaceLoadListener caller, final PlacesResponse response) {
        // post defers the call even when it is made on the main thread. Posts run in order, so a
        // listener gets its result only after the current main-thread message has finished.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The PlaceHelper_.super form reaches PlaceHelper's implementation; calling
                // onSuccessPlaceLoad on this would post again and loop forever.
                PlaceHelper_.super.onSuccessPlaceLoad(caller, response);
            }
        });
    }

    @Override
    public void onFailurePlaceLoad(final PlaceListener.OnPlaceLoadListener caller, final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PlaceHelper_.super.onFailurePlaceLoad(caller, message);
            }
        });
    }

    @Override
    public void onSuccessCheckin(final PlaceListener.OnChekinListener caller, final CheckinResponse checkinResponse) {
        // The arguments are final so the Runnable can capture them; the listener receives the same
        // response reference that was posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PlaceHelper_.super.onSuccessCheckin(caller, checkinResponse);
            }
        });
    }

    @Override
    public void onFailureCheckin(final PlaceListener.OnChekinListener caller, final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PlaceHelper_.super.onFailureCheckin(caller, message);
            }
        });
    }

    /**
     * Check-out reuses CheckinResponse as its result type.
     */
    @Override
    public void onSuccessCheckOut(final PlaceListener.OnChekOutListener caller, final CheckinResponse checkinResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PlaceHelper_.super.onSuccessCheckOut(caller, checkinResponse);
            }
        });
    }

    @Override
    public void onFailureCheckOut(final PlaceListener.OnChekOutListener caller, final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PlaceHelper_.super.onFailureCheckOut(caller, message);
            }
        });
    }

    @Override
    public void loadPlaces(final PlaceListener.OnPlaceLoadListener caller, final String latitude, final String longitude, final Bundle bundle) {
        // The call returns immediately and the work continues on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PlaceHelper_.super.loadPlaces(caller, latitude, longitude, bundle);
                } catch (Throwable e) {
                    // Throwables escaping the work go to the default uncaught exception handler,
                    // so they are not lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkin(final PlaceListener.OnChekinListener caller, final Bundle bundle) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Same pattern as loadPlaces: the call returns at once, and the listener hears
                    // back through the posted check-in callbacks.
                    PlaceHelper_.super.checkin(caller, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkout(final PlaceListener.OnChekOutListener caller, final Bundle bundle) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PlaceHelper_.super.checkout(caller, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * No override here reroutes OutletListener's methods, so unlike the other requests, getPlace's
     * listener runs on the executor thread.
     */
    @Override
    public void getPlace(final PlaceListener.OutletListener caller, final String placeId, final Bundle bundle) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PlaceHelper_.super.getPlace(caller, placeId, bundle);
                } catch (Throwable e) {
                    // A throwable from any request reaches the default handler instead of the
                    // listener, so the caller may get no callback at all.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
