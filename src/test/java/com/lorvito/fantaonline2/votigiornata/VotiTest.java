package com.lorvito.fantaonline2.votigiornata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvito.fantaonline2.MainActivity;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.squadre.SquadreLegaNew;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J14: the matchday's votes, from the login screen (no login) and from the drawer. */
public class VotiTest extends ProvaBase {

    @Test
    public void votiDallaSchermataDiAccesso() {
        Voti voti = apriDaAccesso();
        ViewPager pager = (ViewPager) voti.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Gazzetta", pager.getAdapter().getPageTitle(0));
        assertEquals("Corriere dello Sport", pager.getAdapter().getPageTitle(1));

        View pagina = pagina(voti.getSupportFragmentManager(), "Gazzetta");
        assertEquals("Voti della giornata 4", testo(pagina, R.id.giornata));
        assertEquals(View.GONE, pagina.findViewById(R.id.novoti).getVisibility());
        ListView lista = (ListView) pagina.findViewById(R.id.listaVoti);
        StringBuilder club = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            View r = riga(lista, i);
            if (r.findViewById(R.id.voto) == null)
                club.append(testo(r, R.id.nomeSquadra)).append(' ');
        }
        assertEquals("Atalanta Bologna Fiorentina Inter Juventus Lazio Milan Napoli Roma Torino ", club.toString());
        assertEquals("Atalanta", testo(riga(lista, 0), R.id.nomeSquadra));

        // voto gf gs rp rs au as, then the vote's background
        assertEquals("5.5 0 2 0 0 0 0 giallo", calciatore(lista, "Vitali", R.drawable.portiere));
        assertEquals("SV 0 0 0 0 0 0 -", calciatore(lista, "Negri", R.drawable.centrocampista));
        assertEquals("5.5 0 0 0 0 0 0 rosso", calciatore(lista, "Verratti", R.drawable.attaccante));
        assertEquals("7 2 0 0 0 0 2 -", calciatore(lista, "Ravanelli", R.drawable.attaccante));
        assertEquals("5 0 0 1 0 0 0 -", calciatore(lista, "Casiraghi", R.drawable.portiere));
        assertEquals("7 1 0 0 1 0 0 -", calciatore(lista, "Materazzi", R.drawable.attaccante));
        assertEquals("5.5 0 0 0 0 1 0 -", calciatore(lista, "Zola", R.drawable.difensore));
        assertEquals("Voti della giornata 4", testo(pagina(voti.getSupportFragmentManager(), "Corriere dello Sport"), R.id.giornata));
    }

    /** A newspaper with no vote for the matchday shows only its novoti text. */
    @Test
    public void giornaleSenzaVotiMostraNovoti() throws Exception {
        server.stato().getJSONObject("GIORNATA_ATTIVA").put("NUMERO", 6);
        Voti voti = apriDaAccesso();
        View vuota = pagina(voti.getSupportFragmentManager(), "Corriere dello Sport");
        assertEquals(View.VISIBLE, vuota.findViewById(R.id.novoti).getVisibility());
        assertEquals(View.GONE, vuota.findViewById(R.id.listaVoti).getVisibility());
        assertEquals(View.GONE, vuota.findViewById(R.id.giornata).getVisibility());
        assertEquals("Voti della giornata 5", testo(pagina(voti.getSupportFragmentManager(), "Gazzetta"), R.id.giornata));
    }

    /** From the drawer, also when Voti is opened a second time. */
    @Test
    public void votiDalMenuAncheLaSecondaVolta() {
        NavigationDrawer drawer = entra("mario", "mario123");
        for (int volta = 0; volta < 2; volta++) {
            menu(drawer, R.id.mn_all_voti);
            VotiFragmentNew vf = attendiFrammento(drawer, VotiFragmentNew.class);
            assertEquals("Voti", drawer.getSupportActionBar().getTitle());
            ViewPager pager = (ViewPager) vf.getView().findViewById(R.id.pager);
            attendi(() -> pager.getChildCount() == 3);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("Voti della giornata 4", testo(pager.getChildAt(1), R.id.giornata));
            assertEquals("Voti della giornata 4", testo(pager.getChildAt(2), R.id.giornata));
            menu(drawer, R.id.mn_leg_squadre);
            attendiFrammento(drawer, SquadreLegaNew.class);
        }
    }

    private Voti apriDaAccesso() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.voti).performClick();
        attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(Voti.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View pagina(FragmentManager fm, String giornale) {
        for (Fragment f : fm.getFragments())
            if (f instanceof FragmentVoti && giornale.equals(f.getArguments().getString("redazione")))
                return f.getView();
        throw new AssertionError("nessuna pagina " + giornale);
    }

    /** The player's row: vote, goals, conceded, saved, missed, own goals, assists, colour; checks the role icon. */
    private static String calciatore(ListView lista, String nome, int icona) {
        for (int i = 0; i < lista.getCount(); i++) {
            View r = riga(lista, i);
            if (r.findViewById(R.id.calciatore) == null || !nome.equals(testo(r, R.id.calciatore)))
                continue;
            assertEquals(icona, shadowOf(((ImageView) r.findViewById(R.id.ruolo)).getDrawable()).getCreatedFromResId());
            int colore = ((ColorDrawable) r.findViewById(R.id.voto).getBackground()).getColor();
            String sfondo = colore == r.getResources().getColor(R.color.giallo) ? "giallo"
                    : colore == r.getResources().getColor(R.color.rosso) ? "rosso" : "-";
            return testo(r, R.id.voto) + " " + testo(r, R.id.gf) + " " + testo(r, R.id.gs) + " " + testo(r, R.id.rp) + " "
                    + testo(r, R.id.rs) + " " + testo(r, R.id.au) + " " + testo(r, R.id.as) + " " + sfondo;
        }
        throw new AssertionError("nessuna riga " + nome);
    }
}
