/*
 * Shows every team's lineup as a swipeable page and keeps the toolbar team spinner in step with
 * the pager. onCreateView registers a spinner listener that moves the pager and fills the spinner
 * with team names from the "output" array of the response bundle. loadActivity then builds the
 * pages from that same array and picks the starting page. onPageSelected syncs the other way, so a
 * spinner position and a page index must always mean the same team.
 */
package com.lorvito.fantaonline2.formazioni;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Formazioni extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;

    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            v = inflater.inflate(R.layout.viewpager, container, false);

            ((NavigationDrawer) getActivity()).toolbarSettings(false, false, true, null);

            //inizio gestione spinner selezione squadra
            AdapterView.OnItemSelectedListener awSquadre = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View view, int position,
                                           long id) {
                    // Skips the move when the pager is already there, as after onPageSelected set
                    // the spinner, so the two listeners do not keep re-triggering each other.
                    if (position != pager.getCurrentItem()) {
                        pager.setCurrentItem(position, true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapter) {

                }
            };

            ((NavigationDrawer) getActivity()).setToolbarSquadre(awSquadre, elencoSquadra(Utility.getFragmentRipostaBundle(this).getJSONArray("output")));

            //fine gestione spinner selezione squadra

            loadActivity();

        } catch (Exception e) {
            // Any failure is only printed, and the view is still returned as far as it got.
            e.printStackTrace();
        }

        return v;
    }

    public void loadActivity() throws JSONException {

            // Reset first because the PageFormazioniAdapter constructor overwrites it with the
            // current team's page; it stays 0 only when that team is not found.
            VG.getInstance().activeScreen = 0;

            final PageFormazioniAdapter pageAdp = new PageFormazioniAdapter(getFragmentManager(), Utility.getFragmentRipostaBundle(this).getJSONArray("output"), getArguments());

            pager = (ViewPager) v.findViewById(R.id.myViewPager);

            ((TextView) v.findViewById(R.id.messaggioInformativo)).setText("Effettua uno slide verso destra o sinistra per visualizzare le altre formazioni");

            pager.setOnPageChangeListener(this);
            pager.setAdapter(pageAdp);
            // Read after the adapter was built, so the pager and then the spinner open on the
            // current team's page.
            pager.setCurrentItem(VG.getInstance().activeScreen);

            ((NavigationDrawer) getActivity()).spinner_squadre.setSelection(VG.getInstance().activeScreen);
    }

    /**
     * Flattens the team names of all groups in the same order PageFormazioniAdapter creates pages,
     * so name n belongs to page n. For example, groups with 4 and 3 lineups give 7 names, with the
     * second group's first team at index 4.
     */
    private ArrayList<String> elencoSquadra(JSONArray formazioni) {

        ArrayList<String> itemList = new ArrayList<String>();
        for (int giro = 0; giro < formazioni.length(); giro++) {
            try {

                JSONArray formazioniGirone = formazioni.getJSONObject(giro).getJSONArray("FORMAZIONI");

                for (int nfor = 0; nfor < formazioniGirone.length(); nfor++) {

                    JSONObject formazione = formazioniGirone.getJSONObject(nfor);

                    String nomeSquadra = formazione.getString("NOME_SQUADRA");

                    itemList.add(nomeSquadra);
                }
            } catch (JSONException e) {

                // A group that fails to parse keeps the names read before the error, and the loop
                // moves on to the next group.
                e.printStackTrace();
            }
        }

        return itemList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((NavigationDrawer) getActivity()).spinner_squadre.setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
