/*
 * Each AlertExit call builds and shows a new alert from the stored context, which must be one that
 * can host dialogs, such as an activity.
 */
package com.velnoren.futurepark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The alert shown when a screen needs the network and there is none.
 */
public class MyAlertdialogNetwork {

	private Context context;

	public MyAlertdialogNetwork(Context context) {
		this.context = context;
	}

	public void AlertExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("No Internet Connection");
		ad.setMessage("Please check your internet connection and try again.");
		ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK only closes the dialog, and nothing else happens.
				dialog.dismiss();
			}
		});
		ad.show();
	}
}
