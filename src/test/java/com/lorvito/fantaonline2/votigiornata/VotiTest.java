/*
 * Robolectric tests for the match votes screen. It is opened either from the login screen without
 * logging in, or from the drawer. apriDaAccesso launches the screen from MainActivity, checks that
 * the two tabs are titled Gazzetta and Corriere dello Sport, and returns the pager's children 1
 * and 2 as the two tabs' pages. calciatore finds a player row by name, checks its role icon, and
 * returns seven stat columns plus a background color label. The tests cover club headings,
 * per-player stats, a source with no votes, and reopening the fragment.
 */
package com.lorvito.fantaonline2.votigiornata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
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

/** Votes from the login screen (no login) and from the drawer. */
public class VotiTest extends ProvaBase {

    @Test
    public void votiDallaSchermataDiAccessoEGiornaleVuoto() throws Exception {
        // Both tabs show matchday 4 while the server's active matchday is unchanged.
        View[] pagine = apriDaAccesso();
        assertEquals("Voti della giornata 4|Voti della giornata 4", testo(pagine[0], R.id.giornata) + "|" + testo(pagine[1], R.id.giornata));
        assertEquals(View.GONE, pagine[0].findViewById(R.id.novoti).getVisibility());
        ListView lista = (ListView) pagine[0].findViewById(R.id.listaVoti);
        String club = "";
        for (int i = 0; i < lista.getCount(); i++)
            club += riga(lista, i).findViewById(R.id.voto) == null ? testo(riga(lista, i), R.id.nomeSquadra) + " " : "";
        assertEquals("Atalanta Bologna Fiorentina Inter Juventus Lazio Milan Napoli Roma Torino ", club);
        // vote, goals, conceded, saved and missed penalties, own goals, assists, background
        assertEquals("5.5 0 2 0 0 0 0 giallo", calciatore(lista, "Vitali", R.drawable.portiere));
        // SV stands in the vote column, and the vote cell has no yellow or red background.
        assertEquals("SV 0 0 0 0 0 0 -", calciatore(lista, "Negri", R.drawable.centrocampista));
        assertEquals("5.5 0 0 0 0 0 0 rosso", calciatore(lista, "Verratti", R.drawable.attaccante));
        assertEquals("7 2 0 0 0 0 2 -", calciatore(lista, "Ravanelli", R.drawable.attaccante));
        assertEquals("5 0 0 1 0 0 0 -", calciatore(lista, "Casiraghi", R.drawable.portiere));
        assertEquals("7 1 0 0 1 0 0 -", calciatore(lista, "Materazzi", R.drawable.attaccante));
        assertEquals("5.5 0 0 0 0 1 0 -", calciatore(lista, "Zola", R.drawable.difensore));

        server.stato().getJSONObject("GIORNATA_ATTIVA").put("NUMERO", 6); // matchday 5: no Corriere votes yet
        // With NUMERO set to 6, the title reads matchday 5. The Corriere page then shows its
        // no-votes text and hides the list.
        pagine = apriDaAccesso();
        assertEquals("Voti della giornata 5", testo(pagine[0], R.id.giornata));
        assertEquals(View.VISIBLE, pagine[1].findViewById(R.id.novoti).getVisibility());
        assertEquals(View.GONE, pagine[1].findViewById(R.id.listaVoti).getVisibility());
    }

    @Test
    public void votiDalMenuAncheLaSecondaVolta() {
        NavigationDrawer drawer = entra("mario", "mario123");
        // The loop opens the votes screen twice, leaving to another screen in between. The second
        // opening must rebuild its pages as well.
        for (int volta = 0; volta < 2; volta++) {
            menu(drawer, R.id.mn_all_voti);
            ViewPager pager = (ViewPager) attendiFrammento(drawer, VotiFragmentNew.class).getView().findViewById(R.id.pager);
            // Waits until the pager holds three children. As in apriDaAccesso, child 2 is the
            // Corriere page.
            attendi(() -> pager.getChildCount() == 3);
            assertEquals("Voti della giornata 4", testo(pager.getChildAt(2), R.id.giornata));
            menu(drawer, R.id.mn_leg_squadre);
            attendiFrammento(drawer, SquadreLegaNew.class);
        }
    }

    /** Login screen "Voti": checks the tabs' titles, returns their pages. */
    private View[] apriDaAccesso() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.voti).performClick();
        // The started intent is only peeked while waiting, so getNextStartedActivity can take it
        // on the next line.
        attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
        Voti voti = Robolectric.buildActivity(Voti.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) voti.findViewById(R.id.pager);
        assertEquals("Gazzetta|Corriere dello Sport", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1));
        // Child 0 of the pager is not returned as a page.
        return new View[] {pager.getChildAt(1), pager.getChildAt(2)};
    }

    private static String calciatore(ListView lista, String nome, int icona) {
        for (int i = 0; i < lista.getCount(); i++) {
            View r = riga(lista, i);
            // Heading rows have no calciatore view and are skipped.
            if (r.findViewById(R.id.calciatore) == null || !nome.equals(testo(r, R.id.calciatore)))
                continue;
            // The role icon must come from the expected drawable resource. The player's role and
            // name are checked together this way.
            assertEquals(icona, shadowOf(((ImageView) r.findViewById(R.id.ruolo)).getDrawable()).getCreatedFromResId());
            int c = ((ColorDrawable) r.findViewById(R.id.voto).getBackground()).getColor();
            String s = "";
            for (int id : new int[] {R.id.voto, R.id.gf, R.id.gs, R.id.rp, R.id.rs, R.id.au, R.id.as})
                s += testo(r, id) + " ";
            // The label is "giallo" or "rosso" when the vote background matches those colors, and
            // "-" otherwise.
            return s + (c == r.getResources().getColor(R.color.giallo) ? "giallo" : c == r.getResources().getColor(R.color.rosso) ? "rosso" : "-");
        }
        // Thrown when no row carries the name, with the name as the message.
        throw new AssertionError(nome);
    }
}
