/*
 * Robolectric tests of the trade screen EffettuaScambi, opened from the drawer menu after logging
 * in as mario, against the league server whose JSON state the tests read and change through
 * server.stato(). They check the header counters, the contents and selections of the three
 * spinners, the confirmation and outcome dialogs of a trade, the refusal once the session's trades
 * are used up, and the message a team with an empty squad gets instead of the screen.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvito.fantaonline2.effettuascambi.Calciatore;
import com.lorvito.fantaonline2.effettuascambi.EffettuaScambi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EffettuaScambiTest extends ProvaBase {

    private NavigationDrawer drawer;
    private EffettuaScambi schermo;

    /**
     * Keeps both the drawer and the fragment for the helpers below; every test except the
     * empty-squad one starts here.
     */
    private void apri() {
        drawer = entra("mario", "mario123");
        ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.mn_dup_doscambi, 0);
        schermo = attendiFrammento(drawer, EffettuaScambi.class);
    }

    private Spinner spinner(int id) {
        return (Spinner) schermo.getView().findViewById(id);
    }

    /** A spinner's entries, the selected one in brackets; and the header's texts. */
    private String voci(int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < spinner(id).getCount(); i++) {
            Object o = spinner(id).getAdapter().getItem(i);
            // Calciatore entries are written by name and any other entry with toString, so a
            // spinner with A selected first among A, B, C reads "[A],B,C".
            String t = o instanceof Calciatore ? ((Calciatore) o).getNome() : o.toString();
            s.append(i == 0 ? "" : ",").append(i == spinner(id).getSelectedItemPosition() ? "[" + t + "]" : t);
        }
        return s.toString();
    }

    /**
     * Credits left, season trades and session trades, joined by spaces; before any trade this
     * reads "28 1/10 1/3".
     */
    private String testata() {
        return ((TextView) schermo.getView().findViewById(R.id.creditiResidui)).getText() + " "
                + ((TextView) schermo.getView().findViewById(R.id.scambiStagionali)).getText() + " "
                + ((TextView) schermo.getView().findViewById(R.id.scambiSessione)).getText();
    }

    /**
     * Returns the latest alert dialog, which is still the previous one when the tap opened none;
     * scambioDalMenu relies on that to show that no question was asked.
     */
    private AlertDialog trasferisci() {
        schermo.getView().findViewById(R.id.trasferisciButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scambioDalMenu() {
        apri();
        assertEquals("28 1/10 1/3", testata());
        assertTrue(voci(R.id.mieiGiocatori).startsWith("[Gattuso],Villa,Baresi,Barbieri,Grassi,Guerra,Kowalski,Belotti,"));
        assertEquals("[Atalanta],Bologna,Fiorentina,Inter,Juventus,Lazio,Milan,Napoli,Roma,Torino", voci(R.id.squadreTorneo));
        assertEquals("[Vitali]", voci(R.id.altriGiocatori));

        // Trading Gattuso for Vitali earns 10 credits, so afterwards the header goes from 28 to 38
        // and both trade counters go up by one.
        AlertDialog conferma = trasferisci();
        assertTrue(messaggio(conferma).endsWith("tra Gattuso (Lazio) e Vitali (Atalanta)? Con questa operazione guadagnerai 10 crediti"));
        premi(conferma, AlertDialog.BUTTON_POSITIVE);
        attendi(() -> drawer.getString(R.string.scambioEffettuato).equals(messaggio(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("38 2/10 2/3", testata());
        assertTrue(voci(R.id.mieiGiocatori).startsWith("[Vitali],Villa,Baresi,"));
        // Vitali was the only match on Atalanta's side, so once he is in the squad the
        // other-players spinner is empty.
        assertEquals("", voci(R.id.altriGiocatori));
        AlertDialog esito = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(esito, trasferisci()); // nobody to trade with: no question
        spinner(R.id.squadreTorneo).setSelection(5, false); // Lazio: Gattuso now among the others
        attendi(() -> voci(R.id.altriGiocatori).equals("[Gattuso],Nilsson"));
    }

    @Test
    public void filtriCostoERifiutoOltreILimite() throws Exception {
        apri();
        spinner(R.id.mieiGiocatori).setSelection(2, false); // Baresi: Atalanta's other defenders
        spinner(R.id.squadreTorneo).setSelection(1, false);
        attendi(() -> voci(R.id.altriGiocatori).equals("[Horvat],Scirea,Tassotti,Rinaldi"));
        spinner(R.id.mieiGiocatori).setSelection(1, false); // Villa: Bologna's goalkeepers
        attendi(() -> voci(R.id.altriGiocatori).equals("[Bruno],Haaland"));
        // Taking Bruno for Villa costs 11 credits, and the question switches to the wording for a
        // loss.
        assertTrue(messaggio(trasferisci()).endsWith("Con questa operazione ci rimetterai 11 crediti"));

        // The server state is changed between the question and the answer: the team the test
        // treats as mario's gets 3 session trades, the limit shown as /3, so confirming must be
        // refused.
        JSONObject mia = server.stato().getJSONArray("LEGHE").getJSONObject(0).getJSONArray("SQUADRE").getJSONObject(0);
        mia.put("SCAMBI_SESSIONE", 3);
        premi(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        attendi(() -> "Hai esaurito gli scambi a disposizione".equals(messaggio(ShadowAlertDialog.getLatestAlertDialog())));
        // The refused trade leaves the counters and the lists exactly as they were before the
        // question.
        assertEquals("28 1/10 1/3", testata());
        assertEquals("[Bruno],Haaland", voci(R.id.altriGiocatori));
    }

    @Test
    public void senzaCalciatoriScambioImpossibile() throws Exception {
        // The squad is emptied before logging in, so the menu action shows scambioImpossText and
        // LegaHome stays the current fragment instead of the trade screen.
        server.stato().getJSONArray("LEGHE").getJSONObject(0).getJSONArray("SQUADRE").getJSONObject(0)
                .put("ROSA", new JSONArray());
        drawer = entra("mario", "mario123");
        ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.mn_dup_doscambi, 0);
        assertEquals(drawer.getString(R.string.scambioImpossText), messaggio(attendiDialog()));
        assertTrue(frammento(drawer) instanceof LegaHome);
    }
}
