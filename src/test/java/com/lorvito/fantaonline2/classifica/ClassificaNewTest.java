/*
 * Robolectric tests for the standings screen. Each test opens it from the drawer and turns its
 * list into a single string. The first test taps a team and checks that RosaNew opens with that
 * team's name as the title. The second switches competitions through the spinner and checks the
 * grouped and points-free layouts. righe writes rows as position, name, points and fantasy points.
 * It marks the red team name with "*" and adds group headings as their own entries.
 */
package com.lorvito.fantaonline2.classifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.rosa.RosaNew;

import org.junit.Test;

/** Drawer "Classifica" → standings, competition spinner, a tap → RosaNew. */
public class ClassificaNewTest extends ProvaBase {

    @Test
    public void classificaPoiRosa() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_classifica);
        ClassificaNew classifica = attendiFrammento(drawer, ClassificaNew.class);
        // Lucky Luca and Franchigia are tied on 7 and 275.5, and the test fixes the order in which
        // they appear.
        assertTrue(righe(classifica).startsWith("1 Giuly United 8 282.5|2 Lucky Luca 7 275.5|3 Franchigia 7 275.5|4 Real Mariano* 7 262.5|5 "));
        ListView lista = (ListView) classifica.getView().findViewById(R.id.listaClassifica);
        lista.performItemClick(riga(lista, 2), 2, 2);
        attendiFrammento(drawer, RosaNew.class);
        assertEquals("Franchigia", drawer.getSupportActionBar().getTitle());
    }

    /** Type B: a table per group under its heading; type D: no points column. */
    @Test
    public void loSpinnerCaricaUnAltraCompetizione() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_classifica);
        attendiFrammento(drawer, ClassificaNew.class);
        // Index 1 is a grouped cup. Its list mixes group heading rows with team rows.
        ClassificaNew coppa = (ClassificaNew) competizione(drawer, 1);
        assertEquals("Classifica Girone A|1 Giuly United 7 217.5|2 Lucky Luca 5 198.0|3 Real Mariano* 3 191.5|4 Sporting Paolo 1 197.5|"
                + "Classifica Girone B|1 Franchigia 7 213.0|2 Dinamo Sara 4 189.5|3 Marco Polo FC 3 192.0|4 Atletico Elena 1 185.0|", righe(coppa));
        assertEquals(View.VISIBLE, coppa.getView().findViewById(R.id.punti).getVisibility());
        ClassificaNew torneo = (ClassificaNew) competizione(drawer, 2);
        assertEquals(View.GONE, torneo.getView().findViewById(R.id.punti).getVisibility());
        // The type D list hides the points column, so its text is empty and leaves two spaces
        // between name and fantasy points.
        assertTrue(righe(torneo).startsWith("1 Giuly United  282.5|2 Lucky Luca  275.5|"));
    }

    /** Rows: position, team (* red), points, fantasy points. */
    private static String righe(ClassificaNew classifica) {
        ListView lista = (ListView) classifica.getView().findViewById(R.id.listaClassifica);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            View r = riga(lista, i);
            // Only heading rows contain the girone view, which is how they are told apart from
            // team rows.
            if (r.findViewById(R.id.girone) != null)
                s.append(testo(r, R.id.girone)).append('|');
            else
                s.append(testo(r, R.id.posizione)).append(' ').append(testo(r, R.id.nomeSquadra))
                        .append(((TextView) r.findViewById(R.id.nomeSquadra)).getCurrentTextColor() == r.getResources().getColor(R.color.rosso) ? "* " : " ")
                        .append(testo(r, R.id.punti)).append(' ').append(testo(r, R.id.fantaPunti)).append('|');
        }
        return s.toString();
    }
}
