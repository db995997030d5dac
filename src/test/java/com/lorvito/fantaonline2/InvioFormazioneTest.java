/*
 * Robolectric tests of the InvioFormazione line-up screen, opened for mario from the drawer. Each
 * player row's view id is the player's id and its tag is his name; the tables TITOLARI, PANCHINARI
 * and TRIBUNA hold the starters, the bench and the stand. Tapping a row moves the player between
 * them, limited by the allowed modules and the room on the bench for each role. The tests also
 * cover sending, reset, the confirmation for an incomplete line-up, the long-press statistics
 * dialog, the message when no competition is active, and reloading through the competition
 * spinner.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class InvioFormazioneTest extends ProvaBase {

    private NavigationDrawer drawer;
    private InvioFormazione schermo;

    /** Logs mario in and opens "Invia formazione" from the drawer menu. */
    private void apri() {
        drawer = entra("mario", "mario123");
        riapri();
    }

    /**
     * The wait requires a different fragment, not just any InvioFormazione: when the screen is
     * already showing, as after a send, checking the type alone would pass at once on the old
     * view.
     */
    private void riapri() {
        final Object prima = frammento(drawer);
        menu();
        attendi(() -> frammento(drawer) != prima && frammento(drawer) instanceof InvioFormazione
                && frammento(drawer).getView() != null);
        schermo = (InvioFormazione) frammento(drawer);
    }

    private void menu() {
        ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.mn_com_inviaform, 0);
    }

    private String testo(int id) {
        return testo(schermo.getView().findViewById(id));
    }

    private static String testo(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The players' names of a table, in order. */
    private String tabella(int id) {
        ViewGroup t = (ViewGroup) schermo.getView().findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < t.getChildCount(); i++)
            s.append(i == 0 ? "" : ",").append(t.getChildAt(i).getTag());
        return s.toString();
    }

    /**
     * Returns the resource name of the table that holds the player's row, such as "PANCHINARI"
     * once Grassi has gone to the bench.
     */
    private String dove(int idCalciatore) {
        View riga = schermo.getView().findViewById(idCalciatore);
        return riga.getResources().getResourceEntryName(((View) riga.getParent()).getId());
    }

    private void tocca(int idCalciatore) {
        schermo.getView().findViewById(idCalciatore).performClick();
    }

    @Test
    public void inviaFormazioneDalMenu() throws Exception {
        apri();
        assertEquals("Giornata 5 - Serie A 5", testo(R.id.giornataTorSer));
        // The saved 5-4-1 gives one goalkeeper, five defenders, four midfielders and one forward,
        // which are the eleven names checked next.
        assertEquals("Modulo: 5-4-1", testo(R.id.TITOLARIMODULO));
        assertEquals("Gattuso,Kowalski,Guerra,Baresi,Barbieri,Grassi,Fabbri,Pereira,Belotti,Gentile,Montanari",
                tabella(R.id.TITOLARI));
        assertEquals("Villa,Martino,Sala,Dubois", tabella(R.id.PANCHINARI)); // as sent: [2,33,104,64]
        assertEquals("Jorginho", tabella(R.id.TRIBUNA));

        tocca(121); // Grassi: from the starters to the bench
        assertEquals("PANCHINARI", dove(121));
        // The module text follows every move: one defender fewer turns 5-4-1 into 4-4-1.
        assertEquals("Modulo: 4-4-1", testo(R.id.TITOLARIMODULO));
        tocca(103); // Jorginho: from the stand to the starters (4-4-2)
        assertEquals("TITOLARI", dove(103));
        ((CheckBox) schermo.getView().findViewById(R.id.invisibile)).setChecked(true);

        schermo.getView().findViewById(R.id.inviaForm).performClick();
        AlertDialog esito = attendiDialog();
        assertEquals(drawer.getString(R.string.testoEsitoInvio), messaggio(esito));

        JSONArray formazioni = server.stato().getJSONArray("LEGHE").getJSONObject(0).getJSONArray("FORMAZIONI");
        // The bench sent is the previous order with Grassi added at the end, in the order of the
        // taps.
        assertEquals("[2,33,104,64,121]", formazioni.getJSONObject(formazioni.length() - 1).get("PANCHINA").toString());
        // Reopening loads the line-up from the server again, so the module, Jorginho's place, the
        // bench order and the invisible box must all come back as sent.
        riapri();
        assertEquals("Modulo: 4-4-2", testo(R.id.TITOLARIMODULO));
        assertEquals("TITOLARI", dove(103));
        assertEquals("Villa,Martino,Sala,Dubois,Grassi", tabella(R.id.PANCHINARI)); // the order sent
        assertTrue(((CheckBox) schermo.getView().findViewById(R.id.invisibile)).isChecked());
    }

    /**
     * Each tap depends on the state left by the one before, so the order cannot change: Jorginho
     * can reach the bench only after Sala has left it for the stand.
     */
    @Test
    public void toccoSpostaSecondoModuliELimitiDellaPanchina() {
        apri(); // 5-4-1; bench Villa (P), Martino (C), Dubois and Sala (A); Jorginho (A) in the stand
        tocca(103); // no module takes a 2nd forward, bench full of forwards
        assertEquals(drawer.getString(R.string.formazioneCompletaTitolo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("TRIBUNA", dove(103));
        tocca(104); // bench -> no module fits -> stand, after Jorginho
        assertEquals("Jorginho,Sala", tabella(R.id.TRIBUNA));
        tocca(103); // stand -> bench, now with room
        assertEquals("PANCHINARI", dove(103));
        tocca(3); // starter -> bench
        assertEquals("PANCHINARI", dove(3));
        assertEquals("Modulo: 4-4-1", testo(R.id.TITOLARIMODULO));
        tocca(64); // bench -> starters, 4-4-2 fits
        assertEquals("TITOLARI", dove(64));
        assertEquals("Modulo: 4-4-2", testo(R.id.TITOLARIMODULO));
        tocca(66); // starter -> bench full of goalkeepers -> stand, first
        assertEquals("Gattuso,Sala", tabella(R.id.TRIBUNA));
        tocca(2); // bench -> starters, first
        assertEquals("Villa", ((ViewGroup) schermo.getView().findViewById(R.id.TITOLARI)).getChildAt(0).getTag());
    }

    /**
     * Kowalski's dialog shows the opponent, 3 of 4 appearances and an average of 6.33 written with
     * one decimal; String.format uses the default locale, so the expected text follows the same
     * separator.
     */
    @Test
    public void pressioneLungaMostraLeStatistiche() {
        apri();
        schermo.getView().findViewById(45).performLongClick();
        Dialog stat = ShadowDialog.getLatestDialog();
        assertEquals("Kowalski (Inter) Avversario: Napoli in casa PRESENZE: 3/4 " + String.format("%.1f", 6.33),
                testo(stat.findViewById(R.id.nomeCalc)) + " " + testo(stat.findViewById(R.id.avvGiornata)) + " "
                + testo(stat.findViewById(R.id.presenze)) + " " + testo(stat.findViewById(R.id.txtMedia)));
        schermo.getView().findViewById(2).performLongClick(); // Villa: no rated appearance
        stat = ShadowDialog.getLatestDialog();
        // Without a rated appearance both txtMedia and txtFantaMedia show N/A instead of a number.
        assertEquals("N/A N/A", testo(stat.findViewById(R.id.txtMedia)) + " " + testo(stat.findViewById(R.id.txtFantaMedia)));
    }

    /**
     * Reset moves all sixteen players to the stand and shows module 0-0-0; sending then asks for
     * confirmation under the attenzione title, and the negative button sends nothing.
     */
    @Test
    public void resetEInvioIncompletoChiedonoConferma() throws Exception {
        apri();
        schermo.getView().findViewById(R.id.resetForm).performClick();
        assertEquals("", tabella(R.id.TITOLARI) + tabella(R.id.PANCHINARI));
        assertEquals("Gattuso,Villa,Kowalski,Guerra,Baresi,Barbieri,Grassi,Fabbri,Pereira,Belotti,Gentile,Martino,"
                + "Montanari,Sala,Dubois,Jorginho", tabella(R.id.TRIBUNA));
        assertEquals("Modulo: 0-0-0", testo(R.id.TITOLARIMODULO));

        schermo.getView().findViewById(R.id.inviaForm).performClick();
        AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drawer.getString(R.string.attenzione), shadowOf(domanda).getTitle().toString());
        premi(domanda, AlertDialog.BUTTON_NEGATIVE); // cancel: nothing is sent
        // No new dialog appears after cancelling: the latest alert is still the question.
        assertEquals(domanda, ShadowAlertDialog.getLatestAlertDialog());

        for (int id : new int[] {66, 3, 5, 121, 42, 48, 111, 124, 126, 24, 103})
            tocca(id); // 11 starters, 4-4-2; the bench stays empty
        schermo.getView().findViewById(R.id.inviaForm).performClick();
        domanda = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty bench the question mentions panchinari, and the positive button sends
        // anyway.
        assertTrue(messaggio(domanda).contains("panchinari"));
        premi(domanda, AlertDialog.BUTTON_POSITIVE);
        attendi(() -> drawer.getString(R.string.titoloEsitoInvio)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        JSONArray formazioni = server.stato().getJSONArray("LEGHE").getJSONObject(0).getJSONArray("FORMAZIONI");
        JSONObject inviata = formazioni.getJSONObject(formazioni.length() - 1);
        // The starters come back in the order they were tapped, with an empty bench, ID_MODULO 4
        // and INVISIBILE 0.
        assertEquals("[66,3,5,121,42,48,111,124,126,24,103] [] 4 0", inviata.get("TITOLARI") + " "
                + inviata.get("PANCHINA") + " " + inviata.get("ID_MODULO") + " " + inviata.get("INVISIBILE"));
    }

    @Test
    public void senzaCompetizioniAttiveNoAttiveForm() throws Exception {
        // ATTIVA_SERIE_A is turned off for every competition before logging in, so the menu shows
        // noAttiveForm and LegaHome stays on screen.
        JSONArray comp = server.stato().getJSONArray("LEGHE").getJSONObject(0).getJSONArray("COMPETIZIONI");
        for (int i = 0; i < comp.length(); i++)
            comp.getJSONObject(i).put("ATTIVA_SERIE_A", false);
        drawer = entra("mario", "mario123");
        menu();
        assertEquals(drawer.getString(R.string.noAttiveForm), messaggio(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(frammento(drawer) instanceof LegaHome);
    }

    @Test
    public void loSpinnerCaricaUnAltraCompetizione() {
        apri();
        // Selecting the second competition swaps the fragment; the new one shows round 4 with the
        // same 5-4-1.
        drawer.spinner_competizioni.setSelection(1, false);
        // Comparing with schermo, the fragment from before the switch, makes the wait end only on
        // the reloaded screen.
        attendi(() -> frammento(drawer) != schermo && frammento(drawer).getView() != null);
        schermo = (InvioFormazione) frammento(drawer);
        assertEquals("Giornata 4 - Serie A 5", testo(R.id.giornataTorSer));
        assertEquals("Modulo: 5-4-1", testo(R.id.TITOLARIMODULO));
    }
}
