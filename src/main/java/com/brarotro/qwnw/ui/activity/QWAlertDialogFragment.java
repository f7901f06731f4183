/*
 * Builds an AlertDialog from the fragment arguments and reports the user's choice through an
 * optional QWDialogListener: the positive button calls OnYes, the negative button OnNo, and
 * cancelling the dialog OnCancel.
 */
package com.brarotro.qwnw.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

/**
 * Message dialog shown with show(FragmentManager, tag). Arguments: "message", "otp" (added under
 * the message when given), "positiveButton" and "negativeButton" (labels; without labels one OK
 * button is shown). The listener may be set after show(): it is read when a button is pressed.
 */
public class QWAlertDialogFragment extends DialogFragment {

    public static final String TAG = QWAlertDialogFragment.class.getName();

    public interface QWDialogListener {
        void OnYes();

        void OnNo();

        void OnCancel();
    }

    /**
     * Kept only in this field, not in the arguments, so a dialog the system recreates has no
     * listener until one is set again, and its buttons then only log.
     */
    QWDialogListener mListener;

    /**
     * The system recreates fragments through the no-argument constructor, so all setup comes from
     * the arguments.
     */
    public QWAlertDialogFragment() {
    }

    public void setDialogListener(QWDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = null;
        String otp = null;
        String positive = null;
        String negative = null;
        if (args != null) {
            message = args.getString("message");
            otp = args.getString("otp");
            positive = args.getString("positiveButton");
            negative = args.getString("negativeButton");
        }

        // A missing message gives empty text: no message with otp "1234" shows a line break
        // followed by "OTP: 1234".
        String text = message != null ? message : "";
        if (otp != null && !otp.trim().isEmpty()) {
            text = text + "\nOTP: " + otp;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text);
        builder.setPositiveButton(positive != null ? positive : "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "OnYes");
                if (mListener != null) {
                    mListener.OnYes();
                }
            }
        });
        // Without a negative label the dialog has a single button.
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "OnNo");
                    if (mListener != null) {
                        mListener.OnNo();
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "OnCancel");
        if (mListener != null) {
            mListener.OnCancel();
        }
    }
}
