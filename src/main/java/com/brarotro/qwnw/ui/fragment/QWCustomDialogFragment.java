/*
 * Shows an alert dialog with a title, a set button and a cancel button, whose middle content comes
 * from a listener. The caller must call setDialogListener before the dialog is built.
 * onCreateDialog calls the listener's setChild to fill the container, and each button dismisses
 * the dialog and then calls onSet or onCancel.
 */
package com.brarotro.qwnw.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotro.qwnw.R;

public class QWCustomDialogFragment extends DialogFragment {

	public static String TAG = "QWCustomDialogFragment";

	String title;
	String message;
	QWCustomDialogListener dialogListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and message are read from the arguments in onCreate; without arguments, both
		// stay null.
		if (getArguments() != null) {
			String titleKey = getArguments().get("title") != null ? "title"
					: "";
			title = getArguments().getString(titleKey);
			String messageKey = getArguments().get("message") != null ? "message"
					: "";
			message = getArguments().getString(messageKey);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View qwDialogView = inflater.inflate(
				R.layout.fragment_qwcustomdialog, null);
		RelativeLayout containerLayout = (RelativeLayout) qwDialogView
				.findViewById(R.id.containerLayout);
		builder.setView(qwDialogView);

		TextView titleTxtVw = (TextView) qwDialogView
				.findViewById(R.id.custDialogTitleTxtVw);

		// A null title hides the title view as INVISIBLE, which keeps its space.
		if (title != null) {
			titleTxtVw.setText(title);
		} else {
			titleTxtVw.setVisibility(View.INVISIBLE);
		}
		Button setBtn = (Button) qwDialogView.findViewById(R.id.setBtn);
		Button cancelBtn = (Button) qwDialogView.findViewById(R.id.cancelBtn);
		// The listener gets the inflater and the empty container so it can add the dialog's own
		// content; a listener that was never set makes this throw.
		dialogListener.setChild(inflater, containerLayout);

		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				QWCustomDialogFragment.this.dismiss();
				dialogListener.onSet();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				QWCustomDialogFragment.this.dismiss();
				dialogListener.onCancel();
			}
		});

		return builder.create();

	}

	public QWCustomDialogListener getDialogListener() {
		return dialogListener;
	}

	public void setDialogListener(QWCustomDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialogListener.onCancel();
	}

	public interface QWCustomDialogListener {
		public void onSet();

		public void onCancel();

		public void setChild(LayoutInflater inflater, RelativeLayout containerLayout);
	}

}
