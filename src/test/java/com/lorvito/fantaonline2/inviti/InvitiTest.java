/*
 * Robolectric tests for the invitations screen. Accepting or rejecting an invitation first shows a
 * confirmation dialog. Its positive button sends the choice to the server and then shows the
 * outcome dialog, while its negative button sends nothing. One test accepts and checks that the
 * list shrinks and that the league spinner switches to the joined league. The other cancels once,
 * then rejects the last invitation through the update dialog and checks the empty state and the
 * user's league count.
 */
package com.lorvito.fantaonline2.inviti;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvito.fantaonline2.LegaHome;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

import org.junit.Test;

/** Drawer "Inviti" → invitations; accept or reject after confirming. */
public class InvitiTest extends ProvaBase {

    @Test
    public void accettaUnInvitoELaLegaCompareNelloSpinner() {
        NavigationDrawer drawer = entra("anna", "anna123");
        menu(drawer, R.id.mn_all_inviti);
        ListView lista = (ListView) attendiFrammento(drawer, Inviti.class).getView().findViewById(R.id.listaInviti);
        // The user anna starts with two pending invitations.
        assertEquals(2, lista.getCount());
        View riga = riga(lista, 0);
        assertEquals("Lega degli Amici", testo(riga, R.id.nomeLega));
        // dialogDopo runs the click and returns the dialog that it opens.
        AlertDialog domanda = dialogDopo(() -> riga.findViewById(R.id.accetta).performClick());
        assertEquals("Sei sicuro di voler accettare l'invito?", messaggio(domanda));
        AlertDialog esito = dialogDopo(() -> premi(domanda, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Invito accettato: ora fai parte della lega Lega degli Amici", messaggio(esito));
        // The accepted invitation is removed, so the remaining one moves up to row 0 and the count
        // drops to 1.
        assertEquals("Fantalega del Venerdi", testo(riga(lista, 0), R.id.nomeLega));
        assertEquals(1, lista.getCount());
        premi(esito, AlertDialog.BUTTON_POSITIVE);

        drawer.onBackPressed();
        attendiFrammento(drawer, LegaHome.class);
        // Back on LegaHome, the league spinner has selected the newly joined league.
        assertEquals("Lega degli Amici", ((Spinner) drawer.findViewById(R.id.spinner_leghe)).getSelectedItem());
    }

    /** Cancel sends nothing; a rejected last invitation leaves the "no invitations" text. */
    @Test
    public void annullaPoiRifiutaLUltimoInvito() throws Exception {
        NavigationDrawer drawer = entra("luca", "luca123");
        menu(drawer, R.id.mn_all_inviti);
        View inviti = attendiFrammento(drawer, Inviti.class).getView();
        View riga = riga((ListView) inviti.findViewById(R.id.listaInviti), 0);
        AlertDialog domanda = dialogDopo(() -> riga.findViewById(R.id.rifiuta).performClick());
        assertEquals("Sei sicuro di voler rifiutare l'invito?", messaggio(domanda));
        // Cancelling closes the question without contacting the server, so the same row can be
        // rejected again.
        premi(domanda, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog ancora = dialogDopo(() -> riga.findViewById(R.id.rifiuta).performClick());
        server.stato().put("VERSIONE_ULTIMA", "3.0"); // codice 7: ANNULLA goes on
        // The server answers with the update dialog first, and its negative button lets the
        // rejection go through.
        AlertDialog aggiorna = dialogDopo(() -> premi(ancora, AlertDialog.BUTTON_POSITIVE));
        AlertDialog esito = dialogDopo(() -> premi(aggiorna, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Invito alla lega Fantalega del Venerdi rifiutato", messaggio(esito));
        // With no invitations left, the list is hidden as INVISIBLE rather than GONE, and the
        // information text is shown.
        assertEquals(View.INVISIBLE, inviti.findViewById(R.id.listaInviti).getVisibility());
        assertEquals(View.VISIBLE, inviti.findViewById(R.id.messaggioInformativo).getVisibility());
        // Rejecting an invitation adds no league, so luca still has exactly one.
        assertEquals(1, VG.getInstance().legheUtente.size());
    }
}
