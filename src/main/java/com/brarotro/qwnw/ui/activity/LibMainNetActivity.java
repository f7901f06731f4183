/*
 * This activity is an entry point. It takes an action string and a parcelled QWParams from the
 * caller's extras. If no QWParams is passed, it rebuilds one from credentials stored in
 * preferences. main validates the action and the environment, checks connectivity, configures
 * Crittercism and hands off to flowControlNet, which checks the mobile number and switches on the
 * action. Every path ends in one of two ways: sendAbort, which sets a result code with a "ResDesc"
 * extra and finishes, or a child activity whose result onActivityResult passes straight back.
 * mGlobals is the shared preference store: saveCredsInPref writes it, deleteSavedCreds clears it,
 * and main and areCredStored read it.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.brarotro.qwcore.helper.ConnectivityHelper;
import com.brarotro.qwnw.core.Globals_;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.helper.UserHelper_;
import com.brarotro.qwnw.helper.Validator;
import com.brarotro.qwnw.model.QWParams;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subclass LibMainNetActivity_ sets the layout named here and calls main once the content view
 * exists.
 */
@EActivity(resName = "activity_main_qwuilibnet")
public class LibMainNetActivity extends BaseActivity {

    public static final String TAG = LibMainNetActivity.class.getName();
    /**
     * Comes either from the caller's extras or from stored preferences, and is read by
     * initializeCrittercism and flowControlNet.
     */
    QWParams qwParams;
    /**
     * Caller's extras. showPlaceListingUI forwards this whole bundle, so the stored-credential
     * path puts the rebuilt qwParams back into it.
     */
    Bundle mBundle;
    /**
     * Selects the branch in flowControlNet: "scnfc", "place_listing", "quik_pay" or
     * "delete_saved_creds"; anything else aborts.
     */
    String mAction;
    /**
     * A blank value is normalised to "", and initializeCrittercism treats "" as the production
     * key.
     */
    String mEnv;

    /**
     * Assigned in LibMainNetActivity_.init_ before onCreate, so it is always set by the time main
     * runs.
     */
    @Pref
    Globals_ mGlobals;

    /**
     * Three branches: parcelled params, complete stored credentials, or abort. In both working
     * branches the action is checked before the environment and the network, so a missing action
     * aborts before any other work.
     */
    @AfterViews
    void main() {

        mBundle = getIntent().getExtras();

        if (mBundle != null) {
            // Null when the caller sends extras without a "qwParams" entry, which sends control to
            // the stored-credential branch.
            qwParams = mBundle.getParcelable("qwParams");
            if (qwParams != null){

            mAction = mBundle.getString("action");
            if (mAction == null || mAction.trim().isEmpty()) {
                Log.e(TAG, "Please provide mobile number, secrete and partnerid");
                sendAbort(QWConstants.MISSING_PARAMETER_CODE,"Missing Parameters");
                return;
            }

            mEnv = qwParams.getEnv();

            // Blank environments become "" in both qwParams and mEnv, so later comparisons against
            // "" pick production.
            if (mEnv == null || mEnv.trim().isEmpty()) {
                Log.w(TAG, "Environment passed is null, using production as default");
                qwParams.setEnv("");
                mEnv = "";
            }
            checkInternet();
            // Crittercism setup and dispatch happen only with connectivity; otherwise the caller
            // gets NO_NETWORK_AVAILABLE.
            if (checkInternet()) {
                initializeCrittercism();
                flowControlNet();
            } else {
                sendAbort(QWConstants.NO_NETWORK_AVAILABLE,"Your device seems to have problem connecting to the network. Please check your " +
                        "internet connection.");
            }

            }else if(areCredStored()){
                // Reached only when no qwParams extra was passed but areCredStored found a mobile,
                // a partner id and a decryptable signature.
                Log.d(TAG,"are store crda passed called");

                mAction = mBundle.getString("action");
                if (mAction == null || mAction.trim().isEmpty()) {
                    Log.e(TAG, "Please provide mobile number, secrete and partnerid");
                    sendAbort(QWConstants.MISSING_PARAMETER_CODE,"Missing Parameters");
                    return;
                }

                // Fresh params built from preferences: env, mobile, signature and partner id only;
                // userid and passphrase are not copied here.
                qwParams = new QWParams();
                mEnv = mGlobals.env().get();
                if (mEnv == null || mEnv.trim().isEmpty()) {
                    Log.w(TAG, "Environment passed is null, using production as default");
                    mEnv = "";
                    qwParams.setEnv(mEnv);
                }
                else{
                    qwParams.setEnv(mEnv);
                }
                qwParams.setMobile(mGlobals.mobile().get());

                try {
                    // The stored signature is decrypted with the stored mobile as key input. On
                    // any crypto exception the trace is printed and setSignature is not called.
                    qwParams.setSignature(UserHelper_.decrypt(mGlobals.signature().get(), mGlobals.mobile().get()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                    } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                    } catch (BadPaddingException e) {
                    e.printStackTrace();
                    }


                qwParams.setPartnerid(mGlobals.partnerid().get());
                // Puts the rebuilt params into mBundle so showPlaceListingUI, which forwards
                // mBundle, sees the same values.
                mBundle.putParcelable("qwParams",qwParams);
                checkInternet();
                if (checkInternet()) {
                    initializeCrittercism();
                    flowControlNet();
                } else {
                    sendAbort(QWConstants.NO_NETWORK_AVAILABLE,"Your device seems to have problem connecting to the network. Please check your " +
                            "internet connection.");
                }
            }else{
                // Extras exist but hold neither qwParams nor a complete set of stored credentials.
                sendAbort(QWConstants.MISSING_PARAMETER_CODE,"Missing Parameters");
            }
        }else{
            // No extras at all.
            sendAbort(QWConstants.MISSING_PARAMETER_CODE,"Missing Parameters");
        }

    }

    /**
     * Returns true only when partner id, mobile and the decrypted signature are all non-null and
     * non-blank. A decryption failure leaves sig null, so it returns false. A stored partner id of
     * "  " also gives false, because trim empties it.
     */
    boolean areCredStored(){
        Log.d(TAG,"areCredStored called");

        String mobile = mGlobals.mobile().get();
        String pid = mGlobals.partnerid().get();
        String sig = null;
        try {
            sig = UserHelper_.decrypt(mGlobals.signature().get(), mGlobals.mobile().get());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        mGlobals.env().get();

        if(pid == null || sig == null || mobile == null)
            return false;

        if(pid.trim().isEmpty() || sig.trim().isEmpty() || mobile.trim().isEmpty())
            return false;

        return true;
    }

    /**
     * Uses the application context so the check does not hold this activity.
     */
    boolean checkInternet() {
        return ConnectivityHelper.checkConnectivity(getApplicationContext());
    }

    /**
     * A non-blank mEnv selects the dev key and a blank one the production key. Metadata tags with
     * partner id, mobile, device brand and model are then attached.
     */
    void initializeCrittercism() {
        if (qwParams != null) {
            // The check is equivalent to mEnv being non-null and non-blank: "  " fails the trim
            // test and goes to production.
            if (mEnv != null && !"".equalsIgnoreCase(mEnv) && !mEnv.trim().isEmpty())
                Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID_DEV");
            else
                Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID_PRODUCTION");

            JSONObject jsonTags = new JSONObject();
            // If a put throws, the trace is printed and setMetadata still receives whatever tags
            // were added before the failure.
            try {
                jsonTags.put("partnerid", qwParams.getPartnerid());
                jsonTags.put("mobile", qwParams.getMobile());
                jsonTags.put("sdkversion", "2.1.5");
                jsonTags.put("brand", String.valueOf(android.os.Build.BRAND));
                jsonTags.put("model", String.valueOf(android.os.Build.MODEL));
                jsonTags.put("os", "android");
                jsonTags.put("Version name", "2.1.5");
                jsonTags.put("QWnetwork", true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Crittercism.setMetadata(jsonTags);
        } else {
            Log.w(TAG, "Unable to configure Crittercism");
        }
    }

    /**
     * The mobile number must pass checkandverifyMobile before any action runs. switch on a String
     * would throw on null, but main only gets here after rejecting a null or blank mAction.
     */
    private void flowControlNet() {
        String mobile = qwParams.getMobile();
        Validator validator = new Validator();

        if (checkandverifyMobile(mobile)) {
            switch (mAction) {
                case "scnfc":
                    // Credentials are written only when Validator accepts the passed partner
                    // credentials.
                    if (validator.isPartnerCredsPassed(qwParams))
                        saveCredsInPref(qwParams);
                    else
                        sendAbort(QWConstants.SAVE_CREDENTIAL_NFC_PAYMENT_FAILURE_CODE,"Unable to save credentials. Please pass valid credentials.");
                    break;
                case "place_listing":

                    // place_listing needs a non-blank transaction id; otherwise the caller gets
                    // result code 7004.
                    if(qwParams.getTranstactionId() == null || qwParams.getTranstactionId().trim().isEmpty()){
                        Log.e(TAG, "Missing important input");
                        sendAbort(7004,"Missing Parameters");
                    }else
                        showPlaceListingUI();
                    break;
                case "quik_pay":
                    showQuikPay();
                    break;

                case "delete_saved_creds":
                    deleteSavedCreds();
                    break;


                // An unrecognised action shows a toast and returns NO_ACTION_PROVIDED_CODE.
                default:
                    Toast.makeText(this, "Unable to process your request. Missing Action to perform", Toast
                            .LENGTH_SHORT)
                            .show();
                    sendAbort(QWConstants.NO_ACTION_PROVIDED_CODE,"No action has been provided.");
                    break;
            }
        } else {
            // Reached for a null number or one that fails the ten-digit pattern.
            sendAbort(QWConstants.INPUT_VALIDATION_FAILED,"Please pass 10 digit mobile number");
        }
    }

    /**
     * Overwrites each credential with "", so areCredStored returns false afterwards. QWNetworkMode
     * is left as it was. It then finishes with code 7002.
     */
    private void deleteSavedCreds() {
        mGlobals.partnerid().put("");
        mGlobals.mobile().put("");
        mGlobals.env().put("");
        mGlobals.userid().put("");
        mGlobals.passphrase().put("");
        mGlobals.signature().put("");
        sendAbort(7002,"Credentails deleted successfully");
    }

    /**
     * Unlike showPlaceListingUI, this sends a new bundle holding only qwParams, not the caller's
     * other extras. The child's result comes back through onActivityResult.
     */
    private void showQuikPay() {
        Intent intent =  new Intent(this,QuikIdNetActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("qwParams",qwParams);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2367);
    }

    /**
     * The whole string must be exactly ten digits with a non-zero first digit. "9123456789"
     * passes; "0123456789" fails, and so does "+919123456789", since matches tests the entire
     * string.
     */
    public boolean checkandverifyMobile(String mobile) {
        if (mobile != null) {
            if (!mobile.matches("[1-9][0-9]{9}"))
                return false;

        } else {
            return false;
        }

        return true;
    }

    /**
     * Stores each field, then encrypts the signature with the just-stored mobile as key input.
     * Encryption errors or a null signature (caught as NullPointerException) are logged and leave
     * the previous signature preference in place. In either case network mode is set and the
     * success result is sent.
     */
    private void saveCredsInPref(QWParams qwParams) {
        Log.d(TAG,"Storing in globals");

        mGlobals.partnerid().put(qwParams.getPartnerid());
        mGlobals.mobile().put(qwParams.getMobile());
        mGlobals.env().put(qwParams.getEnv());
        mGlobals.userid().put(qwParams.getUserid());
        mGlobals.passphrase().put(qwParams.getPassphrase());

        try {
            // The mobile is read back from preferences, the same source main and areCredStored use
            // as the decrypt key input.
            mGlobals.signature().put(UserHelper_.encrypt(qwParams.getSignature(), mGlobals.mobile().get()));
        } catch (InvalidKeyException e) {
            Log.d(TAG,"InvalidKeyException "+e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG,"UnsupportedEncodingException "+e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG,"NoSuchAlgorithmException "+e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.d(TAG,"NoSuchPaddingException "+e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.d(TAG,"InvalidAlgorithmParameterException "+e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.d(TAG,"IllegalBlockSizeException "+e.getMessage());
        } catch (BadPaddingException e) {
            Log.d(TAG,"BadPaddingException "+e.getMessage());
        }catch (NullPointerException e){
            Log.d(TAG,"empty signature  "+e);
        }

        mGlobals.QWNetworkMode().put(true);

        Log.d(TAG,"sccessing globals");
        Log.d(TAG,"partnerid"+mGlobals.partnerid().get());
        Log.d(TAG,"mobile"+mGlobals.mobile().get());
        Log.d(TAG,"env"+mGlobals.env().get());
        Log.d(TAG,"Net mode "+mGlobals.QWNetworkMode().get());

        sendAbort(QWConstants.SAVE_CREDENTIAL_NFC_PAYMENT_SUCCESS_CODE,"Credentails saved successfully");
    }

    /**
     * Forwards every caller extra, including action and qwParams, to the place-listing activity.
     */
    void showPlaceListingUI() {
        Intent intent = new Intent(this, PlaceListingNetworkActivity_.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent, QWConstants.SHOW_PLACES_CODE);
    }

    /**
     * Whatever the request code, the child's result code and data become this activity's result,
     * and it finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.setResult(resultCode, data);
        finish();
    }

    /**
     * The result code carries the status and "ResDesc" the message. The isFinishing check stops
     * finish from being called again once finishing has started.
     */
    private void sendAbort( int resultCode,String resDesc) {
        Intent intent = new Intent();
        intent.putExtra("ResDesc", resDesc);
        setResult(resultCode, intent);
        if (!isFinishing()) {
            Log.d(TAG, "finish");
            finish();
        }
    }

    /**
     * Pops only when more than one fragment is stacked. Otherwise the result is set to 0 with a
     * cancel message before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            Log.d(TAG, "popping backstack");
            fragmentManager.popBackStack();
        } else {
            sendAbort(0,"Request cancelled. Back button pressed");
            super.onBackPressed();
        }

    }
}
