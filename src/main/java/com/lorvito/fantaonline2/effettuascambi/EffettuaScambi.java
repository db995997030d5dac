/*
 * Lets the user swap one of their own players for a same-role player not marked as theirs, using a
 * JSON player list obtained through Utility. loadActivity splits the players into mine and others
 * and fills three spinners. Changing my player or the club re-filters the others' spinner through
 * reloadAltri. The transfer button asks for confirmation; effettuaScambio sends the pair to the
 * server, and mostraMessaggio, on a success code, swaps the players locally and updates the
 * selected league's counters in the shared VG state before redrawing the header. mioSelezionato
 * and altroSelezionato carry the chosen pair across that dialog and network round-trip.
 */
package com.lorvito.fantaonline2.effettuascambi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;
import com.lorvito.fantaonline2.network.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffettuaScambi extends Fragment {

    /**
     * Root of the inflated layout; every findViewById here goes through it, so it must be set
     * before loadActivity runs.
     */
    private View v;
    Spinner spinnerSquadre;
    Spinner spinnerMiei;
    Spinner spinnerAltri;
    private TextView creditiResidui;
    private TextView scambiStagionali;
    private TextView scambiSessione;
    //dichiarazione adapter
    private CustomAdapterCalciatore adapterMiei;
    //array per spinner
    public List<Calciatore> arrayMieiCalciatori = new ArrayList<Calciatore>(); //Lista dei miei calciatori da mostrare nel dropdown
    public List<Squadra> arraySquadre = new ArrayList<Squadra>(); //Lista delle squadre da mostrare nel dropdown
    public List<Calciatore> arrayAltriCalciatori = new ArrayList<Calciatore>(); //Lista dei calciatori agli altri completa
    public List<Calciatore> arrayAltriCalciatoriFiltro = new ArrayList<Calciatore>(); //Lista dei calciatori agli altri filtrata

    /**
     * Set when the transfer button is pressed and read later by effettuaScambio and
     * mostraMessaggio, after the dialog and the server reply.
     */
    private Calciatore mioSelezionato;
    private Calciatore altroSelezionato;
    /**
     * This fragment, kept as Object and handed to Utility.dialogOption together with the method
     * name effettuaScambio.
     */
    private Object thisClass;

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = inflater.inflate(R.layout.effettua_scambio, container, false);
        thisClass = this;

        ((NavigationDrawer) getActivity()).toolbarSettings(false, false, false, "Effettua Scambi");

        // If the response is malformed, the exception is only printed and the view is still
        // returned, with whatever was built before the failure.
        try {
            loadActivity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    public void loadActivity() throws JSONException {
        // Each element describes one player with SQUADRA, RUOLO, CALCIATORE, ID_CALCIATORE, COSTO
        // and the boolean MIO, which decides whether the player goes to my list or to the others'
        // pool.
        JSONArray output = Utility.getFragmentRipostaBundle(this).getJSONArray("output");
        for (int i = 0; i < output.length(); i++) {
            JSONObject calciatore = output.getJSONObject(i);
            Calciatore calciatoreObj = new Calciatore(calciatore.getString("SQUADRA"),
                    calciatore.getString("RUOLO"),
                    calciatore.getString("CALCIATORE"),
                    calciatore.getInt("ID_CALCIATORE"),
                    calciatore.getInt("COSTO"));
            if (calciatore.getBoolean("MIO")) {
                arrayMieiCalciatori.add(calciatoreObj);
            } else {
                arrayAltriCalciatori.add(calciatoreObj);
            }

            // A club entry is added for every player, mine included, so duplicates are expected
            // and removed below.
            Squadra squadraObj = new Squadra(calciatore.getString("SQUADRA"));
            arraySquadre.add(squadraObj);
        }
        //spinner miei calciatori
        spinnerMiei = (Spinner) v.findViewById(R.id.mieiGiocatori);
        Collections.sort(arrayMieiCalciatori, new CustomComparatorCalciatore());
        adapterMiei = new CustomAdapterCalciatore(v.getContext(), R.layout.spinner_calc, arrayMieiCalciatori);
        spinnerMiei.setAdapter(adapterMiei);
        // A different player of mine may have a different role, so the others' list is rebuilt.
        spinnerMiei.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                reloadAltri();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //spinner squadre
        Set<Squadra> hs = new HashSet<>();
        // Passing through a HashSet drops duplicate clubs via Squadra.equals and hashCode but
        // loses order, hence the sort that follows.
        hs.addAll(arraySquadre);
        arraySquadre.clear();
        arraySquadre.addAll(hs);

        spinnerSquadre = (Spinner) v.findViewById(R.id.squadreTorneo);

        Collections.sort(arraySquadre, new CustomComparatorSquadra());

        CustomAdapterSquadra adapterSquadre = new CustomAdapterSquadra(v.getContext(), R.layout.spinner_squadra, arraySquadre);
        spinnerSquadre.setAdapter(adapterSquadre);
        // Changing the club rebuilds the others' list for that club.
        spinnerSquadre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                reloadAltri();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        //spinnerAltri
        reloadAltri();

        creditiResidui = (TextView) v.findViewById(R.id.creditiResidui);
        scambiStagionali = (TextView) v.findViewById(R.id.scambiStagionali);
        scambiSessione = (TextView) v.findViewById(R.id.scambiSessione);

        // aggiornaTestata writes into the three text views, so it must come after they are looked
        // up.
        aggiornaTestata();

        //Button Trasferisci
        final Button trasferisci = (Button) v.findViewById(R.id.trasferisciButton);
        trasferisci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player of that role at the chosen club there is nobody to trade with.
                if (spinnerAltri.getSelectedItemPosition() < 0)
                    return;
                // Positions map straight into the lists because each spinner's adapter is backed
                // by the same list object: arrayMieiCalciatori for mine and the latest
                // arrayAltriCalciatoriFiltro for the others.
                mioSelezionato = arrayMieiCalciatori.get(spinnerMiei.getSelectedItemPosition());
                altroSelezionato = arrayAltriCalciatoriFiltro.get(spinnerAltri.getSelectedItemPosition());

                int costo = (mioSelezionato.getQuotazione() - altroSelezionato.getQuotazione());

                String dettagliOp = "";
                if (costo > 0) {
                    dettagliOp = "Con questa operazione guadagnerai " + Integer.toString(costo) + " crediti";
                } else if (costo < 0) {
                    costo = Math.abs(costo);
                    dettagliOp = "Con questa operazione ci rimetterai " + Integer.toString(costo) + " crediti";
                } else {
                    dettagliOp = "Questa operazione non ti costerà nulla";
                }

                String testo = "Sei sicuro di voler effettuare lo scambio tra " +
                        mioSelezionato.getNome() + " (" + mioSelezionato.getSquadra() + ") e " +
                        altroSelezionato.getNome() + " (" + altroSelezionato.getSquadra() + ")? " + dettagliOp;

                // Passes this fragment and the method name effettuaScambio, which sends the trade
                // request.
                Utility.dialogOption(v.getContext(), v.getResources().getString(R.string.confermaScambio),
                        testo, v.getResources().getString(R.string.OK),
                        v.getResources().getString(R.string.ANNULLA), thisClass, "effettuaScambio", null);

            }
        });
    }

    /**
     * Sends the league id with the outgoing (esce) and incoming (entra) player ids as strings, and
     * names mostraMessaggio for the reply; both selected players must already be set.
     */
    public void effettuaScambio() {
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("esce", Integer.toString(mioSelezionato.getIdCalciatore()));
            datiChiamata.put("entra", Integer.toString(altroSelezionato.getIdCalciatore()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Network(v.getContext(), Network.getFullUrl(v.getContext(), R.string.putScambioService), datiChiamata,
                "GET", getResources().getString(R.string.putScambioMessage), this, "mostraMessaggio", true);
    }

    /**
     * Acts only when the reply stored in VG has codice 1; any other code leaves lists and counters
     * unchanged.
     */
    public void mostraMessaggio() throws JSONException {
        if (VG.getInstance().rispostaJson.getInt("codice") == 1) {
            // The swap comes first so that reloadAltri filters by the role of the newly selected
            // player, which invertiCalciatori makes the incoming one.
            invertiCalciatori();
            reloadAltri();

            JSONObject risposta = VG.getInstance().rispostaJson.getJSONObject("output");

            JSONObject lega = VG.getInstance().legheUtente.get(VG.getInstance().indexSelectLega);

            int scambiStag = lega.getInt("SCAMBI_STAGIONE") + 1;
            // Mirrors the button's cost: with 100 credits, giving a 20-value player for a 15-value
            // one stores 105.
            int nuoviResidui = lega.getInt("CREDITI_RESIDUI") + mioSelezionato.getQuotazione() - altroSelezionato.getQuotazione();
            lega.put("CREDITI_RESIDUI", nuoviResidui);
            lega.put("SCAMBI_STAGIONE", scambiStag);
            // Session, market and season limits come from the server reply, while the season count
            // and the credits are computed locally.
            lega.put("SCAMBI_SESSIONE", risposta.getInt("SCAMBI_SESSIONE"));
            lega.put("SCAMBI_MERCATO", risposta.getInt("SCAMBI_MERCATO"));
            lega.put("SCAMBI", risposta.getInt("SCAMBI"));

            VG.getInstance().legheUtente.set(VG.getInstance().indexSelectLega, lega);

            aggiornaTestata();

            Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.esitooper),
                    v.getContext().getResources().getString(R.string.scambioEffettuato),
                    v.getContext().getResources().getString(R.string.OK), null, null, null, null);
        }
    }

    /**
     * Builds a new list of the others' players at the given club with exactly the given role,
     * sorted by the player comparator, and stores it in arrayAltriCalciatoriFiltro, which the
     * transfer button indexes by the others' spinner position.
     */
    private List<Calciatore> getCalciatoriSquadra(Squadra squadraFiltro, String ruolo) {
        List<Calciatore> calciatoriFiltrati = new ArrayList<Calciatore>();

        for (int i = 0; i < arrayAltriCalciatori.size(); i++) {
            Calciatore actCalc = arrayAltriCalciatori.get(i);
            if (actCalc.getSquadra().equals(squadraFiltro.getNomeSquadra()) && actCalc.getRuolo().equals(ruolo)) {
                calciatoriFiltrati.add(actCalc);
            }
        }

        Collections.sort(calciatoriFiltrati, new CustomComparatorCalciatore());
        arrayAltriCalciatoriFiltro = calciatoriFiltrati;
        return arrayAltriCalciatoriFiltro;
    }

    /**
     * Reads the selected positions of both the club spinner and my spinner, so it can run only
     * after both have adapters. Each call gives the others' spinner a new adapter over a freshly
     * filtered list. An empty result leaves no selection, which the button checks.
     */
    private void reloadAltri() {
        spinnerAltri = (Spinner) v.findViewById(R.id.altriGiocatori);
        CustomAdapterCalciatore adapterAltri = new CustomAdapterCalciatore(v.getContext(), R.layout.spinner_calc, getCalciatoriSquadra(arraySquadre.get(spinnerSquadre.getSelectedItemPosition()),
                arrayMieiCalciatori.get(spinnerMiei.getSelectedItemPosition()).getRuolo()));
        spinnerAltri.setAdapter(adapterAltri);

    }

    /**
     * Removes the first entry matching each player's id from its old list and adds that player to
     * the other list. It then re-sorts both lists and rebinds my spinner with the incoming player
     * selected.
     */
    private void invertiCalciatori() {
        //prima cancello gli oggetti
        for (int i = 0; i < arrayAltriCalciatori.size(); i++) {
            if (arrayAltriCalciatori.get(i).getIdCalciatore() == altroSelezionato.getIdCalciatore()) {
                arrayAltriCalciatori.remove(i);
                break;
            }
        }
        for (int i = 0; i < arrayMieiCalciatori.size(); i++) {
            if (arrayMieiCalciatori.get(i).getIdCalciatore() == mioSelezionato.getIdCalciatore()) {
                arrayMieiCalciatori.remove(i);
                break;
            }
        }

        //poi li reinserisco
        arrayAltriCalciatori.add(mioSelezionato);
        arrayMieiCalciatori.add(altroSelezionato);

        Collections.sort(arrayAltriCalciatori, new CustomComparatorCalciatore());
        Collections.sort(arrayMieiCalciatori, new CustomComparatorCalciatore());


        adapterMiei = new CustomAdapterCalciatore(v.getContext(), R.layout.spinner_calc, arrayMieiCalciatori);
        spinnerMiei.setAdapter(adapterMiei);

        // Selects the player just received, so reloadAltri and the next trade start from him.
        spinnerMiei.setSelection(getPositionMioCalc());

    }

    /**
     * Index of altroSelezionato in my sorted list, or 0 when it is absent.
     */
    private int getPositionMioCalc() {
        int posizione = 0;
        for (int i = 0; i < arrayMieiCalciatori.size(); i++) {
            if (arrayMieiCalciatori.get(i).getIdCalciatore() == altroSelezionato.getIdCalciatore()) {
                posizione = i;
                break;
            }
        }
        return posizione;
    }

    /**
     * Fills the header from the selected league in VG: credits, season trades as done/allowed and
     * session trades as done/allowed. With SCAMBI_SESSIONE 1 and no SCAMBI_MERCATO key, the
     * session line reads 1/0.
     */
    private void aggiornaTestata() {
        JSONObject lega = VG.getInstance().legheUtente.get(VG.getInstance().indexSelectLega);
        try {
            String scambiAmmessiSessione = lega.optString("SCAMBI_MERCATO", null);
            if (scambiAmmessiSessione == null) {
                scambiAmmessiSessione = "0";
            }
            String scambiAmmessiStagione = lega.getString("SCAMBI");

            creditiResidui.setText(lega.getString("CREDITI_RESIDUI"));
            scambiStagionali.setText(lega.getString("SCAMBI_STAGIONE") + "/" + scambiAmmessiStagione);
            scambiSessione.setText(lega.getString("SCAMBI_SESSIONE") + "/" + scambiAmmessiSessione);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
