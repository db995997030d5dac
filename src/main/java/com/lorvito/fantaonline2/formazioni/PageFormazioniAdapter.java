/*
 * Creates one PaginaFormazione page per lineup across all groups, in order, giving each the name
 * of its opponent. It also stores in VG.activeScreen the page of the team passed as
 * SQUADRA_CORRENTE.
 */
package com.lorvito.fantaonline2.formazioni;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvito.fantaonline2.VG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFormazioniAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments
            = new ArrayList<Fragment>();

    public PageFormazioniAdapter(FragmentManager fm, JSONArray formazioni, Bundle extra) {

        super(fm);

        // Page index that keeps counting across groups rather than restarting in each one.
        int pagina = 0;

        for (int giro = 0; giro < formazioni.length(); giro++) {
            try {

                JSONArray formazioniGirone = formazioni.getJSONObject(giro).getJSONArray("FORMAZIONI");

                for (int nfor = 0; nfor < formazioniGirone.length(); nfor++) {

                    JSONObject formazione = formazioniGirone.getJSONObject(nfor);

                    int id_squadra = formazione.getInt("ID_SQUADRA");
                    int sq_corr = (Integer) extra.get("SQUADRA_CORRENTE");

                    // If the team appears more than once, its last page wins; if it never appears,
                    // activeScreen keeps its earlier value.
                    if (id_squadra == sq_corr) {
                        //la pagina iniziale è quella della squadra corrente
                        VG.getInstance().activeScreen = pagina;
                    }

                    //le formazioni sono accoppiate a due a due con l'avversario
                    int indexAvv;
                    String quando;

                    // Lineups pair as 0-1, 2-3 and so on. An odd nfor takes the previous lineup
                    // and gets "P"; an even one takes the next and gets "D". So nfor 1 faces 0
                    // with "P".
                    if ((nfor % 2) != 0 && nfor != 0) {
                        indexAvv = nfor - 1;
                        quando = "P";
                    } else {
                        indexAvv = nfor + 1;
                        quando = "D";
                    }

                    String nomeAvv;
                    // A last unpaired lineup, such as nfor 4 of 5, gets an empty opponent name.
                    if (indexAvv < formazioniGirone.length())
                        nomeAvv = formazioniGirone.getJSONObject(indexAvv).getString("NOME_SQUADRA");
                    else
                        nomeAvv = "";

                    fragments.add(new PaginaFormazione(formazione, extra, nomeAvv, quando, giro));

                    pagina++;
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every page as changed on notifyDataSetChanged and rebuild it.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
