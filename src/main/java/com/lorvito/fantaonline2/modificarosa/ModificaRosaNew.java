/*
 * Builds a squad-editing screen. It reads the players from the fragment's response bundle and
 * sorts them into four role lists (P, D, C, A), plus a squad list of those flagged MIO. It shows
 * one role at a time, or the whole squad, in a ListView. The vista field selects the view: setBold
 * highlights the matching button, and aggiornaLista rebuilds the shared items list, using the
 * search box text as a filter. Tapping a player flips MIO and updates the per-role counts in
 * mapNumCalc and the remaining credits in residui. The menu save action sends the squad IDs to a
 * service, and on success the credits are written back into the league object.
 */
package com.lorvito.fantaonline2.modificarosa;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;
import com.lorvito.fantaonline2.network.Network;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModificaRosaNew extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root view inflated in onCreateView; every findViewById and context lookup in this class goes
     * through it, so loadActivity cannot run before it is set.
     */
    private View v;
    EntryAdapterListaCalciatori adapter;
    ListView listaCalciatori = null;
    /**
     * Flat list the adapter displays, mixing section headers and player rows; it is cleared and
     * refilled on every view change or search keystroke.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Per-role lists, filled once in loadActivity; their items are the objects placed in items, so
     * flipping MIO on a shown row also changes the entry here.
     */
    List<DettaglioCalciatoreItem> quotazioniP = new ArrayList<>();
    List<DettaglioCalciatoreItem> quotazioniD = new ArrayList<>();
    List<DettaglioCalciatoreItem> quotazioniC = new ArrayList<>();
    List<DettaglioCalciatoreItem> quotazioniA = new ArrayList<>();
    /**
     * Squad list covering every role: players flagged MIO at load plus those tapped later; getRosa
     * builds the saved squad from it.
     */
    List<DettaglioCalciatoreItem> quotazioniR = new ArrayList<>();
    /**
     * Squad size per role key P, D, C, A, shown on the role buttons; there is no entry for R.
     */
    Map<String, Integer> mapNumCalc = new HashMap<>();
    Button pButton;
    Button dButton;
    Button cButton;
    Button aButton;
    Button rButton;
    EditText cerca;
    /**
     * Credits left, starting from the league's CREDITI_RESIDUI and shifted by each player's COSTO
     * on selection; it can go negative.
     */
    private int residui;
    private String vista = "P";
    /**
     * Selected league object, read for the per-role limits and updated with the credits after a
     * successful save.
     */
    private JSONObject lega;
    JSONArray quotazioni;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        v = inflater.inflate(R.layout.modifica_rosa_new, container, false);
        ((NavigationDrawer) getActivity()).toolbarSettings(false, false, false, "Modifica Rosa");

        // Any setup failure, including a JSON error from the bundle, is only logged, and the
        // partly built view is still returned.
        try {
            loadActivity();
            getOverflowMenu();
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    public void loadActivity() throws JSONException {

        listaCalciatori = (ListView) v.findViewById(R.id.listaCalciatori);
        listaCalciatori.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Lists and counters are reset so a repeat call does not duplicate entries; each role key
        // must hold 0 before the loop because the increment below unboxes its current value.
        quotazioniP.clear();
        mapNumCalc.put("P", 0);
        quotazioniD.clear();
        mapNumCalc.put("D", 0);
        quotazioniC.clear();
        mapNumCalc.put("C", 0);
        quotazioniA.clear();
        mapNumCalc.put("A", 0);
        quotazioniR.clear();

        quotazioni = Utility.getFragmentRipostaBundle(this).getJSONArray("output");

        // Example: a D player flagged MIO goes into quotazioniD and also into quotazioniR, and the
        // D count goes from 0 to 1.
        for (int i = 0; i < quotazioni.length(); i++) {
            JSONObject calciatore = quotazioni.getJSONObject(i);
            switch (calciatore.getString("RUOLO")) {
                case "P":
                    quotazioniP.add(new DettaglioCalciatoreItem(calciatore));
                    break;
                case "D":
                    quotazioniD.add(new DettaglioCalciatoreItem(calciatore));
                    break;
                case "C":
                    quotazioniC.add(new DettaglioCalciatoreItem(calciatore));
                    break;
                case "A":
                    quotazioniA.add(new DettaglioCalciatoreItem(calciatore));
                    break;
            }
            // Squad membership is checked separately from the role switch, so an owned player
            // lands in both its role list and the squad list.
            if (calciatore.getBoolean("MIO")) {
                quotazioniR.add(new DettaglioCalciatoreItem(calciatore));
                mapNumCalc.put(calciatore.getString("RUOLO"), mapNumCalc.get(calciatore.getString("RUOLO")) + 1);
            }
        }

        cerca = (EditText) v.findViewById(R.id.cercaCalciatore);
        // Each keystroke rebuilds the current view through nascondiItem, so the filter always
        // applies to whatever vista is showing.
        cerca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            public void callSearch(String query) {
                nascondiItem(query);
            }
        });

        pButton = (Button) v.findViewById(R.id.pButton);
        pButton.setOnClickListener(this);

        dButton = (Button) v.findViewById(R.id.dButton);
        dButton.setOnClickListener(this);

        cButton = (Button) v.findViewById(R.id.cButton);
        cButton.setOnClickListener(this);

        aButton = (Button) v.findViewById(R.id.aButton);
        aButton.setOnClickListener(this);

        rButton = (Button) v.findViewById(R.id.rButton);
        rButton.setOnClickListener(this);

        // lega must be assigned before setResidui, because setResidui calls setNumCalc, which
        // reads the role limits from it.
        lega = VG.getInstance().legheUtente.get(VG.getInstance().indexSelectLega);
        residui = lega.getInt("CREDITI_RESIDUI");
        setResidui(residui);

        // setBold and the first list build both depend on the buttons and the search box found
        // above.
        items.clear();
        setBold();

        addIntestazione("P");
        // The first screen is the goalkeeper list, matching the initial vista value "P".
        addByRole(quotazioniP, "P", cerca.getText().toString());
        refreshList();
    }

    /**
     * Shows the credits with a dollar sign and puts the minus before it: -15 becomes "-$15" and 40
     * becomes "$40". It also refreshes the button counters first.
     */
    public void setResidui(int residuiMiei) {
        setNumCalc();
        TextView residui = (TextView) v.findViewById(R.id.creditiResiduiMod);
        if (residuiMiei >= 0)
            residui.setText("$" + String.valueOf(residuiMiei));
        else
            residui.setText("-$" + String.valueOf(Math.abs(residuiMiei)));
    }

    /**
     * Appends the section header for a role key; any other key, including R, adds nothing.
     */
    public void addIntestazione(String ruolo) {
        switch (ruolo) {
            case "P":
                items.add(new IntestazioneSezione("Portieri"));
                break;
            case "D":
                items.add(new IntestazioneSezione("Difensori"));
                break;
            case "C":
                items.add(new IntestazioneSezione("Centrocampisti"));
                break;
            case "A":
                items.add(new IntestazioneSezione("Attaccanti"));
                break;
        }
    }

    /**
     * The ROSA button shows the sum of the four role counts. Each role button shows count/limit
     * from the league, e.g. 2 goalkeepers with PORTIERI 3 gives "P\n(2/3)". A missing limit key
     * stops at that button, leaving later buttons unchanged.
     */
    public void setNumCalc() {
        int numtot = mapNumCalc.get("P") + mapNumCalc.get("D") + mapNumCalc.get("C") + mapNumCalc.get("A");
        rButton.setText("ROSA\n(" + String.valueOf(numtot) + ")");
        try {
            pButton.setText("P\n(" + Integer.toString(mapNumCalc.get("P")) + "/" + lega.getString("PORTIERI") + ")");
            dButton.setText("D\n(" + Integer.toString(mapNumCalc.get("D")) + "/" + lega.getString("DIFENSORI") + ")");
            cButton.setText("C\n(" + Integer.toString(mapNumCalc.get("C")) + "/" + lega.getString("CENTROCAMPISTI") + ")");
            aButton.setText("A\n(" + Integer.toString(mapNumCalc.get("A")) + "/" + lega.getString("ATTACCANTI") + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the button whose key equals vista gets bold text and its role colour; all others return
     * to the default font on grey.
     */
    public void setBold() {
        if (vista.equals("P")) {
            pButton.setTypeface(Typeface.DEFAULT_BOLD);
            pButton.setBackgroundResource(R.color.por);
        } else {
            pButton.setTypeface(Typeface.DEFAULT);
            pButton.setBackgroundResource(R.color.backgroundgrey);
        }

        if (vista.equals("D")) {
            dButton.setTypeface(Typeface.DEFAULT_BOLD);
            dButton.setBackgroundResource(R.color.dif);
        } else {
            dButton.setTypeface(Typeface.DEFAULT);
            dButton.setBackgroundResource(R.color.backgroundgrey);
        }

        if (vista.equals("C")) {
            cButton.setTypeface(Typeface.DEFAULT_BOLD);
            cButton.setBackgroundResource(R.color.cen);
        } else {
            cButton.setTypeface(Typeface.DEFAULT);
            cButton.setBackgroundResource(R.color.backgroundgrey);
        }

        if (vista.equals("A")) {
            aButton.setTypeface(Typeface.DEFAULT_BOLD);
            aButton.setBackgroundResource(R.color.att);
        } else {
            aButton.setTypeface(Typeface.DEFAULT);
            aButton.setBackgroundResource(R.color.backgroundgrey);
        }

        if (vista.equals("R")) {
            rButton.setTypeface(Typeface.DEFAULT_BOLD);
            rButton.setBackgroundResource(R.color.primaryColor);
        } else {
            rButton.setTypeface(Typeface.DEFAULT);
            rButton.setBackgroundResource(R.color.backgroundgrey);
        }
    }

    /**
     * A new adapter is built on each call and given vista, so the rows can render differently per
     * view; the click listener is attached again each time.
     */
    public void refreshList() {
        adapter = new EntryAdapterListaCalciatori(v.getContext(), items, vista);
        listaCalciatori.setAdapter(adapter);
        listaCalciatori.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts the squad with the custom comparator, then lists it grouped P, D, C, A, each under a
     * header even when empty, with the search filter applied. It only fills items; callers must
     * call refreshList to show it.
     */
    public void refreshListMiei() {
        items.clear();
        Collections.sort(quotazioniR, new CustomComparatorDettaglioCalciatore());
        addIntestazione("P");
        addByRole(quotazioniR, "P", cerca.getText().toString());
        addIntestazione("D");
        addByRole(quotazioniR, "D", cerca.getText().toString());
        addIntestazione("C");
        addByRole(quotazioniR, "C", cerca.getText().toString());
        addIntestazione("A");
        addByRole(quotazioniR, "A", cerca.getText().toString());
    }

    /**
     * An unrecognised view id leaves vista unchanged, but the highlight and list are still
     * rebuilt.
     */
    @Override
    public void onClick(View myView) {
        if (myView.getId() == R.id.pButton) {
            vista = "P";
        } else if (myView.getId() == R.id.dButton) {
            vista = "D";
        } else if (myView.getId() == R.id.cButton) {
            vista = "C";
        } else if (myView.getId() == R.id.aButton) {
            vista = "A";
        } else if (myView.getId() == R.id.rButton) {
            vista = "R";
        }

        setBold();
        aggiornaLista();
    }

    /**
     * Removes the first squad entry with this ID and returns its role, or the empty string if none
     * matched; removing inside the loop is fine because it breaks straight after.
     */
    public String removeCalc(int id_calc) {
        String ruolo = "";
        for (int i = 0; i < quotazioniR.size(); i++) {
            DettaglioCalciatoreItem item = quotazioniR.get(i);
            try {
                if (item.calciatore.getInt("ID_CALCIATORE") == id_calc) {
                    quotazioniR.remove(i);
                    ruolo = item.calciatore.getString("RUOLO");
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ruolo;
    }

    /**
     * Sets the MIO flag on the entry whose ID matches and returns the item the loop stopped on.
     */
    public DettaglioCalciatoreItem setMio(List<DettaglioCalciatoreItem> listaCalc, int id_calc, boolean isMio) {
        DettaglioCalciatoreItem item = null;
        for (int i = 0; i < listaCalc.size(); i++) {
            item = listaCalc.get(i);
            try {
                if (item.calciatore.getInt("ID_CALCIATORE") == id_calc) {
                    item.calciatore.put("MIO", isMio);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Scans a mixed list, skipping section headers and casting every other entry to
     * DettaglioCalciatoreItem before comparing IDs.
     */
    public DettaglioCalciatoreItem getCalcByID(ArrayList<Item> listaCalc, int id_calc) {
        DettaglioCalciatoreItem item = null;
        for (int i = 0; i < listaCalc.size(); i++) {
            Item itemLetto = listaCalc.get(i);
            if (!itemLetto.isSection()) {
                item = (DettaglioCalciatoreItem) listaCalc.get(i);
                try {
                    if (item.calciatore.getInt("ID_CALCIATORE") == id_calc) {
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }

    /**
     * Appends the players of one role whose team or name contains the query, ignoring case. An
     * empty query accepts all of them; e.g. "ju" matches a team "Juventus".
     */
    public void addByRole(List<DettaglioCalciatoreItem> lista, String ruolo, String query) {
        for (int i = 0; i < lista.size(); i++) {
            DettaglioCalciatoreItem item = lista.get(i);
            try {
                if (item.calciatore.getString("RUOLO").equals(ruolo)) {
                    if (query.equals("") || item.calciatore.getString("SQUADRA").toUpperCase().contains(query.toUpperCase()) || item.calciatore.getString("CALCIATORE").toUpperCase().contains(query.toUpperCase()))
                        items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_modifica_rosa, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reports every menu item as handled, including ones other than save.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.salvaRosa:
                invioRosa();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Each ID is prefixed with a semicolon, so players 12 and 40 give ";12;40", and an empty squad
     * gives "".
     */
    private String getRosa() {
        String rosa = "";
        for (int i = 0; i < quotazioniR.size(); i++) {
            DettaglioCalciatoreItem item = quotazioniR.get(i);
            try {
                rosa += ";" + item.calciatore.getString("ID_CALCIATORE");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rosa;
    }

    /**
     * Sends the current league ID and the squad string. If either cannot be put, the call is still
     * made with whatever was added.
     */
    private void invioRosa() {
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("calciatori", getRosa());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The string "mostraMessaggio" names the method below, which is run with this fragment
        // when the response arrives.
        new Network(v.getContext(), Network.getFullUrl(v.getContext(), R.string.postRosaService), datiChiamata, "GET", getResources().getString(R.string.postRosaMessage), this, "mostraMessaggio", true);
    }

    /**
     * Acts only when the response code is 1: it saves the locally tracked credits into the league
     * object and shows the confirmation dialog. Any other code shows nothing.
     */
    public void mostraMessaggio() throws JSONException {
        if (VG.getInstance().rispostaJson.getInt("codice") == 1) {
            lega.put("CREDITI_RESIDUI", residui);
            Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.esitooper), v.getContext().getResources().getString(R.string.rosaInviata), v.getContext().getResources().getString(R.string.OK), null, null, null, null);
        }
    }

    // Forces the overflow menu to show even on devices with a hardware menu key
    private void getOverflowMenu() {
        // A lookup or access failure is only logged, leaving the device's menu behaviour as it
        // was.
        try {
            ViewConfiguration config = ViewConfiguration.get(v.getContext());
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The row's tag is read as the player ID, so every clickable row must carry an Integer tag.
     */
    @Override
    public void onItemClick(AdapterView parent, View itemView, int position, long id) {
        int id_calciatore = (Integer) itemView.getTag();

        // In a role view the tap flips MIO. In the squad view the tap always removes the player.
        if (!vista.equals("R")) {
            DettaglioCalciatoreItem item = getCalcByID(items, id_calciatore);

            try {
                // MIO is flipped first, and the branch reads the new value. Example: COSTO 10 with
                // 50 credits left gives 40 on selection and 50 again on deselection.
                item.calciatore.putOpt("MIO", !item.calciatore.getBoolean("MIO"));
                if (item.calciatore.getBoolean("MIO")) {
                    // The row colour is changed in place rather than by rebuilding the list, so
                    // the scroll position is kept.
                    itemView.setBackgroundColor(v.getContext().getResources().getColor(R.color.backgroundgrey));
                    quotazioniR.add(item);
                    mapNumCalc.put(item.calciatore.getString("RUOLO"), mapNumCalc.get(item.calciatore.getString("RUOLO")) + 1);
                    residui = residui - item.calciatore.getInt("COSTO");
                    setResidui(residui);
                } else {
                    itemView.setBackgroundColor(v.getContext().getResources().getColor(R.color.white));
                    removeCalc(id_calciatore);
                    mapNumCalc.put(item.calciatore.getString("RUOLO"), mapNumCalc.get(item.calciatore.getString("RUOLO")) - 1);
                    residui = residui + item.calciatore.getInt("COSTO");
                    setResidui(residui);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The role returned by the removal decides which role list holds the same player. Its
            // MIO is cleared there too, so it shows unselected when that role view is opened
            // again.
            String ruolo = removeCalc(id_calciatore);
            DettaglioCalciatoreItem rimossoCalc = null;
            mapNumCalc.put(ruolo, mapNumCalc.get(ruolo) - 1);

            switch (ruolo) {
                case "P":
                    rimossoCalc = setMio(quotazioniP, id_calciatore, false);
                    break;
                case "D":
                    rimossoCalc = setMio(quotazioniD, id_calciatore, false);
                    break;
                case "C":
                    rimossoCalc = setMio(quotazioniC, id_calciatore, false);
                    break;
                case "A":
                    rimossoCalc = setMio(quotazioniA, id_calciatore, false);
                    break;
            }

            try {
                // The refund uses the COSTO of the entry found in the role list.
                residui = residui + rimossoCalc.calciatore.getInt("COSTO");
                setResidui(residui);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The first visible row and its pixel offset are saved before the rebuild and restored
            // after it, so the list does not jump to the top; this local v covers only this block.
            int index = listaCalciatori.getFirstVisiblePosition();
            View v = listaCalciatori.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            refreshListMiei();
            refreshList();
            listaCalciatori.setSelectionFromTop(index, top);
        }
    }

    /**
     * Rebuilds items for the current vista, delegating R to refreshListMiei, and always ends by
     * attaching a new adapter.
     */
    private void aggiornaLista() {
        items.clear();
        switch (vista) {
            case "P":
                addIntestazione("P");
                addByRole(quotazioniP, vista, cerca.getText().toString());
                break;
            case "D":
                addIntestazione("D");
                addByRole(quotazioniD, vista, cerca.getText().toString());
                break;
            case "C":
                addIntestazione("C");
                addByRole(quotazioniC, vista, cerca.getText().toString());
                break;
            case "A":
                addIntestazione("A");
                addByRole(quotazioniA, vista, cerca.getText().toString());
                break;
            case "R":
                refreshListMiei();
                break;
        }
        refreshList();
    }

    /**
     * The query argument is not used, because aggiornaLista reads the search box text directly.
     */
    private void nascondiItem(String query) {
        aggiornaLista();
    }
}
