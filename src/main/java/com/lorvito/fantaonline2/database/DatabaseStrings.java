package com.lorvito.fantaonline2.database;

/**
 *
 * Classe contenente i nomi di tabelle, procedure e campi utilizzati nel database
 */
public class DatabaseStrings {

	/** Tabella delle imagini delle squadre */
	public static final String TB_IMG_SQUADRE = "ImgSquadre";

	/** attributi relative colonne */
	public static final String IMMAGINE = "immagine";
	public static final String SQUADRA = "squadra";

	
}
