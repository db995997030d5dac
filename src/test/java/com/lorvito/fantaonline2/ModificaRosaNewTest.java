/*
 * Opens ModificaRosaNew from the drawer menu and drives it through its list, filter field, section
 * buttons and save menu item. Helpers read the screen as strings: testi joins the texts of given
 * views, lista lists section titles and player names in order, and tocca finds a name in that list
 * and clicks its row. Tests tap players in and out while checking credits, per-section counts and
 * row colours, save and reopen to see the server kept the change, filter by text, and check the
 * menu item is hidden in the second league.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.modificarosa.DettaglioCalciatoreItem;
import com.lorvito.fantaonline2.modificarosa.IntestazioneSezione;
import com.lorvito.fantaonline2.modificarosa.ModificaRosaNew;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * JUnit makes a new instance per test, so drawer starts null and is shared only by the apri calls
 * within one test.
 */
public class ModificaRosaNewTest extends ProvaBase {

    private NavigationDrawer drawer;
    private ModificaRosaNew schermo;

    private void apri() {
        // Logs in only the first time; later calls reopen the screen in the same drawer, reloading
        // it from the server.
        if (drawer == null)
            drawer = entra("mario", "mario123");
        // Waiting for a different instance than this one keeps apri from returning the old screen
        // when ModificaRosaNew is already shown.
        final Object prima = frammento(drawer);
        ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.mn_dup_modrosa, 0);
        attendi(() -> frammento(drawer) != prima && frammento(drawer) instanceof ModificaRosaNew
                && frammento(drawer).getView() != null);
        schermo = (ModificaRosaNew) frammento(drawer);
    }

    private String testi(int... id) {
        StringBuilder s = new StringBuilder();
        for (int i : id)
            s.append(s.length() == 0 ? "" : "|").append(((TextView) schermo.getView().findViewById(i)).getText());
        // Newlines become spaces so a two-line button label fits one assertion string.
        return s.toString().replace("\n", " ");
    }

    /** The list as the user reads it: section titles and player names. */
    private String lista() {
        ListView l = (ListView) schermo.getView().findViewById(R.id.listaCalciatori);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getCount(); i++) {
            Object o = l.getItemAtPosition(i);
            // Headers give their title, player rows their CALCIATORE field; optString gives ""
            // where it is missing.
            s.append(i == 0 ? "" : ",").append(o instanceof IntestazioneSezione ? ((IntestazioneSezione) o).getTitle()
                    : ((DettaglioCalciatoreItem) o).calciatore.optString("CALCIATORE"));
        }
        return s.toString();
    }

    /** Taps a player's row in the list; returns the row. */
    private View tocca(String nome) {
        ListView l = (ListView) schermo.getView().findViewById(R.id.listaCalciatori);
        // lista has one entry per list item, so the name's index is its list position; the name
        // must be in the current list.
        int pos = Arrays.asList(lista().split(",")).indexOf(nome);
        // The row is built first and passed to performItemClick so the listener's changes land on
        // this view, whose colour the caller reads.
        View riga = l.getAdapter().getView(pos, null, l);
        l.performItemClick(riga, pos, pos);
        return riga;
    }

    private int colore(View riga) {
        // Assumes the row background is a plain ColorDrawable.
        return ((ColorDrawable) riga.getBackground()).getColor();
    }

    @Test
    public void modificaESalvaLaRosa() {
        apri();
        // Starting state: 28 credits, every section full, 16 players.
        assertEquals("$28|P (2/2)|D (5/5)|C (5/5)|A (4/4)|ROSA (16)",
                testi(R.id.creditiResiduiMod, R.id.pButton, R.id.dButton, R.id.cButton, R.id.aButton, R.id.rButton));
        assertTrue(lista().startsWith("Portieri,Vitali,Villa,Bruno,"));

        // Vitali is not in the roster: the tap adds him and greys his row.
        View vitali = tocca("Vitali"); // 16
        assertEquals(drawer.getResources().getColor(R.color.backgroundgrey), colore(vitali));
        tocca("Bruno"); // 25: credits go negative
        // 28 − 16 − 25 = −13; two extra goalkeepers make P 4/2 and the roster 18.
        assertEquals("-$13|P (4/2)|ROSA (18)", testi(R.id.creditiResiduiMod, R.id.pButton, R.id.rButton));

        // The ROSA button lists owned players only, still grouped by section.
        schermo.getView().findViewById(R.id.rButton).performClick();
        assertTrue(lista().startsWith("Portieri,Gattuso,Bruno,Vitali,Villa,Difensori,Baresi,"));
        tocca("Gattuso"); // 26, dropped from the ROSA view
        // −13 + 26 = 13, back to 3 goalkeepers and 17 players.
        assertEquals("$13|P (3/2)|ROSA (17)", testi(R.id.creditiResiduiMod, R.id.pButton, R.id.rButton));
        assertFalse(lista().contains("Gattuso"));

        // Saving goes through the drawer's options menu; the confirmation comes after the network
        // answer, hence the wait.
        shadowOf(drawer).clickMenuItem(R.id.salvaRosa);
        attendi(() -> drawer.getString(R.string.rosaInviata)
                .equals(messaggio(ShadowAlertDialog.getLatestAlertDialog())));

        apri(); // the saved roster and the new credits
        assertEquals("$13|P (3/2)|ROSA (17)", testi(R.id.creditiResiduiMod, R.id.pButton, R.id.rButton));
        schermo.getView().findViewById(R.id.rButton).performClick();
        // Gattuso is no longer in the saved roster.
        assertTrue(lista().startsWith("Portieri,Bruno,Vitali,Villa,Difensori,"));
    }

    @Test
    public void ricercaETocchiNellaLista() {
        apri();
        ((EditText) schermo.getView().findViewById(R.id.cercaCalciatore)).setText("inter");
        // The filter applies within the current section, and stays set when the section changes.
        assertEquals("Portieri,Casiraghi,Colombo", lista());
        schermo.getView().findViewById(R.id.dButton).performClick();
        assertEquals("Difensori,Guerra,Moretti,Parisi,Kowalski", lista());
        ((EditText) schermo.getView().findViewById(R.id.cercaCalciatore)).setText("gUeRrA");
        // Matching ignores case.
        assertEquals("Difensori,Guerra", lista());

        View guerra = tocca("Guerra"); // taken: a tap drops him
        assertEquals(drawer.getResources().getColor(R.color.white), colore(guerra));
        // Dropping Guerra returns his price: 41 − 28 = 13 credits, with D 4/5 and 15 players.
        assertEquals("$41|D (4/5)|ROSA (15)", testi(R.id.creditiResiduiMod, R.id.dButton, R.id.rButton));
        tocca("Guerra");
        // A second tap takes him back at the same price, restoring the starting numbers.
        assertEquals("$28|D (5/5)|ROSA (16)", testi(R.id.creditiResiduiMod, R.id.dButton, R.id.rButton));
    }

    @Test
    public void vocePresenteSoloConCalcDuplicati() {
        // Logs in directly instead of through apri, since only the menu is checked.
        drawer = entra("mario", "mario123");
        Menu menu = ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(menu.findItem(R.id.mn_dup_modrosa).isVisible());
        final Object prima = frammento(drawer);
        ((android.widget.Spinner) drawer.findViewById(R.id.spinner_leghe)).setSelection(1, false);
        attendi(() -> frammento(drawer) != prima && frammento(drawer).getView() != null);
        // Both items are hidden in the second league.
        assertFalse(menu.findItem(R.id.mn_dup_modrosa).isVisible());
        assertFalse(menu.findItem(R.id.mn_dup_doscambi).isVisible());
    }
}
