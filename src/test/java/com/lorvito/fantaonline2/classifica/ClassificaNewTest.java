package com.lorvito.fantaonline2.classifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.rosa.RosaNew;

import org.junit.Test;

/** J6: drawer "Classifica" → standings; the competition spinner; a tap opens the team's roster. */
public class ClassificaNewTest extends ProvaBase {

    @Test
    public void classificaPoiRosaDiUnaSquadra() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_classifica);
        ClassificaNew classifica = attendiFrammento(drawer, ClassificaNew.class);
        assertEquals(View.VISIBLE, drawer.spinner_competizioni.getVisibility());
        assertEquals("Campionato Amici", drawer.spinner_competizioni.getSelectedItem());
        assertEquals(View.VISIBLE, classifica.getView().findViewById(R.id.punti).getVisibility());
        assertEquals("1 Giuly United 8 282.5|2 Lucky Luca 7 275.5|3 Franchigia 7 275.5|4 Real Mariano 7 262.5|5 Dinamo Sara 5 248.5|"
                + "6 Marco Polo FC 5 238.5|7 Sporting Paolo 3 257.5|8 Atletico Elena 0 239.5|", righe(classifica));
        ListView lista = (ListView) classifica.getView().findViewById(R.id.listaClassifica);
        assertEquals(drawer.getResources().getColor(R.color.rosso), ((TextView) riga(lista, 3).findViewById(R.id.nomeSquadra)).getCurrentTextColor());
        assertEquals(drawer.getResources().getColor(R.color.black), ((TextView) riga(lista, 0).findViewById(R.id.nomeSquadra)).getCurrentTextColor());

        lista.performItemClick(riga(lista, 2), 2, 2);
        RosaNew rosa = attendiFrammento(drawer, RosaNew.class);
        assertEquals("Franchigia", drawer.getSupportActionBar().getTitle());
        assertEquals(20, ((ListView) rosa.getView().findViewById(R.id.rosaSquadra)).getCount());
    }

    /** Type B: a table per group under its heading; type D: no points column. */
    @Test
    public void loSpinnerCaricaUnAltraCompetizione() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_classifica);
        ClassificaNew prima = attendiFrammento(drawer, ClassificaNew.class);

        ClassificaNew coppa = scegli(drawer, prima, 1);
        assertEquals("Classifica Girone A|1 Giuly United 7 217.5|2 Lucky Luca 5 198.0|3 Real Mariano 3 191.5|4 Sporting Paolo 1 197.5|"
                + "Classifica Girone B|1 Franchigia 7 213.0|2 Dinamo Sara 4 189.5|3 Marco Polo FC 3 192.0|4 Atletico Elena 1 185.0|", righe(coppa));

        ClassificaNew torneo = scegli(drawer, coppa, 2);
        assertEquals("Torneo Estivo", drawer.spinner_competizioni.getSelectedItem());
        assertEquals(View.GONE, torneo.getView().findViewById(R.id.punti).getVisibility());
        assertTrue(righe(torneo).startsWith("1 Giuly United  282.5|2 Lucky Luca  275.5|"));
    }

    private ClassificaNew scegli(NavigationDrawer drawer, Fragment prima, int indice) {
        drawer.spinner_competizioni.setSelection(indice, false);
        attendi(() -> frammento(drawer) != prima && frammento(drawer) instanceof ClassificaNew && frammento(drawer).getView() != null);
        return (ClassificaNew) frammento(drawer);
    }

    private static String righe(ClassificaNew classifica) {
        ListView lista = (ListView) classifica.getView().findViewById(R.id.listaClassifica);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            View r = riga(lista, i);
            if (r.findViewById(R.id.girone) != null)
                s.append(testo(r, R.id.girone));
            else
                s.append(testo(r, R.id.posizione)).append(' ').append(testo(r, R.id.nomeSquadra)).append(' ')
                        .append(testo(r, R.id.punti)).append(' ').append(testo(r, R.id.fantaPunti));
            s.append('|');
        }
        return s.toString();
    }
}
