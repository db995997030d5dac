/*
 * Robolectric test for the league's teams screen. It checks two team rows, including the red name
 * of the user's team and a star on another team. It then taps a team to open RosaNew and reads the
 * roster list, which has a heading row for each role followed by player rows showing cost and
 * quotation.
 */
package com.lorvito.fantaonline2.squadre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.rosa.RosaNew;

import org.junit.Test;

/** Drawer "Squadre" → teams → a tap → RosaNew. */
public class SquadreLegaNewTest extends ProvaBase {

    @Test
    public void squadreDellaLegaPoiRosa() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_leg_squadre);
        ListView lista = (ListView) attendiFrammento(drawer, SquadreLegaNew.class).getView().findViewById(R.id.listasquadre);
        // The league shows 8 teams.
        assertEquals(8, lista.getCount());
        // The fields are name, username, squad value, remaining credits, trades and total players.
        // Value plus credits comes to 300 in both checked rows.
        assertEquals("Real Mariano (mario) 272 28 1 16 rosso", squadra(lista, 0));
        assertEquals("Giuly United (giulia) 219 81 1 16 stella", squadra(lista, 2));

        lista.performItemClick(riga(lista, 1), 1, 1);
        ListView rosa = (ListView) attendiFrammento(drawer, RosaNew.class).getView().findViewById(R.id.rosaSquadra);
        assertEquals("Lucky Luca", drawer.getSupportActionBar().getTitle());
        String s = "";
        for (int i = 0; i < rosa.getCount(); i++) {
            View r = riga(rosa, i);
            // Heading rows contain the ruolo view, and player rows do not.
            s += r.findViewById(R.id.ruolo) != null ? "[" + testo(r, R.id.ruolo) + "]"
                    : testo(r, R.id.calciatore) + " " + testo(r, R.id.costo) + "/" + testo(r, R.id.quotazione) + ";";
        }
        // The 20 rows are the 4 role headings matched below plus 16 players.
        assertEquals(20, rosa.getCount());
        // The pattern [^\[]* keeps each of the last two sections free of any further heading.
        assertTrue(s.matches("\\[Portieri]Villa 18/14;Vitali 15/16;\\[Difensori]Camoranesi 7/8;.*;\\[Centrocampisti][^\\[]*;\\[Attaccanti][^\\[]*;"));
        // Row 1 is the first goalkeeper, and its club icon must be loaded.
        assertNotNull(((ImageView) riga(rosa, 1).findViewById(R.id.iconaSquadra)).getDrawable());
    }

    private static String squadra(ListView lista, int i) {
        View r = riga(lista, i);
        boolean rosso = ((TextView) r.findViewById(R.id.nomeSquadra)).getCurrentTextColor() == r.getResources().getColor(R.color.rosso);
        // "rosso" is added when the name is red, and "stella" when the star view is VISIBLE.
        return testo(r, R.id.nomeSquadra) + " " + testo(r, R.id.usernameSquadra) + " " + testo(r, R.id.valoreRosa) + " "
                + testo(r, R.id.creditiResidui) + " " + testo(r, R.id.scambi) + " " + testo(r, R.id.calcTotali)
                + (rosso ? " rosso" : "") + (r.findViewById(R.id.stella).getVisibility() == View.VISIBLE ? " stella" : "");
    }
}
