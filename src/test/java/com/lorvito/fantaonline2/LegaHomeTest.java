package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** J3: the league home in the drawer, its league spinner and the menu items the league allows. */
public class LegaHomeTest extends ProvaBase {

    private static String testo(NavigationDrawer d, int id) {
        View v = d.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    /** Visible items as a string of the groups' initials, e.g. "alcccccddaaa". */
    private static String voci(NavigationDrawer d) {
        Menu menu = ((NavigationView) d.findViewById(R.id.navigation_view)).getMenu();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                s.append(d.getResources().getResourceEntryName(menu.getItem(i).getItemId()).charAt(3));
        return s.toString();
    }

    @Test
    public void homeLinkESceltaDellaLega() {
        NavigationDrawer d = entra("mario", "mario123");
        assertEquals("LEGA DEGLI AMICI|8|28|5a giornata|21-09-2024 14:00:00|Real Mariano|Regolamento|Forum|-",
                String.join("|", testo(d, R.id.nomeLega), testo(d, R.id.numeroPartecipanti), testo(d, R.id.residui),
                        testo(d, R.id.nextday), testo(d, R.id.scadenzainvio), testo(d, R.id.nome_squadra),
                        testo(d, R.id.link1), testo(d, R.id.link2), testo(d, R.id.link3)));
        assertEquals("alcccccddaaa", voci(d));
        d.findViewById(R.id.link1).performClick();
        assertEquals("https://www.example.com/amici/regolamento", shadowOf(d).getNextStartedActivity().getDataString());

        ((Spinner) d.findViewById(R.id.spinner_leghe)).setSelection(1);
        attendi(() -> testo(d, R.id.nomeLega).equals("FANTALEGA DEL VENERDI"));
        assertEquals("67|Mario Bros|-|Sito della lega|-", String.join("|", testo(d, R.id.residui),
                testo(d, R.id.nome_squadra), testo(d, R.id.link1), testo(d, R.id.link2), testo(d, R.id.link3)));
        assertEquals("alcccccaaa", voci(d));
    }

    @Test
    public void senzaLegheSoloMessaggioEVociAll() {
        NavigationDrawer d = entra("anna", "anna123");
        assertEquals(View.VISIBLE, d.findViewById(R.id.messaggioNoLega).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.informazioniLega).getVisibility());
        assertEquals("aaaa", voci(d));
    }
}
