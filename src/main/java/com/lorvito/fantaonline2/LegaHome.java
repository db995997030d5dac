/*
 * Shows the home screen for the user's currently selected league, or a "no league" message when
 * the user has none. On creation it sets the toolbar mode and then fills the views from the league
 * at the index stored in the shared VG singleton. Choosing another league in the navigation list
 * goes through the same cambiaLega path. That path records the new index in VG, writes the
 * league's details into the text fields, and rebuilds VG's competition lists. It also sets up up
 * to three link buttons that open a web address in a browser.
 */
package com.lorvito.fantaonline2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the action bar navigation listener so that picking a list position reloads this
 * screen for the league at that position.
 */
public class LegaHome extends Fragment implements ActionBar.OnNavigationListener {
    private View v;
    /**
     * League JSON currently shown; cambiaLega replaces it on every league switch.
     */
    public JSONObject lega;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v = inflater.inflate(R.layout.lega_home, container, false);
        AppRater.app_launched(v.getContext());

        // Toolbar and menu depend on whether the user has any league; with none, a fixed title is
        // shown and the menu entries are refreshed.
        if (VG.getInstance().legheUtente.size() > 0)
            ((NavigationDrawer)getActivity()).toolbarSettings(true, false, false, null);
        else {
            ((NavigationDrawer)getActivity()).toolbarSettings(false, false, false, "Fantaonline");
            ((NavigationDrawer)getActivity()).updateVociMenu();
        }

        // Any failure while filling the views is only logged, so the inflated layout is still
        // returned and shown.
        try {
            loadActivity();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    protected void loadActivity() {

        LinearLayout infoLega = (LinearLayout)v.findViewById(R.id.informazioniLega);
        LinearLayout linkLega = (LinearLayout)v.findViewById(R.id.linkLega);
        TextView noLega = (TextView)v.findViewById(R.id.messaggioNoLega);

        if (VG.getInstance().legheUtente.size() > 0) {
            // Reopens the league whose index is kept in VG, so coming back to this screen shows
            // the same league; the index must lie within legheUtente or get throws.
            cambiaLega(VG.getInstance().indexSelectLega);
            noLega.setVisibility(View.INVISIBLE);
            infoLega.setVisibility(View.VISIBLE);
            linkLega.setVisibility(View.VISIBLE);
        } else {
            noLega.setVisibility(View.VISIBLE);
            infoLega.setVisibility(View.INVISIBLE);
            linkLega.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        cambiaLega(position);
        return true;
    }

    /**
     * Rebuilds both shared lists from scratch: compLega receives every competition,
     * filteredCompLega only those whose ATTIVA_SERIE_A flag is true. A JSON error part way through
     * leaves the lists holding only the entries read so far.
     */
    private void leggiCompetizioni(JSONObject lega) {
        VG.getInstance().compLega.clear();
        VG.getInstance().filteredCompLega.clear();

        try {
            JSONArray competizioni = lega.getJSONArray("COMPETIZIONI");
            for (int i=0; i<competizioni.length(); i++) {
                JSONObject comp = competizioni.getJSONObject(i);
                VG.getInstance().compLega.add(comp);
                if (comp.getBoolean("ATTIVA_SERIE_A")) {
                    VG.getInstance().filteredCompLega.add(comp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void cambiaLega(int index) {
        // The index goes into the shared singleton before anything else, so other screens see the
        // new selection even if reading the league fails later.
        VG.getInstance().indexSelectLega = index;
        lega = VG.getInstance().legheUtente.get(index);

        TextView nomeLega = (TextView)v.findViewById(R.id.nomeLega);
        TextView partLega = (TextView)v.findViewById(R.id.numeroPartecipanti);
        TextView residui = (TextView)v.findViewById(R.id.residui);
        TextView nextday = (TextView)v.findViewById(R.id.nextday);
        TextView scadenzainvio = (TextView)v.findViewById(R.id.scadenzainvio);
        TextView nomesquadra = (TextView)v.findViewById(R.id.nome_squadra);
        String formatteddate=null;
        Button link1 = (Button)v.findViewById(R.id.link1);
        Button link2 = (Button)v.findViewById(R.id.link2);
        Button link3 = (Button)v.findViewById(R.id.link3);

        // All three buttons are hidden first so links from the previously shown league do not
        // linger; addButtonLink shows again only those with data.
        link1.setVisibility(View.GONE);
        link2.setVisibility(View.GONE);
        link3.setVisibility(View.GONE);

        try {
            nomeLega.setText(lega.getString("NOME").toUpperCase());
            partLega.setText(lega.getString("PARTECIPANTI"));
            residui.setText(lega.getString("CREDITI_RESIDUI"));
            nextday.setText(VG.getInstance().gioAttivaDesc);
            nomesquadra.setText(lega.getString("NOME_SQUADRA"));

            // Reorders the deadline from year-month-day to day-month-year, keeping the time part
            // unchanged.
            DateFormat inp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat out = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            // If the deadline is missing or badly formatted, formatteddate stays null and the
            // deadline field is set with that null value.
            try {
                java.util.Date date = inp.parse(lega.getString("SCADENZA_CONSEGNA"));
                formatteddate = out.format(date);
            }
            catch(Exception e){
                System.out.println(e);
            }
            scadenzainvio.setText(formatteddate);

            leggiCompetizioni(lega);

            JSONObject linkLegaJO = lega.getJSONObject("LINK_LEGA");

            addButtonLink(linkLegaJO,"link_1","descrizione_1",link1);
            addButtonLink(linkLegaJO,"link_2","descrizione_2",link2);
            addButtonLink(linkLegaJO,"link_3","descrizione_3",link3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addButtonLink(final JSONObject linkLegaJO, final String link, final String descrizione, Button buttonLink) throws JSONException {
        // A button is shown only when both the URL and its label are non-empty strings; a missing
        // key throws JSONException up to cambiaLega, which skips the remaining buttons.
        if ((!linkLegaJO.getString(link).equals("")) && (!linkLegaJO.getString(descrizione).equals("")) && (linkLegaJO!=null)) {
            buttonLink.setText(linkLegaJO.getString(descrizione));
            buttonLink.setVisibility(View.VISIBLE);
            buttonLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = null;
                    try {
                        // The URL is read again from the same JSON object at click time.
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkLegaJO.getString(link)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(browserIntent);
                }
            });
        }
    }
}
