/*
 * Shows one team's lineup from a JSON object as a page: starters and reserves as table rows,
 * optional icon rows under players and, for a computed match, rows of bonuses, penalties and the
 * total. The data constructor parses the JSON and the extra flags into fields and also copies them
 * into the arguments. When the page is created with the no-argument constructor, onCreate rebuilds
 * the same fields from those arguments. onCreateView reads only the fields and sets padding first,
 * because both row helpers read it.
 */
package com.lorvito.fantaonline2.formazioni;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaginaFormazione extends Fragment {

	/**
	 * Result of VG.getPixel for 3, set at the start of onCreateView; addCalc and addInfoFinale use
	 * it for cell padding and margins.
	 */
	private int padding;
	/**
	 * logCalcolo stays null unless CALCOLATA is "1", and every read of it sits behind that same
	 * check.
	 */
	private JSONObject myFormazione, logCalcolo = null, logFormazione;
	/**
	 * Both arrays are null when their key is missing or is not an array, and each loop over them
	 * checks for null first.
	 */
	private JSONArray formazioneArray, penalita;
	private Bundle extra;
	/**
	 * Only used for type B competitions with an empty TIPO_FASE_GIRONI: 0 shows "Girone A" and any
	 * other value shows "Girone B".
	 */
	private int giro;
	private String avversario;
	/**
	 * gol is the score text shown in the header; quando is only tested for containing "D", which
	 * makes the team name bold.
	 */
	private String gol, quando;

	/**
	 * Used by the system to recreate the page; onCreate then reads its data from the arguments.
	 */
	public PaginaFormazione() {
	}

	/**
	 * extra must hold CALCOLATA and TIPO_COMPETIZIONE, since Bundle.get returns null for a missing
	 * key and calling equals on that throws. A missing LOG_FORMAZIONE, or for a computed lineup a
	 * missing LOG_CALCOLO or score key, throws JSONException.
	 */
	public PaginaFormazione (JSONObject formazione, Bundle mextra,
			String pavversario, String p_quando, int pgiro)
					throws JSONException {

		giro = pgiro;
		avversario = pavversario;
		extra = mextra;
		myFormazione = formazione;
		quando = p_quando;

		logFormazione = myFormazione.getJSONObject("LOG_FORMAZIONE");

		if (extra.get("CALCOLATA").equals("1")) {

			logCalcolo = myFormazione.getJSONObject("LOG_CALCOLO");

			// PENALITA is optional; without it penalita is null and no penalty rows are drawn.
			try{
				penalita = myFormazione.getJSONArray("PENALITA");
			}
			catch(JSONException je){
				penalita = null;
			}

			// The score source depends on the competition type: GOL of the lineup for A or B,
			// PUNTEGGIO of the calculation log for D, and PUNTI_FORMULA_UNO for any other type.
			if (extra.get("TIPO_COMPETIZIONE").equals("A") ||
					extra.get("TIPO_COMPETIZIONE").equals("B"))

				gol = myFormazione.getString("GOL");

			else if (extra.get("TIPO_COMPETIZIONE").equals("D"))
				gol = logCalcolo.getString("PUNTEGGIO");

			else
				gol = logCalcolo.getString("PUNTI_FORMULA_UNO");
		}		

		// FORMAZIONE is optional too; without it both player tables stay empty.
		try{
			formazioneArray = myFormazione.getJSONArray("FORMAZIONE");
		}
		catch (JSONException je){
			formazioneArray = null;
		}		

		// The data is kept in the arguments too, so that a page recreated by the system has it.
		Bundle argomenti = new Bundle();
		// A Bundle cannot hold a JSONObject, so it is stored as JSON text and parsed back in
		// onCreate.
		argomenti.putString("FORMAZIONE", formazione.toString());
		argomenti.putBundle("EXTRA", mextra);
		argomenti.putString("AVVERSARIO", pavversario);
		argomenti.putString("QUANDO", p_quando);
		argomenti.putInt("GIRO", pgiro);
		setArguments(argomenti);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the data constructor extra is already set. Only a page made with the no-argument
		// constructor arrives here with extra null and rebuilds its fields.
		if (extra == null) {
			try {
				Bundle a = getArguments();
				// The data constructor is reused on a temporary instance to do the parsing, and
				// each of its fields is then copied into this one. A parse failure is only
				// printed.
				PaginaFormazione p = new PaginaFormazione(new JSONObject(a.getString("FORMAZIONE")),
						a.getBundle("EXTRA"), a.getString("AVVERSARIO"), a.getString("QUANDO"), a.getInt("GIRO"));
				giro = p.giro; avversario = p.avversario; extra = p.extra; myFormazione = p.myFormazione;
				quando = p.quando; logFormazione = p.logFormazione; logCalcolo = p.logCalcolo;
				penalita = p.penalita; gol = p.gol; formazioneArray = p.formazioneArray;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run before any row is built, because the helpers read padding.
		padding = VG.getPixel(getActivity().getApplicationContext(), 3);

		// Creo la View che verrà inserita all'interno del fragment
		View view = inflater.inflate(R.layout.pagina_formazione, container,
				false);

		TextView nomeSquadra = (TextView) view.findViewById(R.id.nomeSquadra);

		TextView punteggio = (TextView) view.findViewById(R.id.punteggio);
		punteggio.setTextColor(Color.WHITE);
		if (extra.get("CALCOLATA").equals("1"))
			punteggio.setText(gol);

		else
			punteggio.setText("");

		// The group label is shown only for type B with an empty TIPO_FASE_GIRONI; otherwise the
		// label and its separator line are both hidden.
		if (extra.get("TIPO_COMPETIZIONE").equals("B") &&
				extra.get("TIPO_FASE_GIRONI").equals(""))
		{
			TextView girone = (TextView) view.findViewById(R.id.gironeFormazione);

			if(giro == 0)
				girone.setText("Girone" + " " + "A");
			else
				girone.setText("Girone" + " " + "B");
		}

		else
		{
			TextView girone = (TextView) view.findViewById(R.id.gironeFormazione);
			girone.setVisibility(View.GONE);
			TextView girone1 = (TextView) view.findViewById(R.id.gironeFormazioneLinea);
			girone1.setVisibility(View.GONE);
		}

		TextView dataInvio = (TextView) view.findViewById(R.id.dataInvio);
		String dataInvioStr = "";
		try {
			// A JSON null DATA gives an empty date; any other value is formatted by
			// VG.convertStringToDate.
			if (logFormazione.isNull("DATA"))
				dataInvioStr = "";
			else
				dataInvioStr = VG.convertStringToDate(logFormazione
						.getString("DATA"));

			TableLayout titolari = (TableLayout) view
					.findViewById(R.id.TITOLARI);

			TableLayout riserve = (TableLayout) view.findViewById(R.id.RISERVE);
			if (formazioneArray != null) {
				for (int t = 0; t < formazioneArray.length(); t++) {
					JSONObject calciatore = formazioneArray.getJSONObject(t);
					int ordine = calciatore.getInt("ORDINE");
					// VOTO_STM is required. If it is missing, getJSONArray throws, the remaining
					// players are skipped and the catch below hides the final headers.
					JSONArray iconeStampa = calciatore.getJSONArray("VOTO_STM");
					// ORDINE 11 or lower goes to the starters and anything higher goes to the
					// reserves; for example, ORDINE 12 is a reserve. A second icon row follows a
					// player only when VOTO_STM has entries.
					if (ordine <= 11) {

						addCalc(titolari, calciatore, null);

						if (iconeStampa.length() > 0)
							addCalc(titolari, null, iconeStampa);
					} else {
						addCalc(riserve, calciatore, null);

						if (iconeStampa.length() > 0)
							addCalc(riserve, null, iconeStampa);
					}

				}
			} 
			if (extra.get("CALCOLATA").equals("1")) {

				TableLayout finali = (TableLayout) view
						.findViewById(R.id.INFOFINALI);

				// Each modifier and the clean-sheet bonus get a row only when they are positive.
				// For example, MOD_D 1.5 adds "Modificatore Difesa" with "1,5", while 0 adds
				// nothing.
				double mod_p = logCalcolo.getDouble("MOD_P"), mod_d = logCalcolo
						.getDouble("MOD_D"), mod_c = logCalcolo.getDouble("MOD_C"), mod_a = logCalcolo
						.getDouble("MOD_A"), imba = logCalcolo
						.getDouble("PORTIERE_IMBATTUTO");

				if (mod_p > 0)
					addInfoFinale(finali, "Modificatore Portiere",
							String.valueOf(mod_p), false);

				if (mod_d > 0)
					addInfoFinale(finali, "Modificatore Difesa",
							String.valueOf(mod_d), false);

				if (mod_c > 0)
					addInfoFinale(finali, "Modificatore Centrocampo",
							String.valueOf(mod_c), false);

				if (mod_a > 0)
					addInfoFinale(finali, "Modificatore Attacco",
							String.valueOf(mod_a), false);

				if (imba > 0)
					addInfoFinale(finali, "Portiere Imbattuto",
							String.valueOf(imba), false);

				// Each penalty object adds one row that pairs its DESCRIZIONE with its PENALITA
				// value.
				if(penalita!=null)
					for(int t = 0; t < penalita.length(); t++) {
						JSONObject penalitaObj = penalita.getJSONObject(t);
						addInfoFinale(finali, penalitaObj.getString("DESCRIZIONE"), penalitaObj.getString("PENALITA"), false);
					}

				// The total is always added last and is the only bold row.
				addInfoFinale(finali, "Punteggio Totale",
						logCalcolo.getString("PUNTEGGIO"), true);

			} else {
				nascondiFinali(view);
			}

		} catch (JSONException e1) {
			// Any JSON failure while the tables are built hides the final headers, as for a lineup
			// that is not computed. Rows added before the failure stay visible.
			nascondiFinali(view);
			e1.printStackTrace();
		}

		try {
			if (extra.get("TIPO_COMPETIZIONE").equals("A") ||
					extra.get("TIPO_COMPETIZIONE").equals("B"))
			{
				// In this branch the name and opponent are HTML-escaped before being wrapped in
				// bold, so markup characters in them show as text. The plain branch gives the same
				// "Name (Avv. Opp)" text without bold.
				if (quando.contains("D"))
					nomeSquadra.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(myFormazione.getString("NOME_SQUADRA"))
							+ "</b> (Avv. " + TextUtils.htmlEncode(avversario) + ")"));

				else 
					nomeSquadra
					.setText(myFormazione.getString("NOME_SQUADRA") + " (Avv. " + avversario + ")");

			}
			else
				nomeSquadra.setText(myFormazione.getString("NOME_SQUADRA"));

			// The date is set inside this try, so a missing NOME_SQUADRA also leaves the date
			// blank.
			dataInvio.setText(dataInvioStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Adds one row with a description cell and a right-aligned value cell, weighted 0.85 and 0.15
	 * of the row width; bold applies to both cells.
	 */
	private void addInfoFinale(TableLayout tbl, String desc, String info,
			boolean bold) throws JSONException {

		// Every dot becomes a comma, so "1.5" shows as "1,5" and "-0.5" as "-0,5".
		info = info.replace(".", ",");

		/* Creo la riga della tableLayout */
		TableRow newRow = new TableRow(getActivity().getApplicationContext());

		TextView descFin = new TextView(getActivity().getApplicationContext()), infoFin = new TextView(
				getActivity().getApplicationContext());

		descFin.setTextColor(Color.BLACK);

		infoFin.setTextColor(Color.BLACK);

		infoFin.setPadding(padding, padding, padding, padding);

		descFin.setPadding(padding, padding, padding, padding);

		LayoutParams infoPar = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 0.15f);

		infoFin.setGravity(Gravity.RIGHT);

		if (bold) {

			infoFin.setTypeface(null, Typeface.BOLD);
			descFin.setTypeface(null, Typeface.BOLD);
		}

		LayoutParams descPar = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 0.85f);

		infoFin.setLayoutParams(infoPar);

		descFin.setLayoutParams(descPar);

		descFin.setText(desc);

		infoFin.setText(info);

		newRow.addView(descFin);

		newRow.addView(infoFin);

		tbl.addView(newRow);

	}

	/**
	 * Works in one of two modes, chosen by whether icone is null. A player row has a coloured role
	 * cell (weight 0.1), "name (first three letters of team)" (0.6) and the two votes
	 * right-aligned (0.15 each). An icon row ignores calciatore: it has an unpadded role cell,
	 * icons in the 0.6 column, empty vote cells and no vertical margins, so it sits right under
	 * its player row.
	 */
	private void addCalc(TableLayout tbl, JSONObject calciatore, JSONArray icone)
			throws JSONException {

		/* Creo la riga della tableLayout */
		TableRow newRow = new TableRow(getActivity().getApplicationContext());

		/* Variabili per i margini */
		int leftMargin = 0, topMargin = padding, rightMargin = 0, bottomMargin = padding, width = 15;

		String ruolo = null;

		/*
		 * Creo le TextView per il ruolo, il nome del calciatore con la
		 * squadra e i due voti
		 */
		TextView ruolo_calc = new TextView(
				getActivity().getApplicationContext()), squ_calc = new TextView(
						getActivity().getApplicationContext()), nomal = new TextView(
								getActivity().getApplicationContext()), simal = new TextView(
										getActivity().getApplicationContext());

		/*
		 * Setto il colore delle TextView sopra descritte e il padding
		 */
		ruolo_calc.setTextColor(Color.BLACK);

		squ_calc.setTextColor(Color.BLACK);

		nomal.setTextColor(Color.BLACK);

		simal.setTextColor(Color.BLACK);

		if (icone == null) {

			ruolo_calc.setPadding(padding, padding, padding, padding);

			squ_calc.setPadding(padding, padding, padding, padding);

			nomal.setPadding(padding, padding, padding, padding);

			simal.setPadding(padding, padding, padding, padding);
		}

		else
			ruolo_calc.setPadding(padding, 0, padding, 0);

		ruolo_calc.setGravity(Gravity.CENTER);

		if (icone == null) {

			ruolo = calciatore.getString("RUOLO");

			squ_calc.setText(calciatore.getString("CALCIATORE") + " ("
					+ calciatore.getString("SQUADRA").substring(0, 3) + ")");

			nomal.setText(calciatore.getString("VOTO_PRNT"));

			simal.setText(calciatore.getString("VOTO_PRNT_TOT"));

			ruolo_calc.setText(calciatore.getString("RUOLO"));
		}
		/*
		 * Creo i parametri per la TextView del ruolo
		 */
		TableRow.LayoutParams ruoloPar = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.1f);

		/*
		 * Setto il colore del ruolo in base al ruolo del calciatore
		 */
		if (icone == null) {
			// Only P, D, C and A get a background colour; any other role keeps the default
			// background.
			if (ruolo.equals("P"))
				ruolo_calc.setBackgroundResource(R.color.por);

			else if (ruolo.equals("D"))
				ruolo_calc.setBackgroundResource(R.color.dif);

			else if (ruolo.equals("C"))
				ruolo_calc.setBackgroundResource(R.color.cen);

			else if (ruolo.equals("A"))
				ruolo_calc.setBackgroundResource(R.color.att);
			// Centring is applied only to player rows; icon rows keep the default gravity.
			ruoloPar.gravity = Gravity.CENTER_HORIZONTAL;
		}

		/*
		 * Applico i parametri alla TextView del ruolo
		 */
		ruolo_calc.setLayoutParams(ruoloPar);

		newRow.addView(ruolo_calc);

		/*
		 * Creo i parametri per la TextView della squadra
		 */
		if (icone == null) {

			TableRow.LayoutParams squadraPar = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT, 0.6f);

			/*
			 * Aggiungo il margine tra il ruolo e il nome della squadra
			 */
			squadraPar.leftMargin = padding;

			squ_calc.setLayoutParams(squadraPar);

			newRow.addView(squ_calc);
		}

		else {

			TableRow.LayoutParams iconePar = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT, 0.6f);

			LinearLayout iconeLayout = new LinearLayout(getActivity()
					.getApplicationContext());

			iconeLayout.setLayoutParams(iconePar);

			iconePar.leftMargin = padding;

			/*
			 * Ciclo che inserisce le icone all'interno del LinearLayout
			 */
			for (int k = 0; k < icone.length(); k++) {

				String icona = icone.getString(k);

				ImageView immagine = new ImageView(getActivity()
						.getApplicationContext());

				LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				vp.rightMargin = padding;

				immagine.setLayoutParams(vp);

				immagine.getLayoutParams().height = VG.getPixel(
						getActivity().getApplicationContext(), width);

				immagine.getLayoutParams().width = VG.getPixel(
						getActivity().getApplicationContext(), width);

				// An unknown icon name leaves the ImageView without an image, but it is still
				// added and takes up its square.
				if (icona.equals("USCITO"))
					immagine.setImageResource(R.drawable.uscito);

				else if (icona.equals("ENTRATO"))
					immagine.setImageResource(R.drawable.entrato);

				else if (icona.equals("GOL_SUBITO"))
					immagine.setImageResource(R.drawable.golsubito);

				else if (icona.equals("GOL_FATTO"))
					immagine.setImageResource(R.drawable.golfatto);

				else if (icona.equals("AMMONITO"))
					immagine.setImageResource(R.drawable.amm);

				else if (icona.equals("ESPULSO"))
					immagine.setImageResource(R.drawable.espu);

				else if (icona.equals("ASSIST"))
					immagine.setImageResource(R.drawable.assist);

				else if (icona.equals("ASSIST_FERMO"))
					immagine.setImageResource(R.drawable.assistf);

				else if (icona.equals("RIGORE_SEGNATO"))
					immagine.setImageResource(R.drawable.rigoresegnato);

				else if (icona.equals("RIGORE_SBAGLIATO"))
					immagine.setImageResource(R.drawable.rigoresbagliato);

				else if (icona.equals("RIGORE_PARATO"))
					immagine.setImageResource(R.drawable.rigoreparato);

				else if (icona.equals("AUTOGOL"))
					immagine.setImageResource(R.drawable.autogol);

				else if (icona.equals("GOL_PARTITA"))
					immagine.setImageResource(R.drawable.golvittoria);

				else if (icona.equals("GOL_PAREGGIO"))
					immagine.setImageResource(R.drawable.golpareggio);

				iconeLayout.addView(immagine);
			}

			newRow.addView(iconeLayout);
		}

		TableRow.LayoutParams nomalPar = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 0.15f);

		nomal.setGravity(Gravity.RIGHT);

		// In icon rows the vote cells keep their default layout parameters and no text.
		if (icone == null)
			nomal.setLayoutParams(nomalPar);

		newRow.addView(nomal);

		TableRow.LayoutParams simalPar = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 0.15f);

		simal.setGravity(Gravity.RIGHT);

		if (icone == null)
			simal.setLayoutParams(simalPar);

		newRow.addView(simal);

		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Player rows get padding above and below, while icon rows get none, which keeps each icon
		// row attached to its player.
		if (icone == null)
			tableRowParams.setMargins(leftMargin, topMargin, rightMargin,
					bottomMargin);

		else
			tableRowParams.setMargins(leftMargin, 0, rightMargin, 0);

		newRow.setLayoutParams(tableRowParams);

		tbl.addView(newRow);
	}

	/**
	 * INVISIBLE hides the header texts but keeps their space in the layout, unlike GONE.
	 */
	private void nascondiFinali(View view) {

		TextView infoTestata = (TextView) view.findViewById(R.id.infoTestata);
		infoTestata.setVisibility(View.INVISIBLE);

		TextView rigaTestata = (TextView) view.findViewById(R.id.rigaTestata);
		rigaTestata.setVisibility(View.INVISIBLE);
	}
}
