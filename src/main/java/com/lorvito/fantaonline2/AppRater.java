/*
 * Counts app launches in the "apprater" preferences and shows a rating dialog once there have been
 * at least seven launches and three days have passed since the first recorded one. Tapping Valuta
 * or No, grazie sets dontshowagain, which makes app_launched return at once from then on; Più
 * tardi sets nothing, so the dialog comes back on the next launch. app_launched hands its
 * uncommitted editor to showRateDialog, so the buttons write into the same edit and commit it
 * again.
 */
package com.lorvito.fantaonline2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Invita a valutare l'app dopo un certo numero di avvii e di giorni dal primo avvio.
 */
public class AppRater {

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch has been stored yet, so this launch's time becomes the start
		// of the three-day wait.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Three days is 3*24*60*60*1000 = 259,200,000 ms, and 24L keeps the product a long. On the
		// seventh launch two days in, the count passes but the time does not, so the dialog waits
		// for the first launch after day three.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(mContext, editor);
		}
		// Saves the new count and first-launch time whether or not the dialog was shown.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Valuta " + mContext.getString(R.string.app_name));
		builder.setMessage("Se ti piace " + mContext.getString(R.string.app_name)
				+ ", dedica un momento a valutarla. Grazie per il supporto!");
		builder.setPositiveButton("Valuta", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("dontshowagain", true).commit();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + mContext.getPackageName())));
			}
		});
		builder.setNeutralButton("Più tardi", null);
		builder.setNegativeButton("No, grazie", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("dontshowagain", true).commit();
			}
		});
		builder.show();
	}
}
