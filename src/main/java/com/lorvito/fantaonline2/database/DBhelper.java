package com.lorvito.fantaonline2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

/**
 *
 * Classe Helper recupera le informazioni all'interno del database
 */
public class DBhelper extends SQLiteOpenHelper {

	public static final String DBNAME="FANTAONLINE";
	/**
	 * Raising this value runs onUpgrade, which leaves the schema unchanged.
	 */
	private static final int DATABASE_VERSION = 1;


	public DBhelper(Context context) {
			super(context, DBNAME, null, DATABASE_VERSION);			
	}


	/**
	 * Metodo richiamato nel caso in cui il database viene aperto la prima volta e quindi deve essere passato dalla fase di costruzione
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_IMG_SQUADRE; 
		// IF NOT EXISTS means a second run on an existing table does nothing, with no error.
		CREATE_TABLE_IMG_SQUADRE = "CREATE TABLE IF NOT EXISTS " + DatabaseStrings.TB_IMG_SQUADRE + " ( "
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DatabaseStrings.SQUADRA + " TEXT," + DatabaseStrings.IMMAGINE + " TEXT)";		
		db.execSQL(CREATE_TABLE_IMG_SQUADRE);
		Log.i("QUERY TB IMG SQUADRE", CREATE_TABLE_IMG_SQUADRE);
		

		
	}

	/** metodo di upgrade del db versione e alle istruzioni */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// inserire eventuali modifiche alle tabelle		
	}

}
