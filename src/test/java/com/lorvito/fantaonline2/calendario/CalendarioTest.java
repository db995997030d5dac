/*
 * Robolectric tests for the calendar and exit-poll screens, which are opened from the drawer menu.
 * The calendar tests read each matchday page of the screen's ViewPager and compare its table with
 * an expected string. They also follow a click on a played match into Formazioni. They switch
 * competitions through the drawer spinner to cover grouped, knockout and list layouts. The
 * exit-poll test covers a league with a running matchday and one without. pager and spazio are the
 * local helpers; pager finds the fragment's ViewPager, and spazio measures text gaps after layout.
 */
package com.lorvito.fantaonline2.calendario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvito.fantaonline2.LegaHome;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.formazioni.Formazioni;

import org.junit.Test;

/** Drawer "Calendario" and "Exit poll"; a tap on a team → Formazioni. */
public class CalendarioTest extends ProvaBase {

    @Test
    public void calendarioPoiFormazioneDiUnaSquadra() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_calendario);
        ViewPager pager = pager(attendiFrammento(drawer, Calendario.class));
        // There are 8 pages and the pager opens on index 4, the fifth matchday, which matches the
        // "Giornata 5" heading checked next.
        assertEquals("8 4", pager.getAdapter().getCount() + " " + pager.getCurrentItem());
        View attiva = pagina(pager, 4);
        assertEquals("Giornata 5 - Serie A 5", testo(attiva, R.id.giornata));
        assertTrue(tabella(attiva, R.id.CALENDARIO).startsWith("Real Mariano*|-*|-*;Sporting Paolo|-|-;"));
        // Page 5 is a matchday that has not been played yet, so its first match row must not
        // respond to taps.
        assertEquals(false, ((TableLayout) pagina(pager, 5).findViewById(R.id.CALENDARIO)).getChildAt(0).isClickable());
        View giocata = pagina(pager, 3);
        assertTrue(tabella(giocata, R.id.CALENDARIO).startsWith("Dinamo Sara|0|61.0;Real Mariano*|0*|60.5*;"));
        TableRow riga = (TableRow) ((TableLayout) giocata.findViewById(R.id.CALENDARIO)).getChildAt(1);
        // The gap must be more than a tenth of the row's width. For a row 600 px wide, that means
        // more than 60 px between "0" and "60.5".
        assertTrue(spazio(riga) > riga.getWidth() / 10); // goals "0" and score "60.5" stand apart
        // Tapping a played match opens Formazioni on the user's team. The heading names the
        // opponent from this row.
        riga.performClick();
        ViewPager formazioni = pager(attendiFrammento(drawer, Formazioni.class));
        assertEquals("Real Mariano (Avv. Dinamo Sara)", testo(pagina(formazioni, formazioni.getCurrentItem()), R.id.nomeSquadra));
    }

    /** Type B: group headings, then a knockout phase's heading; type D: the teams' list. */
    @Test
    public void loSpinnerCaricaUnAltraCompetizione() throws Exception {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_calendario);
        attendiFrammento(drawer, Calendario.class);
        // Spinner index 1 selects the cup. Its current page is a knockout matchday, while page 0
        // still holds the group stage.
        Fragment coppa = competizione(drawer, 1);
        View semifinale = pagina(pager(coppa), pager(coppa).getCurrentItem());
        assertEquals("Giornata 4 - Serie A 5", testo(semifinale, R.id.giornata));
        assertTrue(tabella(semifinale, R.id.CALENDARIO).startsWith("Semifinale Andata*||;Real Mariano*|-*|-*;"));
        String gironi = tabella(pagina(pager(coppa), 0), R.id.CALENDARIO);
        assertTrue(gironi.startsWith("Girone A*||;Real Mariano*|2*|76.5*;") && gironi.contains(";Girone B*||;Dinamo Sara|0|59.0;"));
        assertEquals(false, ((TableLayout) pagina(pager(coppa), 0).findViewById(R.id.CALENDARIO)).getChildAt(0).isClickable());
        server.stato().put("VERSIONE_ULTIMA", "3.0"); // codice 7: ANNULLA goes on to the calendar
        // setSelection(2, false) picks the third competition without animation. The server replies
        // with the update dialog, and its negative button lets loading continue.
        premi(dialogDopo(() -> drawer.spinner_competizioni.setSelection(2, false)), AlertDialog.BUTTON_NEGATIVE);
        // Waits until the cup fragment has been replaced and the new fragment has created its
        // view. Reading the pager earlier would find the old screen or a null view.
        attendi(() -> frammento(drawer) != coppa && frammento(drawer).getView() != null);
        View torneo = pagina(pager(frammento(drawer)), 3);
        // In the list layout each row is a team and its score, with the middle column left empty.
        assertTrue(tabella(torneo, R.id.CALENDARIO).startsWith("Franchigia||71.0;Giuly United||67.5;"));
        assertEquals(View.VISIBLE, torneo.findViewById(R.id.giornataCalendario).getVisibility());
    }

    /** The running matchday, players counted in brackets; with none running, the no-exit-poll text. */
    @Test
    public void exitPoll() {
        NavigationDrawer drawer = entra("mario", "mario123");
        menu(drawer, R.id.mn_com_exitpoll);
        View poll = pagina(pager(attendiFrammento(drawer, Calendario.class)), 0);
        assertEquals("Giornata 5 - Serie A 5", testo(poll, R.id.giornata));
        // The number in brackets after each team is the count of its players already counted in
        // the poll.
        assertTrue(tabella(poll, R.id.CALENDARIO).startsWith("Real Mariano (3)*|0*|17.5*;Sporting Paolo (8)|0|48.5;"));

        menu(drawer, R.id.mn_all_homepage);
        ((Spinner) drawer.findViewById(R.id.spinner_leghe)).setSelection(1, false);
        // The LegaHome fragment can appear before its data arrives, so the test waits for the new
        // league's name.
        attendi(() -> "FANTALEGA DEL VENERDI".equals(testo(attendiFrammento(drawer, LegaHome.class).getView(), R.id.nomeLega)));
        menu(drawer, R.id.mn_com_exitpoll);
        View nessuno = pagina(pager(attendiFrammento(drawer, Calendario.class)), 0);
        // With no running matchday, the message is shown and the matchday header is set to GONE.
        assertEquals(View.VISIBLE, nessuno.findViewById(R.id.messaggioNoExit).getVisibility());
        assertEquals(View.GONE, nessuno.findViewById(R.id.giornataCalendario).getVisibility());
        attendiFrammento(ruota(), LegaHome.class); // rotation: the system recreates the pages
    }

    /** Pixels between the end of a row's goals/points text and the start of its score text, after layout. */
    private static float spazio(TableRow riga) {
        // Child 1 of a result row holds goals or points, and child 2 holds the score.
        TextView punti = (TextView) riga.getChildAt(1), punteggio = (TextView) riga.getChildAt(2);
        // Each text's position is the view's left edge plus the line offset inside its Layout, so
        // the views must already be laid out. For example, punti at left 100 with a line right of
        // 20 ends at 120. punteggio at left 150 with a line left of 30 starts at 180, giving a gap
        // of 60.
        return punteggio.getLeft() + punteggio.getLayout().getLineLeft(0) - punti.getLeft() - punti.getLayout().getLineRight(0);
    }

    private static ViewPager pager(Fragment schermata) {
        // The fragment's view must already exist, or getView() returns null.
        return (ViewPager) schermata.getView().findViewById(R.id.myViewPager);
    }
}
