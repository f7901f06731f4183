/*
 * Drives the sample host through four SDK starts in one test and prints a trace of each. For every
 * start, follow takes the intent the host recorded and builds that screen. It recurses when the
 * new screen starts another for a result, and lets the scripted user act on the deepest screen. It
 * then waits for that screen to finish and delivers its result one level up. The starts run in
 * order on one host after a single store reset, so later starts see the wallet state that earlier
 * ones left.
 */
package com.brarotro.qwnw.example;

import android.app.Activity;
import android.content.Intent;

import com.brarotro.qwnw.R;
import com.brarotro.qwnw.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleHostActivity's starts under Robolectric and prints, for each, the screens that opened
 * and the result that came back. Not part of the default test run; run it with
 * mvn -B -q test -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

    @Test
    public void run() {
        TestSupport.resetStore();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();

        System.out.println("QWSDKLibInit.init, action payment; the user taps Pay:");
        host.payAtOutlet();
        follow(host, screen -> {
            // The wait lets posted background results reach the screen before the Pay button is
            // clicked.
            TestSupport.waitFor(() -> screen.findViewById(R.id.makePayment_qwuilib).isClickable());
            screen.findViewById(R.id.makePayment_qwuilib).performClick();
        });

        System.out.println("QWSDKLibInit.initForNetwork, action quikid_manual_payment_qwnetwork; the user goes back:");
        host.payByQuikId();
        follow(host, Activity::onBackPressed);

        System.out.println("LibMainNetActivity_, action scnfc:");
        host.saveCredentials();
        // A null user means no one acts, so the scnfc screen must finish on its own; otherwise
        // waitFor fails after 10 s.
        follow(host, null);

        System.out.println("LibMainNetActivity_, action place_listing; the user goes back:");
        host.listPlaces();
        follow(host, Activity::onBackPressed);
    }

    /**
     * Opens the screen the caller asked for and, in turn, any screen that one asks for at once; the
     * user acts on the last; each result goes back to the screen that asked for it, as Android does.
     */
    private static void follow(Activity caller, Consumer<Activity> user) {
        // This consumes the caller's oldest pending start. If the caller started nothing for a
        // result it returns null, and start.intent then throws NullPointerException.
        IntentForResult start = shadowOf(caller).getNextStartedActivityForResult();
        Intent intent = start.intent;
        Activity screen;
        try {
            // setup() runs create, start and resume with the started intent, so the screen may
            // already have finished, or started a screen of its own, by the next line.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        System.out.println("  opened " + screen.getClass().getSimpleName());
        // A screen that finished during setup gets no user action and is not followed further.
        if (!screen.isFinishing()) {
            // peek leaves the entry in place, so the recursive call can consume it with
            // getNextStartedActivityForResult.
            if (shadowOf(screen).peekNextStartedActivityForResult() != null) {
                // The user is passed down unchanged, so only the deepest screen is acted on; the
                // screens above it just wait for their child's result.
                follow(screen, user);
            } else if (user != null) {
                user.accept(screen);
            }
        }
        // This also covers a screen that finishes later, after background work that the user's
        // action started.
        TestSupport.waitFor(screen::isFinishing);
        // Delivers the result to caller under the intent it started. As the recursion unwinds,
        // each intermediate screen can then finish in turn.
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
