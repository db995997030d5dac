/*
 * Shows one matchday of a competition as a table of team rows, built from the matchday JSON passed
 * to the constructor. The constructor copies the needed fields, and onCreateView draws the rows:
 * head-to-head pairs through aggiungiScontri for competition types A and B, or one row per
 * LOG_CALCOLO entry for types C and D. Scores appear only when CALCOLATA is "1" or isExit is set.
 * Tapping a team row stores its id in squadraCorrente and starts a network request, naming
 * goToFormazioniOK as the callback, which then swaps in the Formazioni fragment.
 */
package com.lorvito.fantaonline2.calendario;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;
import com.lorvito.fantaonline2.formazioni.Formazioni;
import com.lorvito.fantaonline2.network.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each team row is its own click listener target, so onClick must tell rows apart by view id.
 */
public class PaginaCalendario extends Fragment implements View.OnClickListener {
    private JSONObject giornata;
    private View view;
    private String calcolata;
    private String tipoGiorn;
    private JSONArray logCalcolo;
    private JSONArray scontriA;
    private JSONArray scontriB;
    /**
     * Matchday number in the football calendar (GIORNATA_TORNEO), compared with VG's active
     * matchday to decide activeScreen and row clickability.
     */
    private int numTorneo;
    /**
     * Matchday number within the competition (ID_GIORNATA), shown in the title and sent as
     * id_giornata.
     */
    private int numComp;
    private JSONObject comp;
    private FragmentManager afm;
    /**
     * Team id taken from the tapped row in onClick and read later by goToFormazioniOK, so the
     * callback must run after that click.
     */
    private int squadraCorrente;
    /**
     * Only the value 1 matters: it hides the no-exit message; any other value, including the
     * default 0, hides the matchday table instead.
     */
    private int codice;
    /**
     * When true, scores are shown even if the matchday is not calculated, and each team name gets
     * its N_TIT value in parentheses.
     */
    private boolean isExit;

    /**
     * Used by the system to recreate the page: with no matchday it shows no rows.
     */
    public PaginaCalendario() {
    }

    /**
     * All fields, including codice and isExit, are set only when myGio is non-null; otherwise they
     * keep Java defaults and afm is the only field set.
     */
    public PaginaCalendario(FragmentManager myAfm, JSONObject myGio, Boolean trovato, boolean exitpoll, int myCod) {
        afm = myAfm;
        giornata = myGio;
        if (giornata != null) {
            try {
                isExit=exitpoll;
                codice = myCod;
                numTorneo = giornata.getInt("GIORNATA_TORNEO");
                numComp = giornata.getInt("ID_GIORNATA");
                calcolata = giornata.getString("CALCOLATA");
                tipoGiorn = giornata.getString("TIPO_FASE_GIRONI");
                logCalcolo = giornata.getJSONArray("LOG_CALCOLO");
                comp = VG.getCompById(giornata.getInt("ID_COMPETIZIONE"));
                // Both A and B competitions carry group A matches, so scontriA is read for either
                // type.
                if ((comp.getString("TIPO_COMPETIZIONE").equals("A") || comp.getString("TIPO_COMPETIZIONE").equals("B"))) {
                    scontriA = giornata.getJSONArray("SCONTRI_GIRONE_A");
                }
                // A second group exists only for type B with an empty phase; in a knockout phase
                // only scontriA is used.
                if (comp.getString("TIPO_COMPETIZIONE").equals("B") && tipoGiorn.equals("")) {
                    scontriB = giornata.getJSONArray("SCONTRI_GIRONE_B");
                }
                // Moves the active screen to this page when its calendar matchday is at or past
                // the active one and no earlier page was flagged; ID_GIORNATA 5 gives index 4, so
                // activeScreen is zero-based.
                if(numTorneo>=VG.getInstance().gioAttiva && trovato==false)
                {
                    VG.getInstance().activeScreen=numComp-1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.pagina_calendario, container, false);

        // The two views are exclusive: one of the message and the matchday block is always hidden.
        if(codice==1)
        {
            TextView messView = (TextView) view.findViewById(R.id.messaggioNoExit);
            messView.setVisibility(View.GONE);
        }
        else
        {
            LinearLayout LL=(LinearLayout) view.findViewById(R.id.giornataCalendario);
            LL.setVisibility(View.GONE);
        }




        if (giornata != null) {
            TextView gioComp = (TextView) view.findViewById(R.id.giornata);
            // For example, ID_GIORNATA 3 and GIORNATA_TORNEO 12 produce "Giornata 3 - Serie A 12".
            gioComp.setText("Giornata " + String.valueOf(numComp) + " - Serie A " + String.valueOf(numTorneo));
            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.CALENDARIO);
            try {
                if (comp.getString("TIPO_COMPETIZIONE").equals("A") || comp.getString("TIPO_COMPETIZIONE").equals("B")) {
                    aggiungiScontri(scontriA, comp.getString("TIPO_COMPETIZIONE"), "A", tipoGiorn, tableLayout);
                    if (comp.getString("TIPO_COMPETIZIONE").equals("B") &&  tipoGiorn.equals("")) {
                        aggiungiScontri(scontriB, comp.getString("TIPO_COMPETIZIONE"), "B", tipoGiorn, tableLayout);
                    }
                }
                // These defaults persist across the loop; when the matchday is neither calculated
                // nor in exit mode every row shows "-" in both score columns.
                String gol = "-";
                String punti= "-";
                StringBuilder nomeSquadra=new StringBuilder();
                // Type C rows show name, PUNTI_FORMULA_UNO in the middle column and PUNTEGGIO on
                // the right, in LOG_CALCOLO order.
                if (comp.getString("TIPO_COMPETIZIONE").equals("C")) {
                    for (int t = 0; t < logCalcolo.length(); t++) {
                        JSONObject logCal = logCalcolo.getJSONObject(t);
                        // The builder is reused for every row, so it is cleared before each name.
                        nomeSquadra.setLength(0);
                        nomeSquadra.append(logCal.getString("NOME_SQUADRA"));
                        if (calcolata.equals("1") || isExit) {
                            gol = String.valueOf(logCal.getInt("PUNTI_FORMULA_UNO"));
                            punti = String.valueOf(logCal.getDouble("PUNTEGGIO"));
                            if(isExit)
                            {
                                nomeSquadra.append(" (");
                                nomeSquadra.append(logCal.getString("N_TIT"));
                                nomeSquadra.append(")");
                            }

                        }
                        addRiga(tableLayout, logCal.getInt("ID_USER"), nomeSquadra.toString(), gol, punti);
                        VG.addRigaSep(view.getContext(),tableLayout,1);
                    }
                }
                // Type D rows have no middle value; the empty string is passed explicitly.
                if (comp.getString("TIPO_COMPETIZIONE").equals("D")) {
                    for (int t = 0; t < logCalcolo.length(); t++) {
                        JSONObject logCal = logCalcolo.getJSONObject(t);
                        nomeSquadra.setLength(0);
                        nomeSquadra.append(logCal.getString("NOME_SQUADRA"));
                        if (calcolata.equals("1") || isExit) {
                            punti = String.valueOf(logCal.getDouble("PUNTEGGIO"));

                            if(isExit)
                            {
                                nomeSquadra.append(" (");
                                nomeSquadra.append(logCal.getString("N_TIT"));
                                nomeSquadra.append(")");
                            }
                        }
                        // Row ids here come from ID_USER, which is what onClick later reads back
                        // as the team id.
                        addRiga(tableLayout, logCal.getInt("ID_USER"), nomeSquadra.toString(), "", punti);
                        VG.addRigaSep(view.getContext(),tableLayout,1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return view;
    }

    /**
     * Appends an optional heading row, then two rows per match (home then away) followed by a
     * separator.
     */
    private void aggiungiScontri(JSONArray scontriArr, String tipoComp, String girone, String fase, TableLayout tableLayout) {
        JSONObject scontro;
        StringBuilder nomeSquadra=new StringBuilder();
        // Heading rows use id -1, which keeps them unclickable in addRiga, and empty score
        // strings, which make them bold.
        if (tipoComp.equals("B") && fase.equals("")) {
            addRiga(tableLayout, -1, "Girone " + girone, "", "");
            VG.addRigaSep(view.getContext(),tableLayout,2);
        }
        if (tipoComp.equals("B") && !fase.equals("")) {
            // Needs a phase of at least two characters; the first two select the label, for
            // example "QR..." gives "Quarti Ritorno". An unknown prefix adds no heading but still
            // adds the separator.
            String primoCar = fase.substring(0, 2);
            if (primoCar.equals("OA"))
                addRiga(tableLayout, -1, "Ottavi Andata", "", "");
            else if (primoCar.equals("QA"))
                addRiga(tableLayout, -1, "Quarti Andata", "", "");
            else if (primoCar.equals("SA"))
                addRiga(tableLayout, -1, "Semifinale Andata", "", "");
            else if (primoCar.equals("FA"))
                addRiga(tableLayout, -1, "Finale Andata", "", "");
            else if (primoCar.equals("OR"))
                addRiga(tableLayout, -1, "Ottavi Ritorno", "", "");
            else if (primoCar.equals("QR"))
                addRiga(tableLayout, -1, "Quarti Ritorno", "", "");
            else if (primoCar.equals("SR"))
                addRiga(tableLayout, -1, "Semifinale Ritorno", "", "");
            else if (primoCar.equals("FR"))
                addRiga(tableLayout, -1, "Finale Ritorno", "", "");
            VG.addRigaSep(view.getContext(),tableLayout,2);
        }
        // Declared outside the loop, so uncalculated rows show "-"; once calculated, each team
        // overwrites both values before its row is added.
        String gol="-";
        String punti="-";
        for (int i = 0; i < scontriArr.length(); i++) {
            try {
                scontro = scontriArr.getJSONObject(i);
                JSONObject logSquadra;

                nomeSquadra.setLength(0);
                nomeSquadra.append(scontro.getString("NOME_CASA"));
                if (calcolata.equals("1") || isExit) {
                    // Points come from the team's LOG_CALCOLO entry, while goals come from the
                    // match object itself.
                    logSquadra = getLogCalcoloSquadra(scontro.getInt("ID_CASA"));
                    punti = String.valueOf(logSquadra.getDouble("PUNTEGGIO"));
                    gol = String.valueOf(scontro.getInt("GOL_CASA"));
                    if(isExit)
                    {
                        nomeSquadra.append(" (");
                        nomeSquadra.append(logSquadra.getString("N_TIT"));
                        nomeSquadra.append(")");
                    }
                }
                addRiga(tableLayout, scontro.getInt("ID_CASA"), nomeSquadra.toString(), gol, punti);
                nomeSquadra.setLength(0);
                nomeSquadra.append(scontro.getString("NOME_TRASFERTA"));
                if (calcolata.equals("1") || isExit) {
                    logSquadra = getLogCalcoloSquadra(scontro.getInt("ID_TRASFERTA"));
                    punti = String.valueOf(logSquadra.getDouble("PUNTEGGIO"));
                    gol = String.valueOf(scontro.getInt("GOL_TRASFERTA"));
                    if(isExit)
                    {
                        nomeSquadra.append(" (");
                        nomeSquadra.append(logSquadra.getString("N_TIT"));
                        nomeSquadra.append(")");
                    }
                }
                addRiga(tableLayout, scontro.getInt("ID_TRASFERTA"), nomeSquadra.toString(), gol, punti);
                VG.addRigaSep(view.getContext(),tableLayout,1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a three-column row weighted 0.6/0.2/0.2: team name, middle value (goals or formula
     * points), and score aligned right.
     */
    private void addRiga(TableLayout tbl, int id_squadra, String squadra, String punti, String punteggio) {
        TableRow newRow = new TableRow(getActivity().getApplicationContext());
        TextView squadraV = new TextView(getActivity().getApplicationContext());
        TextView puntiV = new TextView(getActivity().getApplicationContext());
        TextView punteggioV = new TextView(getActivity().getApplicationContext());

        squadraV.setText(squadra);
        puntiV.setText(punti);
        punteggioV.setText(punteggio);

        // Both value columns empty marks a heading row, drawn in bold.
        if (punti.equals("") && punteggio.equals(""))
            squadraV.setTypeface(null, Typeface.BOLD);

        // The logged-in user's own row is fully bold so it stands out.
        if (id_squadra == VG.getInstance().id_user) {
            squadraV.setTypeface(null, Typeface.BOLD);
            puntiV.setTypeface(null, Typeface.BOLD);
            punteggioV.setTypeface(null, Typeface.BOLD);
        }

        squadraV.setTextColor(Color.BLACK);
        puntiV.setTextColor(Color.BLACK);
        punteggioV.setTextColor(Color.BLACK);

        punteggioV.setGravity(Gravity.RIGHT);
        puntiV.setGravity(Gravity.CENTER_HORIZONTAL);

        TableRow.LayoutParams squPar = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.6f);
        squadraV.setLayoutParams(squPar);
        newRow.addView(squadraV);

        TableRow.LayoutParams punPar = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.2f);
        puntiV.setLayoutParams(punPar);
        newRow.addView(puntiV);

        TableRow.LayoutParams pggPar = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.2f);
        punteggioV.setLayoutParams(pggPar);
        newRow.addView(punteggioV);

        // Rows become clickable only for teams (heading rows pass -1) and for matchdays up to the
        // active one, so heading rows and separators get no listener.
        if (id_squadra != -1 && numTorneo<=VG.getInstance().gioAttiva) {
            newRow.setClickable(true);
            newRow.setOnClickListener(this);
            // The row id carries the team id, so onClick can read it back through getId.
            newRow.setId(id_squadra);
            // Gives clickable rows a state drawable so a tap is visibly highlighted.
            newRow.setBackgroundDrawable(VG.getStates(getActivity(), R.color.primaryColor));
        }


        tbl.addView(newRow);
    }

    /**
     * Linear scan over LOG_CALCOLO for the first entry whose ID_SQUADRA matches; an entry that
     * fails to parse is skipped.
     */
    private JSONObject getLogCalcoloSquadra(int id_user) {
        JSONObject logCal = null;
        for (int t = 0; t < logCalcolo.length(); t++) {
            try {
                logCal = logCalcolo.getJSONObject(t);
                if (logCal.getInt("ID_SQUADRA") == id_user)
                    return logCal;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no match this returns the last entry read, or null when LOG_CALCOLO is empty.
        return logCal;
    }

    @Override
    public void onClick(View v) {
        // Request parameters identify league, competition and matchday; the team is not sent and
        // is kept in squadraCorrente instead.
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_competizione", comp.getString("ID_COMPETIZIONE"));
            datiChiamata.put("id_giornata", String.valueOf(numComp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row id was set to the team id in addRiga, so this recovers which team was tapped.
        squadraCorrente = v.getId();
        // Passes this fragment and the method name goToFormazioniOK so the network layer can call
        // back after the request.
        new Network(view.getContext(), Network.getFullUrl(view.getContext(), R.string.getFormazioniGiornataService), datiChiamata, "GET", getResources().getString(R.string.getFormazioniGiornataMessage), this, "goToFormazioniOK",true);
    }

    /**
     * Hands the matchday state and the tapped team to Formazioni through a Bundle, then replaces
     * the frame container.
     */
    public void goToFormazioniOK() {
        Formazioni fragment = new Formazioni();
        Bundle giornateComp = new Bundle();
        try {
            giornateComp.putString("CALCOLATA", giornata.getString("CALCOLATA"));
            giornateComp.putInt("SQUADRA_CORRENTE", squadraCorrente);
            giornateComp.putString("TIPO_FASE_GIRONI", giornata.getString("TIPO_FASE_GIRONI"));
            giornateComp.putString("TIPO_COMPETIZIONE", comp.getString("TIPO_COMPETIZIONE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utility.setFragmentRipostaBundle(fragment, giornateComp);
        // afm is set only by the argument constructor, so this needs a page built that way.
        FragmentTransaction fragmentTransaction = afm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        // Adding to the back stack lets Back return to this calendar page.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
