/*
 * Test helpers that give every test the same starting point and the same ways to drive Robolectric
 * screens. resetStore restores the wallet data that the tests read. userParams and partnerParams
 * build fresh QWParams in the test env each time, so a test can change one without touching
 * another. waitFor is the sync point: background work posts its results to the main looper, which
 * runs only when idled, so tests call it before reading views or results. text reads a TextView by
 * id, and relay copies a finished screen's result to the screen that started it.
 */
package com.brarotro.qwnw;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brarotro.qwcore.store.QWStore;
import com.brarotro.qwnw.model.QWParams;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: params of the seeded users, a wait for the helpers' background threads,
 * whose results are posted to the main looper, and small view and result helpers.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Clears the wallet service back to its seed. */
    public static void resetStore() {
        QWStore.reset();
    }

    /** Params of seeded user 1001 (mobile 9876543210), who has credits, a prepaid card and saved cards. */
    public static QWParams userParams() {
        QWParams params = new QWParams();
        params.setUserid("1001");
        params.setPassphrase("pass-1001");
        params.setMobile("9876543210");
        params.setEnv("test");
        return params;
    }

    /** Partner credentials of the seed, for user 1001's mobile. */
    public static QWParams partnerParams() {
        QWParams params = new QWParams();
        params.setPartnerid("qwpartner01");
        params.setSignature("b7c1e9f0a2d4");
        params.setMobile("9876543210");
        params.setEnv("test");
        return params;
    }

    /** Runs the main looper until the condition holds, letting background work finish; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, so a condition that never holds costs the full 10000 ms
        // before the test fails.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling first runs whatever the background threads have posted so far, so the
                // condition sees their effects; without it those posts would stay queued.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error and not an Exception, so it
                    // skips the catch below and reaches the caller unwrapped.
                    fail("condition not reached in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, becomes a test failure
            // that keeps the cause.
            throw new AssertionError(e);
        }
    }

    /** The text of the TextView with this id on a screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id under a view. */
    public static String text(View view, int id) {
        // Throws NullPointerException when no view has this id, and ClassCastException when the
        // view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Hands the finished screen's result to the screen that started it, as Android would. */
    public static void relay(Activity from, Activity to) {
        // from.getIntent() tells which started request this result answers, so from should have
        // been built from the intent the caller started.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
