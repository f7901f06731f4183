/*
 * Three server requests share one path. Each reads QWParams from the bundle, builds a QWSDK
 * through CommonHelper with the activity's application context if there is one, lets initRequest
 * fill the shared fields and adds the request's own fields. It then calls the SDK and routes the
 * outcome through successOrFailure to a success or failure method. The @Background and @UiThread
 * annotations act only on instances from AndroidAnnotations' generated factory; a UserHelper made
 * with new runs everything on the calling thread. encrypt and decrypt are static and share only
 * the cipher settings and the key derivation.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.QWException;
import com.brarotro.qwcore.pojo.request.user.PendingPaymentsRequest;
import com.brarotro.qwcore.pojo.request.user.RejectPaymentRequest;
import com.brarotro.qwcore.pojo.request.user.ReportIssueRequest;
import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.payment.PendingPaymentsResponse;
import com.brarotro.qwnw.callbacks.PendingPaymentsListener;
import com.brarotro.qwnw.callbacks.PlaceListener;
import com.brarotro.qwnw.model.QWParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.parceler.Parcels;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * User requests (report an issue, reject a payment, pending payments) over QWSDK, in PlaceHelper's
 * style: the request runs in a @Background method, and the outcome reaches the listener through
 * the @UiThread methods. Also the cipher used to store the signature in the prefs.
 */
@EBean
public class UserHelper {
    private static final String TAG = UserHelper.class.getName();

    /**
     * CBC with PKCS5 padding makes every cipher text a multiple of 16 bytes, which doFinal in
     * decrypt checks.
     */
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes is the AES block size, the IV length CBC requires.
     */
    private static final int IV_LENGTH = 16;
    /**
     * 16 key bytes select AES-128.
     */
    private static final int KEY_LENGTH = 16;

    /**
     * A context only when the listener is also an AppCompatActivity (its application context);
     * otherwise null, and qwsdkInit picks the constructor without context.
     */
    private Context contextOf(Object caller) {
        try {
            // A null caller casts without error and then throws NullPointerException, which is
            // caught below and logged at error level. A listener that is not an activity lands in
            // the ClassCastException branch.
            return ((AppCompatActivity) caller).getApplicationContext();
        } catch (ClassCastException e) {
            Log.d(TAG, e + "");
        } catch (Exception e) {
            Log.e(TAG, e + "");
        }
        return null;
    }

    /**
     * bundle must carry QWParams under "qwParams", the Parcels-wrapped PlaceBean under "place" and
     * the text under "message". Without a place the outlet id of the params is sent.
     */
    @Background
    public void reportIssue(PlaceListener.OnReportIssueListener caller, Bundle bundle) {
        // A new CommonHelper is made per call, so concurrent requests share no helper state here.
        CommonHelper commanHelper = new CommonHelper();
        // A missing "qwParams" gives null, which is handed to qwsdkInit and initRequest as it is;
        // a null bundle throws here on the worker thread.
        QWParams qwParams = bundle.getParcelable("qwParams");
        PlaceBean placeBean = Parcels.unwrap(bundle.getParcelable("place"));
        QWSDK qwsdk = commanHelper.qwsdkInit(qwParams, contextOf(caller));
        ReportIssueRequest request = (ReportIssueRequest) commanHelper.initRequest(qwParams, new ReportIssueRequest());
        // The outlet id is taken from the place's id, else from the params' outlet id, else it
        // keeps whatever initRequest left.
        if (placeBean != null) {
            request.setOutletid(placeBean.getId());
        } else if (qwParams != null) {
            request.setOutletid(qwParams.getOutletid());
        }
        request.setMessage(bundle.getString("message"));
        try {
            // Only QWException is caught; any other exception from the SDK leaves the method with
            // no callback to the listener.
            BaseResponse response = qwsdk.reportIssue(request);
            if (commanHelper.successOrFailure(response)) {
                onSuccessReportIssue(caller, response);
            } else {
                // A null response gets the fixed text; a failed response that is not null passes
                // on its own message.
                onFailureReportIssue(caller, response != null ? response.getMessage() : "Somthing went wrong. Please try again later.");
            }
        } catch (QWException e) {
            Log.e(TAG, "Unable to report issue " + e);
            // Appending "" turns a null exception message into the text "null", so this branch
            // never hands the listener a null.
            onFailureReportIssue(caller, e.getMessage() + "");
        }
    }

    @UiThread
    public void onSuccessReportIssue(PlaceListener.OnReportIssueListener caller, BaseResponse response) {
        if (caller != null) {
            // The listener is passed as both receiver and caller, so one object serving several
            // requests can tell which one answered.
            caller.onSuccessReportIssue(caller, response);
        } else {
            Log.e(TAG, "unable to call onSuccessReportIssue method of caller. Possible cause : caller passed is null");
        }
    }

    @UiThread
    public void onFailureReportIssue(PlaceListener.OnReportIssueListener caller, String message) {
        // Logged before the null check, so every failure is logged even when no listener hears it.
        Log.e(TAG, "REPORT ISSUE failed. " + message);
        if (caller != null) {
            caller.onFailureReportIssue(caller, message);
        } else {
            Log.e(TAG, "unable to call onFailureReportIssue method of caller. Possible cause : caller passed is null");
        }
    }

    /**
     * bundle must carry QWParams under "qwParams" and the id of the payment under "paymentid".
     */
    @Background
    public void rejectPayment(PlaceListener.OnRejectBillListener caller, Bundle bundle) {
        CommonHelper commanHelper = new CommonHelper();
        QWParams qwParams = bundle.getParcelable("qwParams");
        QWSDK qwsdk = commanHelper.qwsdkInit(qwParams, contextOf(caller));
        RejectPaymentRequest request = (RejectPaymentRequest) commanHelper.initRequest(qwParams, new RejectPaymentRequest());
        // A missing "paymentid" sends a null id.
        request.setId(bundle.getString("paymentid"));
        try {
            BaseResponse response = qwsdk.rejectPayment(request);
            if (commanHelper.successOrFailure(response)) {
                onSuccessRejectPayment(caller, response);
            } else {
                onFailureRejectPayment(caller, response != null ? response.getMessage() : "Somthing went wrong. Please try again later.");
            }
        } catch (QWException e) {
            Log.e(TAG, "Unable to reject payment " + e);
            onFailureRejectPayment(caller, e.getMessage() + "");
        }
    }

    @UiThread
    public void onSuccessRejectPayment(PlaceListener.OnRejectBillListener caller, BaseResponse response) {
        if (caller != null) {
            caller.onSuccessRejectPayment(caller, response);
        } else {
            Log.e(TAG, "unable to call onSuccessRejectPayment method of caller. Possible cause : caller passed is null");
        }
    }

    @UiThread
    public void onFailureRejectPayment(PlaceListener.OnRejectBillListener caller, String message) {
        Log.e(TAG, "REJECT PAYMENT failed. " + message);
        if (caller != null) {
            caller.onFailureRejectPayment(caller, message);
        } else {
            Log.e(TAG, "unable to call onFailureRejectPayment method of caller. Possible cause : caller passed is null");
        }
    }

    /**
     * bundle must carry QWParams under "qwParams".
     */
    @Background
    public void loadPendingPayments(PendingPaymentsListener.OnPendingPaymentsLoadListener caller, Bundle bundle) {
        CommonHelper commanHelper = new CommonHelper();
        QWParams qwParams = bundle.getParcelable("qwParams");
        QWSDK qwsdk = commanHelper.qwsdkInit(qwParams, contextOf(caller));
        // Nothing is set on this request beyond what initRequest fills.
        PendingPaymentsRequest request = (PendingPaymentsRequest) commanHelper.initRequest(qwParams, new PendingPaymentsRequest());
        try {
            PendingPaymentsResponse response = qwsdk.getPendingPayments(request);
            if (commanHelper.successOrFailure(response)) {
                onSuccessPendingPaymentsLoad(caller, response);
            } else {
                onFailurePendingPaymentsLoad(caller, response != null ? response.getMessage() : "Somthing went wrong. Please try again later.");
            }
        } catch (QWException e) {
            Log.e(TAG, "Unable to load pending payments " + e);
            onFailurePendingPaymentsLoad(caller, e.getMessage() + "");
        }
    }

    @UiThread
    public void onSuccessPendingPaymentsLoad(PendingPaymentsListener.OnPendingPaymentsLoadListener caller, PendingPaymentsResponse response) {
        if (caller != null) {
            caller.onSuccessPendingPaymentsLoad(caller, response);
        } else {
            Log.e(TAG, "unable to call onSuccessPendingPaymentsLoad method of caller. Possible cause : caller passed is null");
        }
    }

    @UiThread
    public void onFailurePendingPaymentsLoad(PendingPaymentsListener.OnPendingPaymentsLoadListener caller, String message) {
        Log.e(TAG, "PENDING PAYMENTS LOAD failed. " + message);
        if (caller != null) {
            caller.onFailurePendingPaymentsLoad(caller, message);
        } else {
            Log.e(TAG, "unable to call onFailurePendingPaymentsLoad method of caller. Possible cause : caller passed is null");
        }
    }

    /**
     * AES key: the first 16 bytes of the SHA-256 of the key text (UTF-8).
     */
    private static SecretKeySpec keyOf(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-256 gives 32 bytes and the first 16 become the key, so key text of any length yields
        // AES-128; a null key throws NullPointerException.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, KEY_LENGTH), "AES");
    }

    /**
     * AES/CBC/PKCS5Padding under a fresh random IV. Returns Base64 (NO_WRAP) of IV + cipher text,
     * so the same text gives a different result each time. A null text throws NullPointerException.
     */
    public static String encrypt(String plainText, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] plain = plainText.getBytes("UTF-8");
        byte[] iv = new byte[IV_LENGTH];
        // A fresh SecureRandom gives each call its own random IV.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
        // PKCS5 always adds padding: a 5-byte text becomes 16 bytes, and a 16-byte text becomes 32
        // bytes.
        byte[] encrypted = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        // The layout is the IV first, then the cipher text; for a 5-byte text that is 32 bytes,
        // which Base64 turns into 44 characters.
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        // NO_WRAP leaves out line breaks, and decrypt decodes with the same flag.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Gives back the text encrypt was given, under the same key. Nothing stored (null or "") is
     * returned as it is. Text that is not an encrypt result throws IllegalBlockSizeException; a
     * wrong key normally throws BadPaddingException.
     */
    public static String decrypt(String cipherText, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        if (cipherText == null || cipherText.isEmpty()) {
            // null and "" come back unchanged, which keeps the unset prefs default readable.
            return cipherText;
        }
        byte[] in;
        try {
            in = Base64.decode(cipherText, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Android's Base64 signals bad input with IllegalArgumentException; rewrapping it
            // keeps callers to the checked exceptions this method declares.
            throw new IllegalBlockSizeException("not Base64: " + e.getMessage());
        }
        // The shortest encrypt result is 32 bytes (the IV plus one block), so 16 bytes or fewer
        // cannot hold any cipher text. Inputs of 17 to 31 bytes pass this check and fail in
        // doFinal.
        if (in.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The first 16 bytes are the IV that encrypt wrote in front.
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        // UTF-8 decoding mirrors the getBytes call in encrypt.
        return new String(plain, "UTF-8");
    }
}
