package com.lorvito.fantaonline2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Classe che si occupa di recuperare, inserire e cancellare le informazioni nel database locale
 */
public class DbManager {

	private DBhelper dbhelper;

	/**
	 * Costruttore della classe
	 * @param ctx Contesto in cui viene composta l'applicazione
	 */
	public DbManager(Context ctx) {
		dbhelper = new DBhelper(ctx);
	}

	/**
	 * Metodo che salva l'immagine di una squadra
	 * 
	 * @param squadra nome della squadra
	 * @param img immagine della squadra
	 */
	public void saveImgSquadra(String squadra, String img) {
		// No uniqueness on the team column, so saving a team twice adds a second row.
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		// mappa il valore nella colonna
		ContentValues cv = new ContentValues();
		cv.put(DatabaseStrings.SQUADRA, squadra);
		cv.put(DatabaseStrings.IMMAGINE, img);
		try {
			// insert reports failure through its return value, which is ignored here, so the
			// success message may be logged anyway.
			db.insert(DatabaseStrings.TB_IMG_SQUADRE, null, cv);
			Log.d("DB MESSAGE", "Squadra e immagine salvata con successo");
		} catch (SQLiteException e) {
			Log.d("DB MESSAGE", "Errore durante il salvataggio della immagine squadra");
		}

	}

	/**
	 * Elimina tutte le squadre dal db
	 */
	public void eliminaTutteSquadre(){
		// A null where-clause deletes every row.
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		db.delete(DatabaseStrings.TB_IMG_SQUADRE, null, null);
	}
	
	

	/**
	 * Recupera le immagini di tutte le squadre
	 */
	public JSONObject getAllImgSquadre() {
		// Keyed by team name: with duplicate rows the one read last wins. Returns an empty object
		// when the table is empty.
		JSONObject allImage = new JSONObject();
		
		String query = "SELECT * FROM " + DatabaseStrings.TB_IMG_SQUADRE;
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		

		// Query
		Cursor crs = db.rawQuery(query, null);

		
		if (crs != null && crs.getCount() > 0) {
			crs.moveToFirst();
			while (!crs.isAfterLast()) {

				String squadra = crs.getString(crs.getColumnIndex(DatabaseStrings.SQUADRA));
				String immagine = crs.getString(crs.getColumnIndex(DatabaseStrings.IMMAGINE));
				try {
					allImage.put(squadra, immagine);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				crs.moveToNext();
			}
		}
		if (crs != null)
			crs.close();

		return allImage;
	}
	
}
