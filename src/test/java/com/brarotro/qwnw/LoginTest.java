/*
 * Drives the login screen under Robolectric. A plain host activity starts it for a result, so the
 * test can read back its finish, result code and result intent. Each test types a mobile number,
 * taps verify and waits for the OTP button. It then takes the code from the last "QWSDK" log line
 * and types either that code or one that surely differs. Success is checked through the result
 * intent and the values the Globals_ preferences hold afterwards. Failures are seen only through
 * the latest toast text.
 */
package com.brarotro.qwnw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.brarotro.qwnw.core.Globals_;
import com.brarotro.qwnw.ui.activity.LoginActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by mobile number and OTP, through LoginActivity_ started with its IntentBuilder_. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The host activity that starts the login screen, so that startForResult leaves an
     * IntentForResult on its shadow for start() to read.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Resets the shared TestSupport store so each test begins from the same data, whatever an
        // earlier test changed.
        TestSupport.resetStore();
        // otpSentTo reads the last "QWSDK" log entry, so a line left over from an earlier test
        // could hand back a wrong OTP.
        ShadowLog.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginWithTheOtpStoresTheUserAndReturns1003() {
        Activity login = start();
        type(login, R.id.mobile_input_qwuilib, "9123456780");
        login.findViewById(R.id.verify_mobile_btn_qwuilib).performClick();
        // The OTP button appears only once the number is accepted, which may be later than the
        // click, so the test polls instead of asserting at once.
        TestSupport.waitFor(() -> login.findViewById(R.id.verify_otp_qwuilib).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.verify_mobile_btn_qwuilib).getVisibility());

        type(login, R.id.otp_input_qwuilib, otpSentTo("9123456780"));
        login.findViewById(R.id.verify_otp_qwuilib).performClick();
        // Waits for finish() after a good OTP, so the result checks below never read a result that
        // is not yet set.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("1003", result.getStringExtra("ResCode"));
        assertEquals("Login sucess", result.getStringExtra("ResDesc"));
        Globals_ prefs = new Globals_(RuntimeEnvironment.getApplication());
        assertEquals("9123456780", prefs.mobile().get());
        // The stored userid is its own value, 1002, not the ResCode 1003 from the result intent.
        assertEquals("1002", prefs.userid().get());
        assertTrue(prefs.isLoggedIn().get());
    }

    @Test
    public void refusedNumberWrongOtpAndNoNetworkAreToasted() {
        Activity login = start();
        type(login, R.id.mobile_input_qwuilib, "12345");
        login.findViewById(R.id.verify_mobile_btn_qwuilib).performClick();
        // A five-digit number is refused before any OTP is sent, and the only sign of it is this
        // toast.
        waitForToast("Status : failure Message :Invalid mobile number. Enter the 10 digit number.");

        type(login, R.id.mobile_input_qwuilib, "9123456780");
        login.findViewById(R.id.verify_mobile_btn_qwuilib).performClick();
        TestSupport.waitFor(() -> login.findViewById(R.id.verify_otp_qwuilib).getVisibility() == View.VISIBLE);
        // Picks an OTP that surely differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(login, R.id.otp_input_qwuilib, "000000".equals(otpSentTo("9123456780")) ? "111111" : "000000");
        login.findViewById(R.id.verify_otp_qwuilib).performClick();
        waitForToast("Status : failure Message :Incorrect OTP.");
        // A wrong OTP must leave the screen open for another try instead of finishing with a
        // failure.
        assertFalse(login.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next tap on verify must stop at the connectivity check and
        // toast that message instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.verify_mobile_btn_qwuilib).performClick();
        waitForToast("Status : failure Message :No internet connection. Please check your network and try again.");
    }

    private Activity start() {
        // The request code 100 is asserted on the started intent below.
        LoginActivity_.intent(host).extra("qwParams", TestSupport.userParams()).startForResult(100);
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        // Built from the very intent the host started, so the screen gets the extras that
        // startForResult put there.
        return Robolectric.buildActivity(LoginActivity_.class, started.intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The OTP the stand-in "sent" by SMS, read from its log. */
    private static String otpSentTo(String mobile) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QWSDK");
        // matches() needs the whole last message to fit the pattern, so any other last line fails
        // the assertion instead of giving a wrong code.
        Matcher m = Pattern.compile("OTP (\\d{6}) sent to " + mobile).matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.matches());
        return m.group(1);
    }

    private static void waitForToast(String text) {
        // Polls because the toast may appear after the click has returned.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
