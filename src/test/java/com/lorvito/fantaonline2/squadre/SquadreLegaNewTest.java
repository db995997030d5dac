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

/** J5: drawer "Squadre" → the league's teams → a tap opens that team's roster. */
public class SquadreLegaNewTest extends ProvaBase {

    @Test
    public void squadreDellaLegaPoiRosaDiUnaSquadra() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_leg_squadre);
        SquadreLegaNew squadre = attendiFrammento(drawer, SquadreLegaNew.class);
        ListView lista = (ListView) squadre.getView().findViewById(R.id.listasquadre);
        assertEquals(8, lista.getCount());

        View mia = riga(lista, 0);
        assertEquals("Real Mariano|(mario)|272|28|1|16", campi(mia));
        assertEquals(drawer.getResources().getColor(R.color.rosso), ((TextView) mia.findViewById(R.id.nomeSquadra)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, mia.findViewById(R.id.stella).getVisibility());
        View migliore = riga(lista, 2);
        assertEquals("Giuly United|(giulia)|219|81|1|16", campi(migliore));
        assertEquals(drawer.getResources().getColor(R.color.black), ((TextView) migliore.findViewById(R.id.nomeSquadra)).getCurrentTextColor());
        assertEquals(View.VISIBLE, migliore.findViewById(R.id.stella).getVisibility());

        lista.performItemClick(riga(lista, 1), 1, 1);
        RosaNew rosa = attendiFrammento(drawer, RosaNew.class);
        assertEquals("Lucky Luca", drawer.getSupportActionBar().getTitle());
        ListView righe = (ListView) rosa.getView().findViewById(R.id.rosaSquadra);
        StringBuilder visto = new StringBuilder();
        for (int i = 0; i < righe.getCount(); i++) {
            View r = riga(righe, i);
            if (r.findViewById(R.id.ruolo) != null) {
                visto.append('[').append(testo(r, R.id.ruolo)).append(']');
            } else {
                visto.append(testo(r, R.id.calciatore)).append(' ').append(testo(r, R.id.costo)).append('/').append(testo(r, R.id.quotazione)).append(';');
                assertNotNull(((ImageView) r.findViewById(R.id.iconaSquadra)).getDrawable());
            }
        }
        assertEquals(20, righe.getCount());
        assertTrue(visto.toString().startsWith("[Portieri]Villa 18/14;Vitali 15/16;[Difensori]Camoranesi 7/8;"));
        assertTrue(visto.toString().matches(".*;\\[Centrocampisti\\][^\\[]*;\\[Attaccanti\\][A-Z][^\\[]*"));
    }

    private static String campi(View r) {
        return testo(r, R.id.nomeSquadra) + "|" + testo(r, R.id.usernameSquadra) + "|" + testo(r, R.id.valoreRosa) + "|"
                + testo(r, R.id.creditiResidui) + "|" + testo(r, R.id.scambi) + "|" + testo(r, R.id.calcTotali);
    }
}
