package com.lorvito.fantaonline2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Patterns;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Funzioni comuni: dialog con callback, preferenze, risposta del servizio passata ai fragment.
 */
public class Utility {

	/**
	 * This is the Bundle key shared by setFragmentRipostaBundle and getFragmentRipostaBundle.
	 */
	private static final String RISPOSTA = "risposta";

	/**
	 * Mostra un alert; OK e (se cancelText non è null) Annulla chiamano per riflessione il metodo
	 * pubblico senza argomenti indicato su target. Un nome null non chiama nulla.
	 */
	public static void dialogOption(Context context, String title, String message, String okText, String cancelText,
			final Object target, final String okMethod, final String cancelMethod) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Back and outside taps don't dismiss it, so only a button closes it. With cancelText
		// null, OK is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				invoca(target, okMethod);
			}
		});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					invoca(target, cancelMethod);
				}
			});
		}
		builder.show();
	}

	/**
	 * getMethod finds only public methods, inherited ones included, and only ones with no
	 * parameters. Any failure is printed and swallowed, including a lookup miss or an exception
	 * thrown by the method.
	 */
	private static void invoca(Object target, String nomeMetodo) {
		if (target == null || nomeMetodo == null)
			return;
		try {
			Method metodo = target.getClass().getMethod(nomeMetodo);
			metodo.invoke(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		// Going through the application context gives every caller the same default preferences
		// file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getPreferencesItem(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void savePreferencesItem(Context context, String key, String value) {
		// commit writes synchronously on the calling thread.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static Boolean getPreferencesItemBool(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void savePreferencesItemBool(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean isEmailValid(String email) {
		// A null address returns false instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Passa al fragment i suoi argomenti con la risposta del servizio presente ora in VG.
	 */
	public static void setFragmentRipostaBundle(Fragment fragment, Bundle bundle) {
		// A caller's bundle is modified in place and becomes the fragment's arguments.
		if (bundle == null)
			bundle = new Bundle();
		// The current response is stored as text, so later changes to VG don't reach the fragment.
		bundle.putString(RISPOSTA, VG.getInstance().rispostaJson.toString());
		fragment.setArguments(bundle);
	}

	/**
	 * Restituisce la risposta del servizio passata al fragment con setFragmentRipostaBundle.
	 */
	public static JSONObject getFragmentRipostaBundle(Fragment fragment) {
		try {
			return new JSONObject(fragment.getArguments().getString(RISPOSTA));
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON yields an empty object instead of an exception.
			return new JSONObject();
		}
	}
}
