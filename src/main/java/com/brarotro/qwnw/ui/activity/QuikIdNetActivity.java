/*
 * Screen that lets the user pay at an outlet, either by scanning a QR code with the rear camera or
 * by typing an ID and an amount. main reads the launch params and either builds the camera source
 * or asks for the camera permission, and onResume and onPause start and stop the preview. Each
 * decoded code reaches qrCodeDetected, then processQRpay, then requestBill, and the bill callbacks
 * open the payment-options or place-info screen. Those screens report back through
 * onActivityResult. Two flags shared by these methods allow only one bill request at a time, and
 * sendAbort ends the screen with a ResDesc message.
 */
package com.brarotro.qwnw.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.payment.BillResponse;
import com.brarotro.qwnw.QWSDKLibInit;
import com.brarotro.qwnw.R;
import com.brarotro.qwnw.callbacks.PaymentListener;
import com.brarotro.qwnw.callbacks.QRCodeDetector;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.helper.DeepLinkHelper;
import com.brarotro.qwnw.helper.PaymentHelper_;
import com.brarotro.qwnw.helper.qrcode.QRCcodeTrackerFactory;
import com.brarotro.qwnw.helper.qrcode.QRCodeGraphic;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.camera.CameraSource;
import com.brarotro.qwnw.ui.camera.CameraSourcePreview;
import com.brarotro.qwnw.ui.camera.GraphicOverlay;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

/**
 * The layout is named by resource name; QuikIdNetActivity_ sets it and binds the annotated fields
 * before main runs.
 */
@EActivity(resName = "activity_quik_idnet")

public class QuikIdNetActivity extends BaseActivity implements PaymentListener.RequestBillListener , QRCodeDetector {
    public static final String TAG = QuikIdNetActivity.class.getName();
    /**
     * Request code for the payment-options screen opened by showPaymentOptions.
     */
    private static final int QRCODE_PAYMENT_REQUEST_CODE = 1234;
    /**
     * Request code for the place-info screen; onActivityResult checks it to clear
     * isRequestBillCompleted.
     */
    private static final int PLACE_INFO_REQUEST_CODE = 3423;
    Bundle mBundle;
    /**
     * Comes from the launch intent under "qwParams" and is passed on to every screen opened here
     * and to each bill request; validateValues writes amount and outlet id into it.
     */
    QWParams mQwParams;
    @ViewById
    Toolbar toolbar_qwac;
    @ViewById(resName = "taptoscan_textview")
    TextView tapToScanTextBox;
    @ViewById
    EditText enterQuikId, enterQuikAmount;
    String quikid;
    int quikamount;
    private CameraSourcePreview mPreview;
    private GraphicOverlay<QRCodeGraphic> mGraphicOverlay;
    private CameraSource mCameraSource;
    /**
     * Both defaults go to createCameraSource, from main and from a granted permission result:
     * continuous focus on, torch off.
     */
    boolean autoFocus = true;
    boolean useFlash = false;
    /**
     * Request code passed to the Play Services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * True from the moment requestBill hands off a request until a callback or activity result
     * clears it; qrCodeDetected ignores codes while it is set, so repeated detections do not start
     * a second request.
     */
    boolean isPaymentBeingProcessed = false;
    /**
     * Set once any bill response arrives, and requestBill does nothing while it is true. The
     * result of the screen that response opens clears it again, in onActivityResult.
     */
    boolean isRequestBillCompleted = false;

    /**
     * Runs once the views are bound, inside onCreate, so it comes before onResume. The launch
     * intent must carry extras holding a "qwParams" parcelable, because mBundle is used without a
     * null check.
     */
    @AfterViews
    void main() {
        Log.d(TAG, "afterviews ");
        mBundle = getIntent().getExtras();
        mQwParams = mBundle.getParcelable("qwParams");
        setSupportActionBar(toolbar_qwac);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Did you spot QUIK ID");

        mPreview = (CameraSourcePreview) findViewById(R.id.preview_qwuilib_net);
        mGraphicOverlay = (GraphicOverlay<QRCodeGraphic>) findViewById(R.id.graphicOverlay_net);
        // With the permission already granted, the source is built here and started by onResume.
        // Otherwise onRequestPermissionsResult builds it once the user grants.
        int rc = ActivityCompat.checkSelfPermission(QuikIdNetActivity.this, android.Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, useFlash);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * The amount must parse to a positive int before the ID is checked. An empty amount or "0"
     * gives "Enter valid amount". Text such as "12a", " " or a value beyond int range throws
     * NumberFormatException and gives "Enter Valid Data". For example, amount "250" with ID "A1"
     * stores "250" and "A1" in mQwParams and hands them to initForNetwork. The bill-request flags
     * are not used on this path.
     */
    @Click(resName = "quikIdButton")
    public void validateValues() {
        try {
            if (!enterQuikAmount.getText().toString().equals("") && Integer.parseInt(enterQuikAmount.getText().toString()) > 0) {
                quikamount = Integer.parseInt(enterQuikAmount.getText().toString());
                if (!enterQuikId.getText().toString().equals("")) {
                    quikid = enterQuikId.getText().toString();
                    mQwParams.setAmount(String.valueOf(quikamount));
                    mQwParams.setOutletid(quikid);
                    QWSDKLibInit.initForNetwork(this, mQwParams, "quikid_manual_payment_qwnetwork", null);
                } else {
                    showToast("Enter valid quikid");
                }
            } else {
                showToast("Enter valid amount");
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "" + e.getMessage());
            showToast("Enter Valid Data");
        }
    }

    /**
     * The subclass posts this to the main looper, so the bill callbacks can call it from any
     * thread. The application context keeps the toast from depending on this activity.
     */
    @UiThread
    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only swaps visibility. The camera itself is started in onResume, whether or not the preview
     * is visible.
     */
    @Click(resName = "taptoscan_textview")
    void showCamera() {
        Log.d(TAG, "showCamera called");
        tapToScanTextBox.setVisibility(View.GONE);
        mPreview.setVisibility(View.VISIBLE);
    }

    /**
     * Each detected code gets a tracker from QRCcodeTrackerFactory, which holds this activity as
     * its QRCodeDetector and the overlay for drawing. The MultiProcessor routes detections to
     * those trackers. The source asks for the rear camera at 640x480 and 15 fps.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(context)
                        .build();
        QRCcodeTrackerFactory barcodeFactory = new QRCcodeTrackerFactory(this, mGraphicOverlay);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // The detector can still be non-operational, for example while its dependencies are being
        // fetched. The camera source is built anyway; only a warning is logged.
        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky ACTION_DEVICE_STORAGE_LOW
            // broadcast, or null when there is none. A non-null result therefore means storage is
            // low right now.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(TAG, getString(R.string.low_storage_error));
            }
        }

        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(640, 480)
                .setRequestedFps(15.0f);

        // focus modes are only available from API level 14
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A null focus mode is passed when autoFocus is false, and a null flash mode when
            // useFlash is false.
            builder = builder.setFocusMode(
                    autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        }

        mCameraSource = builder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Handles the requesting of the camera permission.
     */
    private void requestCameraPermission() {
        // The answer arrives in onRequestPermissionsResult under RC_HANDLE_CAMERA_PERM.
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Paired with onPause, so the preview restarts on every return to this screen, including
     * returns from the screens opened for bills and results.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
    }


    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the camera request is handled here; any other code goes to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty results array means the request was interrupted and is handled like a denial.
        // On a grant the preview is shown and the source is built, and startCameraSource starts it
        // from onResume.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            tapToScanTextBox.setVisibility(View.GONE);
            mPreview.setVisibility(View.VISIBLE);
            createCameraSource(autoFocus, useFlash);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // Tapping OK on the denial dialog calls qrCodeDetected(null), which sets result code 13
        // with ResDesc "failed" and finishes the screen.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                qrCodeDetected(null);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * A missing Play Services only shows the error dialog; the code still goes on to start the
     * camera. When mCameraSource is null, for example before permission is granted, nothing
     * starts. On any start failure the source is released and set to null, so later resumes skip
     * it until createCameraSource runs again.
     */
    private void startCameraSource() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (SecurityException se) {
                Log.e(TAG, "Unable to start camera source. Permission not granted", se);
                mCameraSource.release();
                mCameraSource = null;
            } catch (Exception ie) {
                Log.e(TAG, "Unable to start camera source.", ie);
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Called for each detection, and with null from the permission-denial dialog.
     */
    @Override
    public void qrCodeDetected(Barcode barcode) {
        if (barcode != null) {
            Log.d(TAG, "bar code is" + barcode.rawValue);
            if (!isPaymentBeingProcessed) {
                processQRpay(barcode);
            }
        } else {
            Log.e(TAG, "qrcode data is null");
            Intent intent = new Intent();
            intent.putExtra("ResDesc", "failed");
            setResult(13, intent);
            finish();
        }
    }

    /**
     * A raw value starting with "http", which includes "https", is parsed by DeepLinkHelper for
     * its terminal key. Any other value is used whole, so a code reading "T123" requests the bill
     * for terminal key "T123".
     */
    void processQRpay(Barcode barcode) {
        DeepLinkHelper deepLinkHelper;
        String terminalkey = null;
        if (barcode != null & barcode.rawValue != null) {
            if (barcode.rawValue.startsWith("http")) {
                deepLinkHelper = new DeepLinkHelper(barcode.rawValue);
                terminalkey = deepLinkHelper.getTerminalKey();
            } else {
                terminalkey = barcode.rawValue;
            }
            requestBill(terminalkey);
        } else {
            Log.e(TAG, "Invalid qrcode");
        }
    }

    /**
     * Sends nothing unless both flags are clear. The activity is passed as both context and
     * listener, so the outcome comes back through the three bill callbacks below.
     */
    void requestBill(String terminalkey) {
        if (!isPaymentBeingProcessed && !isRequestBillCompleted) {
            Bundle extras = new Bundle();
            extras.putString("terminalkey", terminalkey);
            extras.putParcelable("qwParams", mQwParams);
            PaymentHelper_.getInstance_(this).requestBill(this, extras, this);
            isPaymentBeingProcessed = true;
        }
    }

    /**
     * Sets isRequestBillCompleted, so scanning stays blocked until an activity result clears it.
     * When the response carries a place, the place-info screen opens for that result.
     */
    @UiThread
    @Override
    public void onSuccessNoBillFound(BillResponse response) {
        Log.d(TAG, "No bill found");
        Toast.makeText(QuikIdNetActivity.this, "No bill found", Toast.LENGTH_LONG).show();
        if (response.getPlace() != null) {
            Intent intent = new Intent(QuikIdNetActivity.this, PlaceInfoNetActivity_.class);
            PlaceBean placeBean = response.getPlace();
            Bundle extras = new Bundle();
            extras.putParcelable("qwParams", mQwParams);
            // PlaceBean is wrapped with Parceler because it is put into the bundle as a
            // Parcelable.
            extras.putParcelable("placebean", Parcels.wrap(placeBean));
            intent.putExtras(extras);
            startActivityForResult(intent, PLACE_INFO_REQUEST_CODE);
        } else {
            Toast.makeText(QuikIdNetActivity.this, "No bill found", Toast.LENGTH_LONG).show();

        }
        isPaymentBeingProcessed = false;
        isRequestBillCompleted = true;
    }

    /**
     * The flag order here does not matter, because the options screen only answers later, through
     * onActivityResult.
     */
    @UiThread
    @Override
    public void onSuccessBillFound(BillResponse billResponse) {
        showPaymentOptions(billResponse);
        isPaymentBeingProcessed = false;
        isRequestBillCompleted = true;
    }

    /**
     * The balance message is matched case-insensitively. It shows an indefinite snackbar and
     * leaves isPaymentBeingProcessed set until the user taps Ok, so scanning stays paused. Any
     * other error clears the flag at once, so the next detected code retries.
     * isRequestBillCompleted is left unchanged.
     */
    @UiThread
    @Override
    public void onFailureRequestBill(String errorMsg) {
        Log.e(TAG, errorMsg + "");
        if ("Insufficient wallet balance to complete this payment.".equalsIgnoreCase(errorMsg)) {
            showSnackBar(errorMsg);
        } else {
            showToast(errorMsg);
            isPaymentBeingProcessed = false;
        }
    }

    void showSnackBar(String errorMsg) {
        // Anchored to the tap-to-scan view, which stays in the layout even while it is hidden.
        Snackbar.make(tapToScanTextBox, errorMsg, Snackbar.LENGTH_INDEFINITE)
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaymentBeingProcessed = false;
                    }
                })
                .show();
    }

    /**
     * Copies the bill into extras for the options screen, such as the payment id, the original
     * amount under "rba" and the amount to pay under "tpa". billResponse.getPayment() must be
     * non-null. The screen's answer returns under QRCODE_PAYMENT_REQUEST_CODE.
     */
    void showPaymentOptions(BillResponse billResponse) {
        Intent qwIntent = new Intent(QuikIdNetActivity.this, HowToPayActivity_.class);
        Bundle extras = new Bundle();
        extras.putParcelable("qwParams", mQwParams);
        extras.putString("action", "quikpayment");
        extras.putBoolean("show_netbanking", true);
        extras.putString("paymentid", billResponse.getPayment().getId());
        extras.putSerializable("FindMOdeOFPaymentResponse", billResponse.getHowtopay());
        extras.putString("fullfilled", billResponse.getFulfilled());
        extras.putString("rba", billResponse.getPayment().getOriginalamount());
        extras.putString("tpa", billResponse.getTopay());
        extras.putString("payee", billResponse.getPayee());
        extras.putBoolean("source_netwoek", true);
        qwIntent.putExtras(extras);
        startActivityForResult(qwIntent, QRCODE_PAYMENT_REQUEST_CODE);
    }

    /**
     * Result codes 8003 and 8002 are checked before requestCode, so they open the result screen
     * whichever request returned them. 8003 marks the payment as successful and 8002 as failed,
     * and both expect data to be present. Every path ends by clearing isPaymentBeingProcessed and
     * isRequestBillCompleted, so the scanner takes a new code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult called with " + requestCode);
        if (resultCode == QWConstants.PAYMENT_SUCCESS_CODE) {
            String paymentId = data.getStringExtra("paymentid");
            String msg = data.getStringExtra("ResDesc");
            String retailername = data.getStringExtra("retailername_for_payment");
            Log.d(TAG, "paymentid: " + paymentId + " msg :" + msg);

            Intent intent = new Intent(QuikIdNetActivity.this, PaymentResultNetActivity_.class);
            Bundle extras = new Bundle();
            extras.putString("message_from_howtopay", msg);
            extras.putString("payment_id_from_howtopay", paymentId);
            extras.putBoolean("payment_status_from_howtopay", true);
            if (retailername != null) {
                extras.putString("retailername_from_howtopay", retailername);
            }
            intent.putExtras(extras);
            startActivityForResult(intent, 1446);
        } else if (resultCode == QWConstants.PAYMENT_FAILED_CODE) {
            String paymentId = data.getStringExtra("paymentid");
            String msg = data.getStringExtra("ResDesc");
            Log.d(TAG, "paymentid: " + paymentId + " msg :" + msg);

            Intent intent = new Intent(QuikIdNetActivity.this, PaymentResultNetActivity_.class);
            Bundle extras = new Bundle();
            extras.putString("message_from_howtopay", msg);
            extras.putString("payment_id_from_howtopay", paymentId);
            extras.putBoolean("payment_status_from_howtopay", false);
            intent.putExtras(extras);
            startActivityForResult(intent, 1446);
        } else if (requestCode == PLACE_INFO_REQUEST_CODE) {
            isRequestBillCompleted = false;
        } else if (data != null) {
            String resDesc = data.getStringExtra("ResDesc");
            if ("HOME button pressed".equalsIgnoreCase(resDesc)) {
                onHomeClicked();
            }
        } else {
            // A result with no data is passed up unchanged, and this screen finishes. For example,
            // a payment-result screen returning code 0 with no intent ends this screen with code
            // 0.
            setResult(resultCode, data);
            finish();
        }
        isPaymentBeingProcessed = false;
        isRequestBillCompleted = false;
    }


    /**
     * Checks isFinishing so it can run before super.onBackPressed without calling finish twice.
     * The caller receives ResDesc under the given result code.
     */
    private void sendAbort(int resultCode, String msg) {
        Intent intent = new Intent();
        intent.putExtra("ResDesc", msg);
        setResult(resultCode, intent);
        if (!isFinishing()) {
            Log.d(TAG, "finish");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        Log.d(TAG, "item.getItemId() " + item.getItemId());
        // The toolbar's up arrow acts as back; the menu's home item aborts with "HOME button
        // pressed".
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_home_button) {
            Log.d(TAG, "TIME TO BOUNCE HOME CLICKED");
            onHomeClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onHomeClicked() {
        sendAbort(0, "HOME button pressed");
    }

    /**
     * With more than one fragment back-stack entry, back only pops one entry. Otherwise the screen
     * ends with result code 0 and a cancellation message.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            Log.d(TAG, "popping backstack");
            fragmentManager.popBackStack();
        } else {
            sendAbort(0, "Request cancelled. Back button pressed");
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
