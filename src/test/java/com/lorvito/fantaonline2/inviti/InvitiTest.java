package com.lorvito.fantaonline2.inviti;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvito.fantaonline2.LegaHome;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.ProvaBase;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

import org.junit.Test;

/** J13: drawer "Inviti" → pending invitations; accept or reject after a confirmation. */
public class InvitiTest extends ProvaBase {

    @Test
    public void accettaUnInvitoELaLegaCompareNelloSpinner() {
        NavigationDrawer drawer = entra("anna", "anna123");
        menu(drawer, R.id.mn_all_inviti);
        Inviti inviti = attendiFrammento(drawer, Inviti.class);
        ListView lista = (ListView) inviti.getView().findViewById(R.id.listaInviti);
        assertEquals(2, lista.getCount());
        assertEquals(View.INVISIBLE, inviti.getView().findViewById(R.id.messaggioInformativo).getVisibility());
        View riga = riga(lista, 0);
        assertEquals("Lega degli Amici", testo(riga, R.id.nomeLega));

        AlertDialog domanda = dialogDopo(() -> riga.findViewById(R.id.accetta).performClick());
        assertEquals("Sei sicuro di voler accettare l'invito?", messaggio(domanda));
        AlertDialog esito = dialogDopo(() -> premi(domanda, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Invito accettato: ora fai parte della lega Lega degli Amici", messaggio(esito));
        assertEquals(1, lista.getCount());
        assertEquals("Fantalega del Venerdi", testo(riga(lista, 0), R.id.nomeLega));
        premi(esito, DialogInterface.BUTTON_POSITIVE);

        drawer.onBackPressed();
        LegaHome home = attendiFrammento(drawer, LegaHome.class);
        Spinner leghe = (Spinner) drawer.findViewById(R.id.spinner_leghe);
        assertEquals(View.VISIBLE, leghe.getVisibility());
        assertEquals("Lega degli Amici", leghe.getSelectedItem());
        assertEquals("LEGA DEGLI AMICI", testo(home.getView(), R.id.nomeLega));
    }

    /** Cancel sends nothing; a rejected last invitation leaves the "no invitations" text. */
    @Test
    public void annullaPoiRifiutaLUltimoInvito() {
        NavigationDrawer drawer = entra("luca", "luca123");
        menu(drawer, R.id.mn_all_inviti);
        Inviti inviti = attendiFrammento(drawer, Inviti.class);
        ListView lista = (ListView) inviti.getView().findViewById(R.id.listaInviti);
        View riga = riga(lista, 0);
        assertEquals("Fantalega del Venerdi", testo(riga, R.id.nomeLega));

        AlertDialog domanda = dialogDopo(() -> riga.findViewById(R.id.rifiuta).performClick());
        assertEquals("Sei sicuro di voler rifiutare l'invito?", messaggio(domanda));
        premi(domanda, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, lista.getCount());

        AlertDialog ancora = dialogDopo(() -> riga.findViewById(R.id.rifiuta).performClick());
        AlertDialog esito = dialogDopo(() -> premi(ancora, DialogInterface.BUTTON_POSITIVE));
        assertEquals("Invito alla lega Fantalega del Venerdi rifiutato", messaggio(esito));
        assertEquals(View.INVISIBLE, lista.getVisibility());
        assertEquals(View.VISIBLE, inviti.getView().findViewById(R.id.messaggioInformativo).getVisibility());
        assertEquals(1, VG.getInstance().legheUtente.size());
    }
}
