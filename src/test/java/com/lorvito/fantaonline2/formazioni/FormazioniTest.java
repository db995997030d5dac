/*
 * Robolectric tests for the lineups screen. apri reads the matchday grid and encodes each cell by
 * its text and whether it is an enabled or disabled Button or a plain TextView. It compares that
 * code with an expected string, then taps one matchday and returns the Formazioni ViewPager. The
 * main test checks that the team spinner and the pager stay in step in both directions. It also
 * checks a lineup's tables, role colors and totals, and a matchday that has not been calculated.
 * The cup test checks group headings on the lineup pages.
 */
package com.lorvito.fantaonline2.formazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvito.fantaonline2.LegaHome;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;

import org.junit.Test;

/** Drawer "Formazioni" → matchday grid → Formazioni pager with the team spinner. */
public class FormazioniTest extends ProvaBase {

    @Test
    public void giornataPoiFormazioni() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_formazioni);
        // Matchdays 1 to 5 are enabled and 6 to 8 are disabled, and the test taps matchday 2.
        ViewPager pager = apri(drawer, "1+2+3+4+5+6-;7-8- _ _ _ _;", 2);
        // The spinner opens on the user's own team, whose page is the pager's current item.
        assertEquals("Real Mariano", drawer.spinner_squadre.getSelectedItem());
        View mia = pagina(pager, pager.getCurrentItem());
        assertEquals("Real Mariano (Avv. Atletico Elena)|2|24-08-2024 17:45:00",
                testo(mia, R.id.nomeSquadra) + "|" + testo(mia, R.id.punteggio) + "|" + testo(mia, R.id.dataInvio));
        assertEquals(View.GONE, mia.findViewById(R.id.gironeFormazione).getVisibility());
        assertTrue(tabella(mia, R.id.TITOLARI).startsWith("P|Villa (Ata)|-|-;|#1||;D|Baresi (Ata)|5.5|5;"));
        assertTrue(tabella(mia, R.id.RISERVE).startsWith("P|Gattuso (Laz)|5|2.5;|#4||;"));
        View ruolo = ((TableRow) ((TableLayout) mia.findViewById(R.id.TITOLARI)).getChildAt(0)).getChildAt(0);
        // The goalkeeper row's role cell is painted with the por color resource.
        assertEquals(drawer.getResources().getColor(R.color.por), ((ColorDrawable) ruolo.getBackground()).getColor());
        // Totals here use a comma for decimals, unlike the dotted scores in the calendar.
        assertEquals("Punteggio Totale*|76,5*;", tabella(mia, R.id.INFOFINALI));

        // Choosing spinner item 3 must move the pager to page 3.
        drawer.spinner_squadre.setSelection(3, false);
        attendi(() -> pager.getCurrentItem() == 3);
        assertEquals("Modificatore Difesa|1,0;Ritardo nell'invio della formazione|-1;Punteggio Totale*|59,5*;", tabella(pagina(pager, 3), R.id.INFOFINALI));
        // Moving the pager to page 6 must in turn update the spinner, here to Giuly United.
        pagina(pager, 6);
        attendi(() -> "Giuly United".equals(drawer.spinner_squadre.getSelectedItem()));

        // Back returns to the matchday grid. Passing null on the next line skips the grid check.
        drawer.onBackPressed();
        View nonCalcolata = pagina(apri(drawer, null, 5), 0);
        assertEquals("Real Mariano (Avv. Sporting Paolo)|", testo(nonCalcolata, R.id.nomeSquadra) + "|" + testo(nonCalcolata, R.id.punteggio));
        // An uncalculated matchday shows an empty score and no final-info rows.
        assertEquals("", tabella(nonCalcolata, R.id.INFOFINALI));
        attendiFrammento(ruota(), LegaHome.class); // rotation: pages rebuilt from their arguments
    }

    /** Competition spinner; a type B group stage heads pages with their group. */
    @Test
    public void coppaAGironi() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_formazioni);
        attendiFrammento(drawer, GiornateCompetizione.class);
        competizione(drawer, 1);
        ViewPager pager = apri(drawer, "1+2+3+4+5-;", 1);
        // Pages 0 and 4 belong to different groups, so each page's heading names its own group.
        assertEquals("Girone A Girone B", testo(pagina(pager, 0), R.id.gironeFormazione) + " " + testo(pagina(pager, 4), R.id.gironeFormazione));
    }

    /** Checks the grid unless null (+ enabled, - not, _ blank), then taps a matchday. */
    private ViewPager apri(NavigationDrawer drawer, String attesa, int giornata) {
        TableLayout griglia = (TableLayout) attendiFrammento(drawer, GiornateCompetizione.class).getView().findViewById(R.id.GIORNATE);
        String s = "";
        for (int r = 0; r < griglia.getChildCount(); r++) {
            for (int c = 0; c < ((TableRow) griglia.getChildAt(r)).getChildCount(); c++) {
                TextView b = (TextView) ((TableRow) griglia.getChildAt(r)).getChildAt(c);
                // A Button adds "+" if enabled and "-" if not. Any other TextView adds "_", and
                // each row ends with ";".
                s += b.getText() + (b instanceof Button ? (b.isEnabled() ? "+" : "-") : "_");
            }
            s += ";";
        }
        if (attesa != null)
            assertEquals(attesa, s);
        ((TableRow) griglia.getChildAt((giornata - 1) / 6)).getChildAt((giornata - 1) % 6).performClick();
        return (ViewPager) attendiFrammento(drawer, Formazioni.class).getView().findViewById(R.id.myViewPager);
    }
}
