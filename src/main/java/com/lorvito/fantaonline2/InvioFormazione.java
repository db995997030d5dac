/*
 * Lets the user arrange a squad into starters, bench and stands for the selected competition, then
 * submit or share that lineup. loadActivity fills three tables from the FORMAZIONE_FINALE array of
 * the response bundle, one row per player, and each row's id is the player id. A tap moves a row
 * between tables through vaInTitolari, vaInPanchina and getIndex, and a long press shows the
 * player's statistics. Counts are always read back from the tables through getNumRuolo and
 * getCalciatoreByID, so the views hold the lineup state, while formazione, lega and moduliLega
 * hold the data and league rules. Submitting sends semicolon-joined id lists over the network,
 * sharing passes the rows as JSON to FormazioneSchierata, and choosing another competition
 * refetches and replaces this fragment.
 */
package com.lorvito.fantaonline2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.lorvito.fantaonline2.network.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for editing and sending a lineup; it is the click listener for the three action buttons
 * and for every player row, and the long-click listener for the rows.
 */
public class InvioFormazione extends Fragment implements View.OnClickListener, View.OnLongClickListener{
	
	/**
	 * Inflated root layout; every table lookup and context access goes through it, so it must be
	 * set before loadActivity or any handler runs.
	 */
	private View v;
	/**
	 * Row padding and margin in pixels, obtained from VG.getPixel for 3 and reused by addCalc.
	 */
	private int padding;
	/**
	 * Players of the squad as received; rows carry only an id, and getCalciatoreByID maps each id
	 * back to its entry here.
	 */
	JSONArray formazione;
	/**
	 * Modules allowed by the league, each with D, C and A limits; their order decides which
	 * ID_MODULO getIdModulo returns.
	 */
	private JSONArray moduliLega;
	/**
	 * League settings, read for the per-role bench limits and FORMAZIONE_UNICA.
	 */
	private JSONObject lega;
	/**
	 * Position of the current competition in VG's filteredCompLega, taken first from the arguments
	 * and later from the toolbar selector.
	 */
	int selectedIndexComp;
	/**
	 * Reference to this fragment, kept for the anonymous selector listener below.
	 */
	private Fragment questoFragment;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; data
	 * arrives through the arguments bundle instead.
	 */
	public InvioFormazione(){}

	/**
	 * Builds the screen: reads the competition index, sets the toolbar and its competition
	 * selector, wires the three buttons to onClick, fills the tables and shows a hint about the
	 * long press.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		v = inflater.inflate(R.layout.invio_formazione, container, false);

		questoFragment = this;

		// Requires an arguments bundle holding selectedCompIndex; without arguments, getArguments
		// returns null and this line throws.
		selectedIndexComp = getArguments().getInt("selectedCompIndex");

		((NavigationDrawer) getActivity()).toolbarSettings(false, true, false, null);

		// Reloads only when the user picks a position other than the one this fragment was built
		// for, so a selection event for the current competition, such as one fired when the
		// selector is set up, does nothing.
		AdapterView.OnItemSelectedListener awComp = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(questoFragment.getArguments().getInt("selectedCompIndex") != position) {
					selectedIndexComp = position;
					// Fetches the new competition's data; the reply replaces this fragment through
					// goToInviaFormazioneOK.
					goToInviaFormazione();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};
		((NavigationDrawer) getActivity()).setToolbarCompetizioni(awComp, false, getArguments().getInt("selectedCompIndex"));

		padding = VG.getPixel(v.getContext(), 3);
		// All three action buttons share this fragment's onClick, which tells them apart from
		// player rows by id.
		FloatingActionButton condividiButton = (FloatingActionButton) v.findViewById(R.id.condividi);
		condividiButton.setOnClickListener(this);

		FloatingActionButton resetButton = (FloatingActionButton) v.findViewById(R.id.resetForm);
		resetButton.setOnClickListener(this);

		FloatingActionButton inviaButton = (FloatingActionButton) v.findViewById(R.id.inviaForm);
		inviaButton.setOnClickListener(this);

		// Any failure while filling the tables, including a missing JSON key, is only printed and
		// leaves the tables as they are.
		try {
			loadActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}

		CharSequence text = v.getContext().getResources().getString(R.string.premiLungoCalc);
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(v.getContext(), text, duration);
		// The lookup is guarded because the toast's view or its message child may be absent; the
		// toast is shown either way.
		try {
			// This local v hides the root view only inside the try block, so the return below
			// still gives the inflated layout.
			TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
			if( v != null) v.setGravity(Gravity.CENTER);
		} catch (Exception e) {}
		toast.show();

		return v;
	}

	/**
	 * Runs the action for a button id passed from onClick. Sending checks the starters first, then
	 * the bench; if either is incomplete the user is asked to confirm, and the dialog gets this
	 * fragment plus the method name invioFormazione as a string, which the compiler does not
	 * check. Returns true for every id.
	 */
	public boolean menuSelezionato(int menuItem) {

		switch (menuItem) {
			case R.id.inviaForm:
				try {
					if (!formazioneCompleta("T")) {
						mostraMessaggioErrore("Non hai schiarato tutti calciatori titolari. Inviare comunque la formazione?");
					} else if (!formazioneCompleta("P")) {
						mostraMessaggioErrore("Non hai schierato tutti i panchinari. Inviare comunque la formazione?");
					} else {
						invioFormazione();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.resetForm:
				try {
					resetFormazione();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Sharing needs 11 starters; creaViewCampoCalcio checks this itself.
			case R.id.condividi:
				try {
					creaViewCampoCalcio();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		return true;
	}

	/**
	 * Fills the screen for the selected competition. Only when ATTIVA_SERIE_A is true is the
	 * header shown and are the tables rebuilt; otherwise the no-entry message replaces them and
	 * formazione, lega and moduliLega stay null.
	 */
	public void loadActivity() throws JSONException {
		JSONObject comp = VG.getInstance().filteredCompLega.get(selectedIndexComp);
		if (comp.getBoolean("ATTIVA_SERIE_A")) {

			TextView gioComp = (TextView) v.findViewById(R.id.giornataTorSer);
			gioComp.setText("Giornata " + String.valueOf(comp.getInt("GIORNATA_ATTUALE")) + " - Serie A " + String.valueOf(VG.getInstance().gioAttiva));
			v.findViewById(R.id.messaggioNoInserimento).setVisibility(View.GONE);
			v.findViewById(R.id.giornataInsForm).setVisibility(View.VISIBLE);
			v.findViewById(R.id.lineaTorSer).setVisibility(View.VISIBLE);
			v.findViewById(R.id.giornataTorSer).setVisibility(View.VISIBLE);

			// lega comes from VG's indexSelectLega, not from the selected competition.
			lega = VG.getInstance().legheUtente.get(VG.getInstance().indexSelectLega);
			moduliLega = lega.getJSONArray("MODULI_CONSENTITI");
			// The response bundle attached to this fragment through Utility supplies the squad and
			// the INVISIBILE flag.
			JSONObject output = Utility.getFragmentRipostaBundle(this).getJSONObject("output");
			formazione = output.getJSONArray("FORMAZIONE_FINALE");

			// The all-competitions box starts checked and is locked when the league sets
			// FORMAZIONE_UNICA to "1".
			CheckBox tutteComp = (CheckBox) v.findViewById(R.id.tutteCompetizioni);
			tutteComp.setChecked(true);
			if (lega.getString("FORMAZIONE_UNICA").equals("1")) {
				tutteComp.setEnabled(false);
			} else {
				tutteComp.setEnabled(true);
			}

			CheckBox invisibile = (CheckBox) v.findViewById(R.id.invisibile);
			if (output.getString("INVISIBILE").equals("1")) {
				invisibile.setChecked(true);
			} else {
				invisibile.setChecked(false);
			}

			// All three tables are emptied first, so calling this again does not duplicate rows.
			TableLayout tbl = (TableLayout) v.findViewById(R.id.TITOLARI);
			tbl.removeAllViews();

			tbl = (TableLayout) v.findViewById(R.id.PANCHINARI);
			tbl.removeAllViews();

			tbl = (TableLayout) v.findViewById(R.id.TRIBUNA);
			tbl.removeAllViews();

			// Placement follows ORDINE: null goes to the stands, 11 or less to the starters,
			// anything higher to the bench. For example, ORDINE 12 lands on the bench. Each row is
			// appended in array order, so rows keep the response order rather than the role order
			// that getIndex keeps.
			for (int i = 0; i < formazione.length(); i++) {
				JSONObject calciatore = formazione.getJSONObject(i);
				TableLayout tbl2;
				if (calciatore.isNull("ORDINE")) {
					tbl2 = (TableLayout) v.findViewById(R.id.TRIBUNA);
				} else if (calciatore.getInt("ORDINE") <= 11) {
					tbl2 = (TableLayout) v.findViewById(R.id.TITOLARI);
				} else {
					tbl2 = (TableLayout) v.findViewById(R.id.PANCHINARI);
				}
				addCalc(tbl2, calciatore, -1);
			}
			// Refreshes the module label from the rebuilt starters.
			changeTitolari();
		}
		else{
			v.findViewById(R.id.messaggioNoInserimento).setVisibility(View.VISIBLE);
			v.findViewById(R.id.giornataInsForm).setVisibility(View.GONE);
			v.findViewById(R.id.lineaTorSer).setVisibility(View.GONE);
			v.findViewById(R.id.giornataTorSer).setVisibility(View.GONE);
		}
	}

	/**
	 * With tipo "T", fewer than 11 starter rows means incomplete. Any other tipo checks the bench
	 * role by role: a role is incomplete when the stands still hold players of it and either the
	 * bench holds fewer than a positive league limit for that role, or the limit is 0, which
	 * vaInPanchina treats as no cap. Example: DIF_PANCHINA 2, one D on the bench and two in the
	 * stands gives false.
	 */
	private boolean formazioneCompleta(String tipo) throws JSONException {
		boolean completa = true;
		if (tipo.equals("T")) {
			TableLayout mittente = (TableLayout) v.findViewById(R.id.TITOLARI);
			if (mittente.getChildCount() < 11) {
				completa = false;
			}
		} else {
			if ((getNumRuolo(R.id.TRIBUNA, "P") != 0 && getNumRuolo(R.id.PANCHINARI, "P") < lega.getInt("POR_PANCHINA") && lega.getInt("POR_PANCHINA") > 0) || (getNumRuolo(R.id.TRIBUNA, "P") != 0 && getNumRuolo(R.id.TRIBUNA, "P") > 0 && lega.getInt("POR_PANCHINA") == 0)) {
				completa = false;
			}
			if ((getNumRuolo(R.id.TRIBUNA, "D") != 0 && getNumRuolo(R.id.PANCHINARI, "D") < lega.getInt("DIF_PANCHINA") && lega.getInt("DIF_PANCHINA") > 0) || (getNumRuolo(R.id.TRIBUNA, "D") != 0 && getNumRuolo(R.id.TRIBUNA, "D") > 0 && lega.getInt("DIF_PANCHINA") == 0)) {
				completa = false;
			}
			if ((getNumRuolo(R.id.TRIBUNA, "C") != 0 && getNumRuolo(R.id.PANCHINARI, "C") < lega.getInt("CEN_PANCHINA") && lega.getInt("CEN_PANCHINA") > 0) || (getNumRuolo(R.id.TRIBUNA, "C") != 0 && getNumRuolo(R.id.TRIBUNA, "C") > 0 && lega.getInt("CEN_PANCHINA") == 0)) {
				completa = false;
			}
			if ((getNumRuolo(R.id.TRIBUNA, "A") != 0 && getNumRuolo(R.id.PANCHINARI, "A") < lega.getInt("ATT_PANCHINA") && lega.getInt("ATT_PANCHINA") > 0) || (getNumRuolo(R.id.TRIBUNA, "A") != 0 && getNumRuolo(R.id.TRIBUNA, "A") > 0 && lega.getInt("ATT_PANCHINA") == 0)) {
				completa = false;
			}
		}
		return completa;
	}

	/**
	 * Moves every player back to the stands. The tables are cleared and each entry is inserted at
	 * getIndex for the stands, which counts the rows already added, so the stands end up grouped
	 * P, D, C, A; adding A then P gives index 0 for P, placing it before A.
	 */
	private void resetFormazione() throws JSONException {
		TableLayout mittente = (TableLayout) v.findViewById(R.id.TITOLARI);
		mittente.removeAllViews();
		mittente = (TableLayout) v.findViewById(R.id.PANCHINARI);
		mittente.removeAllViews();
		mittente = (TableLayout) v.findViewById(R.id.TRIBUNA);
		mittente.removeAllViews();
		TableLayout destinazione;
		JSONObject calciatore = new JSONObject();
		destinazione = (TableLayout) v.findViewById(R.id.TRIBUNA);
		for (int i = 0; i < formazione.length(); i++) {
			calciatore = formazione.getJSONObject(i);
			addCalc(destinazione, calciatore, getIndex(calciatore.getString("RUOLO"), R.id.TRIBUNA));
		}
		changeTitolari();
	}

	/**
	 * Counts the rows in the table whose player has the given role, looking up each row's id in
	 * formazione, so every row must carry an id present there.
	 */
	private int getNumRuolo(int idTable, String ruolo) throws JSONException {
		int numeroRuolo = 0;
		TableLayout mittente = (TableLayout) v.findViewById(idTable);
		JSONObject calciatore;
		TableRow row;
		int j = mittente.getChildCount();
		for (int i = 0; i < j; i++) {
			row = (TableRow) mittente.getChildAt(i);
			calciatore = getCalciatoreByID(row.getId());
			if (calciatore.get("RUOLO").equals(ruolo)) {
				numeroRuolo++;
			}
		}
		return numeroRuolo;
	}

	/**
	 * Joins a table's row ids in display order with semicolons, e.g. rows 12, 40 and 7 give
	 * "12;40;7"; an empty table gives an empty string.
	 */
	private String getSchierati(int idTable) {
		String schierati = "";
		TableLayout mittente = (TableLayout) v.findViewById(idTable);
		TableRow row;
		int j = mittente.getChildCount();
		for (int i = 0; i < j; i++) {
			row = (TableRow) mittente.getChildAt(i);
			if (i == 0) {
				schierati = String.valueOf(row.getId());
			} else {
				schierati = schierati + ";" + String.valueOf(row.getId());
			}
		}
		return schierati;
	}

	/**
	 * Serialises the full player objects of a table, in display order, as a JSON array string for
	 * the share screen.
	 */
	private String getSchieratiForShare(int idTable) throws JSONException {
		JSONArray items = new JSONArray();
		TableLayout mittente = (TableLayout) v.findViewById(idTable);
		JSONObject calciatore;
		TableRow row;
		int j = mittente.getChildCount();
		for (int i = 0; i < j; i++) {
			row = (TableRow) mittente.getChildAt(i);
			calciatore = getCalciatoreByID(row.getId());
			items.put(calciatore);
		}
		return items.toString();
	}

	/**
	 * Sends the lineup: starters and bench go as id lists, the module comes from getIdModulo, the
	 * all-competitions flag goes as "true" or "false" and the invisible flag as "1" or "0". A JSON
	 * error while filling the request is only printed, and the request goes out with the fields
	 * set so far. goToInvioOK, named as a string, handles the reply.
	 */
	public void invioFormazione() {
		String titolari = getSchierati(R.id.TITOLARI);
		String panchinari = getSchierati(R.id.PANCHINARI);
		CheckBox invisibile = (CheckBox) v.findViewById(R.id.invisibile);
		CheckBox tuttecomp = (CheckBox) v.findViewById(R.id.tutteCompetizioni);
		String invStr;
		if (invisibile.isChecked()) {
			invStr = "1";
		} else {
			invStr = "0";
		}
		JSONObject comp = VG.getInstance().filteredCompLega.get(selectedIndexComp);
		JSONObject datiChiamata = new JSONObject();
		try {
			datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
			datiChiamata.put("id_competizione", comp.getString("ID_COMPETIZIONE"));
			datiChiamata.put("formazione", titolari);
			datiChiamata.put("panchina", panchinari);
			datiChiamata.put("is_amm", 0);
			datiChiamata.put("id_modulo", getIdModulo());
			datiChiamata.put("tuttecomp", String.valueOf(tuttecomp.isChecked()));
			datiChiamata.put("invisibile", invStr);
			datiChiamata.put("id_giornata", comp.getString("GIORNATA_ATTUALE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Network(v.getContext(),
				Network.getFullUrl(v.getContext(), R.string.postInvioFormazioneService),
				datiChiamata,
				"GET", getResources().getString(R.string.postInvioFormazioneMessage), this, "goToInvioOK", true);
	}

	/**
	 * Reads the reply that the network call left in VG's rispostaJson; only codice 1 shows the
	 * success dialog, and any other code does nothing here.
	 */
	public void goToInvioOK() throws JSONException {
		if (VG.getInstance().rispostaJson.getInt("codice") == 1) {
				Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.titoloEsitoInvio),
						v.getContext().getResources().getString(R.string.testoEsitoInvio), v.getContext().getResources().getString(R.string.OK), null, null, null, null);
		}
	}

	/**
	 * Shows the starters' module as D-C-A counts; 3 defenders, 4 midfielders and 3 forwards give
	 * "Modulo: 3-4-3", and goalkeepers are not shown. Called after every change to the tables.
	 */
	private void changeTitolari() {
		TextView tito = (TextView) v.findViewById(R.id.TITOLARIMODULO);
		try {
			tito.setText("Modulo: " + String.valueOf(getNumRuolo(R.id.TITOLARI, "D")) + "-" + String.valueOf(getNumRuolo(R.id.TITOLARI, "C")) + "-" + String.valueOf(getNumRuolo(R.id.TITOLARI, "A")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one player row: a role label coloured for P, D, C or A, a team logo sized by
	 * VG.getPixel for 30, and the name, with weights 0.1 and 0.9 splitting the width between label
	 * and name. index -1 appends; any other index inserts at that position and must lie between 0
	 * and the current child count.
	 */
	private void addCalc(TableLayout tbl, JSONObject calciatore, int index) throws JSONException {
		TableRow newRow = new TableRow(v.getContext());
		TextView ruolo = new TextView(v.getContext());
		TextView squadra = new TextView(v.getContext());
		ruolo.setTextColor(Color.BLACK);
		squadra.setTextColor(Color.BLACK);
		ruolo.setPadding(padding, padding, padding, padding);
		squadra.setPadding(padding, padding, padding, padding);
		ruolo.setHeight(VG.getPixel(v.getContext(), 30));
		ruolo.setGravity(Gravity.CENTER);
		int leftMargin = 0;
		int topMargin = padding;
		int rightMargin = 0;
		int bottomMargin = padding;

		String ruoloStr = calciatore.getString("RUOLO");
		squadra.setText(calciatore.getString("CALCIATORE"));
		ruolo.setText(calciatore.getString("RUOLO"));
		TableRow.LayoutParams ruoloPar = new TableRow.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0.1f);

		// Roles other than P, D, C and A keep the default background.
		if (ruoloStr.equals("P")) {
			ruolo.setBackgroundResource(R.color.por);
		} else if (ruoloStr.equals("D")) {
			ruolo.setBackgroundResource(R.color.dif);
		} else if (ruoloStr.equals("C")) {
			ruolo.setBackgroundResource(R.color.cen);
		} else if (ruoloStr.equals("A")) {
			ruolo.setBackgroundResource(R.color.att);
		}
		ruoloPar.gravity = Gravity.CENTER_HORIZONTAL;
		ruolo.setLayoutParams(ruoloPar);
		newRow.addView(ruolo);

		ImageView logoSquadra = new ImageView(v.getContext());
		TableRow.LayoutParams logoPar = new TableRow.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		logoSquadra.setLayoutParams(logoPar);
		logoSquadra.getLayoutParams().height = VG.getPixel(v.getContext(), 30);
		logoSquadra.getLayoutParams().width = VG.getPixel(v.getContext(), 30);
		logoSquadra.setImageBitmap(VG.getSquadraImg(v.getContext(), calciatore.getString("SQUADRA")));
		newRow.addView(logoSquadra);

		TableRow.LayoutParams squadraPar = new TableRow.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 0.9f);
		squadraPar.leftMargin = padding;
		squadraPar.gravity = Gravity.CENTER_VERTICAL;
		squadra.setLayoutParams(squadraPar);
		newRow.addView(squadra);

		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		newRow.setLayoutParams(tableRowParams);

		// The row id is the player id; onClick, onLongClick, findViewById and getCalciatoreByID
		// all find the player through it, so each id should appear once in the view tree.
		newRow.setId(calciatore.getInt("ID_CALCIATORE"));
		newRow.setClickable(true);
		newRow.setOnClickListener(this);
		newRow.setOnLongClickListener(this);
		newRow.setTag(squadra.getText());
		newRow.setBackgroundDrawable(VG.getStates(v.getContext(), R.color.primaryColor));

		if (index == -1) {
			tbl.addView(newRow);
		} else {
			tbl.addView(newRow, index);
		}
	}

	/**
	 * Linear search of formazione for the entry with this id. If no entry matches, the loop ends
	 * holding the last entry, and the result is null only when formazione is empty.
	 */
	public JSONObject getCalciatoreByID(int idCalc) throws JSONException {
		JSONObject calciatore = null;
		for (int i = 0; i < formazione.length(); i++) {
			calciatore = formazione.getJSONObject(i);
			if (calciatore.getInt("ID_CALCIATORE") == idCalc) {
				break;
			}
		}
		return calciatore;
	}

	/**
	 * Button ids go to menuSelezionato; any other id is treated as a player row and moves one
	 * step. Starters go to the bench if the role has room, else to the stands. Bench players go to
	 * the starters if some module allows it, else to the stands. Players in the stands go to the
	 * starters, then the bench, and if neither accepts them a dialog says the lineup is full.
	 */
	@Override
	public void onClick(View myView) {
		if(myView.getId() != R.id.condividi && myView.getId() != R.id.resetForm && myView.getId() != R.id.inviaForm) {
			try {
				JSONObject calciatore = getCalciatoreByID(myView.getId());
				TableRow row = (TableRow) v.findViewById(myView.getId());
				TableLayout destinazione;
				// The source table is captured before any move, so only one of the three branches
				// below runs, even though the moved row ends up in another table.
				TableLayout mittente = (TableLayout) row.getParent();

				if (mittente.getId() == R.id.TITOLARI) {
					if (vaInPanchina(calciatore.getString("RUOLO"))) {
						// The row must be removed before it is added elsewhere, because a view can
						// have only one parent and addView throws for a row still attached.
						mittente.removeView(row);
						destinazione = (TableLayout) v.findViewById(R.id.PANCHINARI);
						destinazione.addView(row);
					} else {
						mittente.removeView(row);
						destinazione = (TableLayout) v.findViewById(R.id.TRIBUNA);
						// Rows entering the starters or stands are placed by role through
						// getIndex; rows entering the bench are appended.
						destinazione.addView(row, getIndex(calciatore.getString("RUOLO"), R.id.TRIBUNA));
					}
				}
				if (mittente.getId() == R.id.PANCHINARI) {
					if (vaInTitolari(calciatore.getString("RUOLO"))) {
						mittente.removeView(row);
						destinazione = (TableLayout) v.findViewById(R.id.TITOLARI);
						destinazione.addView(row, getIndex(calciatore.getString("RUOLO"), R.id.TITOLARI));
					} else {
						mittente.removeView(row);
						destinazione = (TableLayout) v.findViewById(R.id.TRIBUNA);
						destinazione.addView(row, getIndex(calciatore.getString("RUOLO"), R.id.TRIBUNA));
					}
				}
				if (mittente.getId() == R.id.TRIBUNA) {
					if (vaInTitolari(calciatore.getString("RUOLO"))) {
						mittente.removeView(row);
						destinazione = (TableLayout) v.findViewById(R.id.TITOLARI);
						destinazione.addView(row, getIndex(calciatore.getString("RUOLO"), R.id.TITOLARI));
					} else if (vaInPanchina(calciatore.getString("RUOLO"))) {
						mittente.removeView(row);
						destinazione = (TableLayout) v.findViewById(R.id.PANCHINARI);
						destinazione.addView(row);
					} else {
						Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.formazioneCompletaTitolo),
								v.getContext().getResources().getString(R.string.formazioneCompletaMessage), v.getContext().getResources().getString(R.string.OK), null, null, null, null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after every row click, even one that moved nothing, to refresh the module
			// label.
			changeTitolari();
		}
		else{
			menuSelezionato(myView.getId());
		}
	}

	/**
	 * Returns the insertion index that keeps a table grouped in the order P, D, C, A: the count of
	 * rows whose role comes at or before ruolo. Example: a table with 1 P, 3 D and 2 C gives 6 for
	 * a C, right after the last midfielder. An unknown role gives 0.
	 */
	private int getIndex(String ruolo, int idTabella) throws JSONException {
		int posizione = 0;
		if (ruolo.equals("P")) {
			posizione = getNumRuolo(idTabella, "P");
		}
		if (ruolo.equals("D")) {
			posizione = getNumRuolo(idTabella, "P") + getNumRuolo(idTabella, "D");
		}
		if (ruolo.equals("C")) {
			posizione = getNumRuolo(idTabella, "P") + getNumRuolo(idTabella, "D") + getNumRuolo(idTabella, "C");
		}
		if (ruolo.equals("A")) {
			posizione = getNumRuolo(idTabella, "P") + getNumRuolo(idTabella, "D") + getNumRuolo(idTabella, "C") + getNumRuolo(idTabella, "A");
		}
		return posizione;
	}

	/**
	 * Picks the first league module whose D, C and A limits are at least the starters' counts,
	 * with at most one goalkeeper, and returns "0" when none fits. Because the first match wins, a
	 * module listed earlier with larger limits is chosen over a closer one listed later.
	 */
	private String getIdModulo() throws JSONException {
		int newp = getNumRuolo(R.id.TITOLARI, "P");
		int newd = getNumRuolo(R.id.TITOLARI, "D");
		int newc = getNumRuolo(R.id.TITOLARI, "C");
		int newa = getNumRuolo(R.id.TITOLARI, "A");
		JSONObject modulo;
		for (int i = 0; i < moduliLega.length(); i++) {
			modulo = moduliLega.getJSONObject(i);
			if (newp <= 1 && newd <= modulo.getInt("D") && newc <= modulo.getInt("C") && newa <= modulo.getInt("A")) {
				return modulo.getString("ID_MODULO");
			} else {
				continue;
			}
		}
		return "0";
	}

	/**
	 * Tells whether one more player of ruolo may join the starters: it adds that player to the
	 * current counts and accepts if any module covers the result, with at most one goalkeeper.
	 * Example: with 1 P, 3 D, 4 C and 2 A and a 4-4-2 module, adding a D gives 4 D, which fits,
	 * while adding an A gives 3 A, which needs another module. No total count is checked apart
	 * from these per-role limits.
	 */
	private boolean vaInTitolari(String ruolo) throws JSONException {
		boolean risposta = false;
		int newp = getNumRuolo(R.id.TITOLARI, "P");
		int newd = getNumRuolo(R.id.TITOLARI, "D");
		int newc = getNumRuolo(R.id.TITOLARI, "C");
		int newa = getNumRuolo(R.id.TITOLARI, "A");
		if (ruolo.equals("P")) {
			newp += 1;
		}
		if (ruolo.equals("D")) {
			newd += 1;
		}
		if (ruolo.equals("C")) {
			newc += 1;
		}
		if (ruolo.equals("A")) {
			newa += 1;
		}
		JSONObject modulo;
		for (int i = 0; i < moduliLega.length(); i++) {
			modulo = moduliLega.getJSONObject(i);
			if (newp <= 1 && newd <= modulo.getInt("D") && newc <= modulo.getInt("C") && newa <= modulo.getInt("A")) {
				risposta = true;
				break;
			} else {
				continue;
			}
		}
		return risposta;
	}

	/**
	 * Tells whether one more player of ruolo fits on the bench under the league's per-role limit,
	 * where a limit of 0 means no limit. Example: POR_PANCHINA 1 with a goalkeeper already on the
	 * bench gives 2 > 1, so false. A JSON error or an unknown role yields false.
	 */
	private boolean vaInPanchina(String ruolo) throws JSONException {

		boolean risposta = false;
		try {
			if (ruolo.equals("P")) {
				int newpris = getNumRuolo(R.id.PANCHINARI, "P") + 1;
				if (lega.getInt("POR_PANCHINA") == 0 || newpris <= lega.getInt("POR_PANCHINA")) {
					risposta = true;
				}
			}
			if (ruolo.equals("D")) {
				int newdris = getNumRuolo(R.id.PANCHINARI, "D") + 1;
				if (lega.getInt("DIF_PANCHINA") == 0 || newdris <= lega.getInt("DIF_PANCHINA")) {
					risposta = true;
				}
			}
			if (ruolo.equals("C")) {
				int newcris = getNumRuolo(R.id.PANCHINARI, "C") + 1;
				if (lega.getInt("CEN_PANCHINA") == 0 || newcris <= lega.getInt("CEN_PANCHINA")) {
					risposta = true;
				}
			}
			if (ruolo.equals("A")) {
				int newaris = getNumRuolo(R.id.PANCHINARI, "A") + 1;
				if (lega.getInt("ATT_PANCHINA") == 0 || newaris <= lega.getInt("ATT_PANCHINA")) {
					risposta = true;
				}
			}
		} catch (JSONException e) {}
		return risposta;
	}

	/**
	 * Shows the message with OK and cancel labels, passing this fragment and the name
	 * invioFormazione as the dialog's action.
	 */
	public void mostraMessaggioErrore(String Messaggio) {
		Utility.dialogOption(v.getContext(), v.getResources().getString(R.string.attenzione),
				Messaggio, v.getResources().getString(R.string.OK),
				v.getResources().getString(R.string.ANNULLA), this, "invioFormazione" , null);
	}

	/**
	 * Shows a statistics dialog for the pressed row and returns true, so the press is consumed and
	 * no click follows. A JSON error, such as a missing STATISTICHE or AVVERSARIO, is printed and
	 * no dialog appears.
	 */
	@Override
	public boolean onLongClick(View myView) {
		try {
			JSONObject calciatore = getCalciatoreByID(myView.getId());
			final Dialog dialog = new Dialog(v.getContext());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(v.getContext().LAYOUT_INFLATER_SERVICE);
			RelativeLayout dialogLayout = (RelativeLayout) inflater.inflate(R.layout.statcalc, null);
			JSONObject statCal;
			statCal = calciatore.getJSONObject("STATISTICHE");
			JSONObject avversario = statCal.getJSONObject("AVVERSARIO");
			TextView nomeCalc = (TextView) dialogLayout.findViewById(R.id.nomeCalc);
			nomeCalc.setText(calciatore.getString("CALCIATORE") + " (" + calciatore.getString("SQUADRA") + ")");

			TextView avvGio = (TextView) dialogLayout.findViewById(R.id.avvGiornata);
			// This text is replaced right below by the opponent line.
			avvGio.setText(calciatore.getString("CALCIATORE") + " (" + calciatore.getString("SQUADRA") + ")");
			if (avversario.getBoolean("CASA")) {
				avvGio.setText("Avversario: " + avversario.getString("SQUADRA") + " in casa");
			} else {
				avvGio.setText("Avversario: " + avversario.getString("SQUADRA") + " in trasferta");
			}

			TextView presenze = (TextView) dialogLayout.findViewById(R.id.presenze);
			// Appearances are shown out of VG's gioAttiva minus one, e.g. out of 20 when gioAttiva
			// is 21.
			presenze.setText("PRESENZE: " + String.valueOf(statCal.getInt("PRESENZE")) + "/" + String.valueOf(VG.getInstance().gioAttiva - 1));

			TextView media = (TextView) dialogLayout.findViewById(R.id.txtMedia);
			TextView fantamedia = (TextView) dialogLayout.findViewById(R.id.txtFantaMedia);
			TextView ammonizioni = (TextView) dialogLayout.findViewById(R.id.txtAmmonizione);
			TextView espulsioni = (TextView) dialogLayout.findViewById(R.id.txtEspulsioni);
			TextView golsegnati = (TextView) dialogLayout.findViewById(R.id.txtGolSegnati);
			TextView golsubiti = (TextView) dialogLayout.findViewById(R.id.txtGolSubiti);
			TextView rigsegnati = (TextView) dialogLayout.findViewById(R.id.txtRigSegnati);
			TextView rigsbagliati = (TextView) dialogLayout.findViewById(R.id.txtRigSbagliati);
			TextView assist = (TextView) dialogLayout.findViewById(R.id.txtAssist);
			TextView assistfermo = (TextView) dialogLayout.findViewById(R.id.txtAssistFermo);
			TextView golpartita = (TextView) dialogLayout.findViewById(R.id.txtGolPartita);
			TextView golpareggio = (TextView) dialogLayout.findViewById(R.id.txtGolPareggio);
			TextView autogol = (TextView) dialogLayout.findViewById(R.id.txtAutogol);
			TextView rigparati = (TextView) dialogLayout.findViewById(R.id.txtRigParati);

			// When MEDIA is null, the averages show N/A and every total shows 0 without reading
			// the other keys; otherwise the totals are read under keys such as sum(AMMONIZIONE),
			// exactly as named.
			if (!statCal.isNull("MEDIA")) {
				// String.format without a locale uses the device default, so the decimal separator
				// may be a comma.
				media.setText(String.format("%.1f", statCal.getDouble("MEDIA")));
				fantamedia.setText(String.format("%.1f", statCal.getDouble("FANTAMEDIA")));
				ammonizioni.setText(String.valueOf(statCal.getInt("sum(AMMONIZIONE)")));
				espulsioni.setText(String.valueOf(statCal.getInt("sum(ESPULSIONE)")));
				golsegnati.setText(String.valueOf(statCal.getInt("sum(GOL_SEGNATI)")));
				golsubiti.setText(String.valueOf(statCal.getInt("sum(GOL_SUBITI)")));
				rigsegnati.setText(String.valueOf(statCal.getInt("sum(RIGORI_SEGNATI)")));
				rigsbagliati.setText(String.valueOf(statCal.getInt("sum(RIGORI_SBAGLIATI)")));
				assist.setText(String.valueOf(statCal.getInt("sum(ASSIST)")));
				assistfermo.setText(String.valueOf(statCal.getInt("sum(ASSIST_FERMO)")));
				golpartita.setText(String.valueOf(statCal.getInt("sum(GOL_PARTITA)")));
				golpareggio.setText(String.valueOf(statCal.getInt("sum(GOL_PAREGGIO)")));
				autogol.setText(String.valueOf(statCal.getInt("sum(AUTOGOL)")));
				rigparati.setText(String.valueOf(statCal.getInt("sum(RIGORI_PARATI)")));
			} else {
				media.setText("N/A");
				fantamedia.setText("N/A");
				ammonizioni.setText("0");
				espulsioni.setText("0");
				golsegnati.setText("0");
				golsubiti.setText("0");
				rigsegnati.setText("0");
				rigsbagliati.setText("0");
				assist.setText("0");
				assistfermo.setText("0");
				golpartita.setText("0");
				golpareggio.setText("0");
				autogol.setText("0");
				rigparati.setText("0");
			}

			dialog.setContentView(dialogLayout);
			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Opens FormazioneSchierata with the current lineup. It needs 11 starters, otherwise an
	 * informational dialog is shown instead. The extras hold the starters and bench as JSON array
	 * strings, the starters' count per role, the round header and the competition name. Any
	 * failure is only printed.
	 */
	public void creaViewCampoCalcio() throws JSONException {
		Intent form_intent = new Intent(v.getContext(), FormazioneSchierata.class);
		Bundle data;
		try {
			if (!formazioneCompleta("T")) {
				Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.formazioneIncompleta),
						v.getContext().getResources().getString(R.string.noInfografica), v.getContext().getResources().getString(R.string.OK), null, null, null, null);
			} else {
				data = new Bundle();
				data.putString("SCHIERATI", getSchieratiForShare(R.id.TITOLARI));
				data.putString("PANCHINARI", getSchieratiForShare(R.id.PANCHINARI));
				data.putInt("P", getNumRuolo(R.id.TITOLARI, "P"));
				data.putInt("D", getNumRuolo(R.id.TITOLARI, "D"));
				data.putInt("C", getNumRuolo(R.id.TITOLARI, "C"));
				data.putInt("A", getNumRuolo(R.id.TITOLARI, "A"));

				JSONObject comp = VG.getInstance().filteredCompLega.get(selectedIndexComp);
				String gioComp = "Giornata " + String.valueOf(comp.getInt("GIORNATA_ATTUALE")) + " - Serie A " + String.valueOf(VG.getInstance().gioAttiva);
				data.putString("GIORNATA_COMP", gioComp);
				data.putString("NOME", comp.getString("NOME"));

				form_intent.putExtras(data);
				v.getContext().startActivity(form_intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the lineup data for the newly selected competition; goToInviaFormazioneOK, named as
	 * a string, handles the reply.
	 */
	public void goToInviaFormazione(){
		JSONObject datiChiamata = new JSONObject();
		try {
			datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
			datiChiamata.put("id_competizione", VG.getInstance().filteredCompLega.get(selectedIndexComp).getString("ID_COMPETIZIONE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Network(v.getContext(),
				Network.getFullUrl(v.getContext(), R.string.getInvioFormazioneService),
				datiChiamata,
				"GET", getResources().getString(R.string.getInvioFormazioneMessage), this, "goToInviaFormazioneOK", true);
	}

	/**
	 * Rebuilds the screen for the selected competition. The index goes in a bundle handed to
	 * Utility.setFragmentRipostaBundle for a new instance, the current entry is popped, and the
	 * new fragment replaces the content of R.id.frame with its own back-stack entry, so switching
	 * competitions does not pile up entries.
	 */
	public void goToInviaFormazioneOK() {
		InvioFormazione fragment = new InvioFormazione();
		Bundle inviaFormazioneBundle = new Bundle();
		inviaFormazioneBundle.putInt("selectedCompIndex", selectedIndexComp);
		Utility.setFragmentRipostaBundle(fragment, inviaFormazioneBundle);
		getFragmentManager().popBackStack();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
