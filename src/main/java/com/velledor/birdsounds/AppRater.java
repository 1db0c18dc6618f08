/*
 * Meant to run once per launch: app_launched reads and bumps a counter in the "apprater"
 * preferences, returns early while below the threshold or once the stop flag is set, and otherwise
 * shows a dialog whose three buttons share one listener.
 */
package com.velledor.birdsounds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, from the third one on, asks for a rating until the user rates
 * the app or says no thanks.
 */
public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 3;

	public static void app_launched(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Checked before counting, so the counter stops growing once the user has rated or
		// declined.
		if (prefs.getBoolean("dontshowagain", false))
			return;
		final SharedPreferences.Editor editor = prefs.edit();
		int launchCount = prefs.getInt("launch_count", 0) + 1;
		// commit writes at once, so the count is stored before the dialog shows; e.g. on the third
		// launch 2 becomes 3, which passes the check below.
		editor.putInt("launch_count", launchCount).commit();
		if (launchCount < LAUNCHES_UNTIL_PROMPT)
			return;

		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE)
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				// Rate and No thanks both set the stop flag; Later leaves it unset, so the next
				// launch prompts again.
				if (which != DialogInterface.BUTTON_NEUTRAL)
					editor.putBoolean("dontshowagain", true).commit();
				dialog.dismiss();
			}
		};
		new AlertDialog.Builder(context).setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate, onClick)
				.setNeutralButton(R.string.later, onClick)
				.setNegativeButton(R.string.no_thanks, onClick).show();
	}
}
