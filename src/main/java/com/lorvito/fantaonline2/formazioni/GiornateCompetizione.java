/*
 * Lays out one button per matchday of the chosen competition in rows of up to six, and opens the
 * lineups of a matchday when its button is tapped. The matchdays come from the "output" array of
 * the response bundle. loadActivity enables only those whose GIORNATA_TORNEO does not exceed VG's
 * gioAttiva. A tap sends a Network request, after which goToFormazioniOK opens Formazioni. Picking
 * another competition in the toolbar requests its matchdays, and goToGiornateCompOK swaps in a
 * fresh GiornateCompetizione.
 */
package com.lorvito.fantaonline2.formazioni;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;
import com.lorvito.fantaonline2.network.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiornateCompetizione extends Fragment implements View.OnClickListener {

    private View v;
    private JSONArray giornate;
    private JSONObject giornata;

    private Fragment questoFragment;

    /**
     * Index into VG.compLega naming the competition whose ids are sent. It starts from the
     * "selectedCompIndex" argument and changes when the spinner picks another competition.
     */
    int selectedIndexComp;

    public GiornateCompetizione() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        v = inflater.inflate(R.layout.giornate_competizione, container, false);

        questoFragment = this;

        selectedIndexComp = getArguments().getInt("selectedCompIndex");

        ((NavigationDrawer) getActivity()).toolbarSettings(false, true, false, null);

        AdapterView.OnItemSelectedListener awComp = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position,
                                       long id) {
                // Compares with the index this screen was opened with, not with selectedIndexComp,
                // so reselecting the original competition does nothing.
                if (questoFragment.getArguments().getInt("selectedCompIndex") != position) {
                    selectedIndexComp = position;
                    goToGiornateComp();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        };

        ((NavigationDrawer) getActivity()).setToolbarCompetizioni(awComp, true, getArguments().getInt("selectedCompIndex"));

        try {
            loadActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public void loadActivity() throws JSONException {

        TableLayout tbl = (TableLayout) v.findViewById(R.id.GIORNATE);
        tbl.removeAllViews();

        giornate = Utility.getFragmentRipostaBundle(this).getJSONArray("output");

        TableRow newRow = new TableRow(v.getContext());

        // Six cells per row, or fewer when there are fewer matchdays so a single row still fills
        // the width; each cell gets weight 1/perriga, for example 1/6.
        int perriga = 6;
        if (giornate.length() < perriga)
            perriga = giornate.length();

        float perc = (1f / perriga);
        TableRow.LayoutParams gioPar = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, perc);

        // Holds how many buttons are placed so far. When it reaches a multiple of perriga, the
        // full row is added and a new one is started before the next button. With 14 matchdays the
        // rows hold 6, 6 and then 2.
        int numgio = 1;
        for (int i = 0; i < giornate.length(); i++) {

            if (numgio % perriga == 0) {
                tbl.addView(newRow);
                newRow = new TableRow(v.getContext());
            }

            giornata = giornate.getJSONObject(i);

            Button pulsanteGiornata = new Button(v.getContext());

            pulsanteGiornata.setLayoutParams(gioPar);
            pulsanteGiornata.setText(giornata.getString("ID_GIORNATA"));
            pulsanteGiornata.setGravity(Gravity.CENTER);
            pulsanteGiornata.setBackgroundResource(R.color.primaryColor);

            // Later matchdays stay disabled and get no click listener.
            if (giornata.getInt("GIORNATA_TORNEO") <= VG.getInstance().gioAttiva) {
                pulsanteGiornata.setClickable(true);
                // The id carries ID_GIORNATA so onClick can tell which matchday was tapped.
                pulsanteGiornata.setId(giornata.getInt("ID_GIORNATA"));
                pulsanteGiornata.setOnClickListener(this);
                pulsanteGiornata.setEnabled(true);
                pulsanteGiornata.setBackgroundDrawable(VG.getStatesButton(v.getContext(), R.color.primary_dark, R.color.primaryColor));
            }
            else pulsanteGiornata.setEnabled(false);

            newRow.addView(pulsanteGiornata);

            numgio = i + 1;
        }
        int celleVuote = 0;

        // celle vuote per completare l'ultima riga
        if (numgio % perriga != 0) {
            // Pads the last row so its buttons keep the width of those above. With 14 matchdays,
            // 14 % 6 = 2, so 6 - 2 = 4 blank cells are added.
            celleVuote = perriga - (numgio % perriga);
        }

        for (int i = 0; i < celleVuote; i++) {

            TextView pulsanteGiornata = new TextView(v.getContext());
            pulsanteGiornata.setLayoutParams(gioPar);
            pulsanteGiornata.setText(" ");
            pulsanteGiornata.setGravity(Gravity.CENTER);
            newRow.addView(pulsanteGiornata);
        }

        tbl.addView(newRow);
    }

    /**
     * Set in onClick and read in goToFormazioniOK, so it always refers to the last tapped
     * matchday.
     */
    private int currentGiornata;

    @Override
    public void onClick(View v) {

        JSONObject datiChiamata = new JSONObject();

        try {

            datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_competizione", VG.getInstance().compLega.get(selectedIndexComp).getString("ID_COMPETIZIONE"));
            currentGiornata = v.getId();
            datiChiamata.put("id_giornata", String.valueOf(currentGiornata));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passes Network this fragment and the name of goToFormazioniOK, together with the league,
        // competition and matchday ids.
        new Network(v.getContext(), Network.getFullUrl(v.getContext(), R.string.getFormazioniGiornataService), datiChiamata, "GET", getResources().getString(R.string.getFormazioniGiornataMessage), this, "goToFormazioniOK", true);
    }

    public void goToFormazioniOK() {

        Formazioni fragment = new Formazioni();
        Bundle giornateComp = new Bundle();
        try {
            // Relies on ID_GIORNATA n sitting at index n - 1 of giornate, so matchday 3 must be at
            // index 2.
            giornata = giornate.getJSONObject(currentGiornata - 1);
            giornateComp.putString("CALCOLATA", giornata.getString("CALCOLATA"));
            // PageFormazioniAdapter compares this user id with each ID_SQUADRA to choose the
            // starting page.
            giornateComp.putInt("SQUADRA_CORRENTE", VG.getInstance().id_user);
            giornateComp.putString("TIPO_FASE_GIRONI", giornata.getString("TIPO_FASE_GIRONI"));
            giornateComp.putString("TIPO_COMPETIZIONE", VG.getInstance().compLega.get(selectedIndexComp).getString("TIPO_COMPETIZIONE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utility.setFragmentRipostaBundle(fragment, giornateComp);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        // Kept on the back stack so going back returns to this matchday grid.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void goToGiornateComp() {

        JSONObject datiChiamata = new JSONObject();

        try {

            datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_competizione", VG.getInstance().compLega.get(selectedIndexComp).getString("ID_COMPETIZIONE"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Network(v.getContext(), Network.getFullUrl(v.getContext(), R.string.getGiornateCompetizioneService), datiChiamata, "GET", getResources().getString(R.string.getGiornateCompetizioneMessage), this, "goToGiornateCompOK", true);
    }

    public void goToGiornateCompOK() {

        GiornateCompetizione fragment = new GiornateCompetizione();

        Bundle giornateComp = new Bundle();

        giornateComp.putInt("selectedCompIndex", selectedIndexComp);

        Utility.setFragmentRipostaBundle(fragment, giornateComp);

        // Pops this screen's own entry first, so switching competitions replaces the grid rather
        // than stacking another one on top.
        getFragmentManager().popBackStack();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
