/*
 * Shows and hides one shared progress dialog, which can cancel the network request it waits on
 * when the dialog is cancelled.
 */
package com.draravia.yhup.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.draravia.yhup.R;
import com.draravia.yhup.widget.CustomProgressDialog;

import org.xutils.common.Callback;

public class DialogHelper {


	/**
	 * Only one dialog is tracked: showing another dismisses the one before, and hideProgressDialog
	 * dismisses the one most recently shown.
	 */
	private static CustomProgressDialog progressDialog;

	/**
	 * A message of 0 picks the default loading string. Cancelling the dialog cancels
	 * cancelableSubmit if one is given, and a null context shows nothing.
	 */
	public static void showProgressDialog(Context activity, int message, final Callback.Cancelable cancelableSubmit) {
			if (activity != null) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = CustomProgressDialog.createDialog(activity);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (cancelableSubmit != null) {
							cancelableSubmit.cancel();
						}
					}
				});
				if(message == 0){
					progressDialog.setMessage(R.string.loading);
				}
				else{
					progressDialog.setMessage(message);
				}
				progressDialog.show();
			}
	}

	/**
	 * The context is only null-checked. The reference is kept after dismissing, so a later show
	 * dismisses it again first.
	 */
	public static void hideProgressDialog(Context activity) {
		if (activity != null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

}
