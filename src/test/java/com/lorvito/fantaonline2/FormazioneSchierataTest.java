/*
 * Robolectric tests of FormazioneSchierata, the infographic that InvioFormazione's share button
 * starts with the current line-up in the intent. They read the texts of named slots on the pitch
 * to check that players land in defender, midfielder and forward slots according to the module.
 * They also check that sharing writes a JPEG and offers it through a chooser, that a folder which
 * cannot be created shows an error, and that fewer than eleven starters start nothing.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class FormazioneSchierataTest extends ProvaBase {

    /**
     * The five defender slots in layout order; posti reads them in this order.
     */
    private static final int[] DIF = {R.id.dif1, R.id.dif2, R.id.dif3, R.id.dif4, R.id.dif5};
    /**
     * Eight midfield slots followed by three forward slots, so a single posti call covers
     * everything in front of the defence. In the 5-4-1 check the midfielders sit in cen2, cen4,
     * cen5 and cen7 and the lone forward in att2.
     */
    private static final int[] AVANTI = {R.id.cen1, R.id.cen2, R.id.cen3, R.id.cen4, R.id.cen5, R.id.cen6,
            R.id.cen7, R.id.cen8, R.id.att1, R.id.att2, R.id.att3};
    private NavigationDrawer drawer;
    private InvioFormazione invio;

    private void apriInvio() {
        drawer = entra("mario", "mario123");
        ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.mn_com_inviaform, 0);
        invio = attendiFrammento(drawer, InvioFormazione.class);
    }

    /**
     * The player rows in InvioFormazione use the player's id as their view id, so each number taps
     * that player and moves him as InvioFormazioneTest describes.
     */
    private void tocca(int... id) {
        for (int i : id)
            invio.getView().findViewById(i).performClick();
    }

    /** Taps InvioFormazione's share button and opens the infographic it starts. */
    private FormazioneSchierata condividi() {
        invio.getView().findViewById(R.id.condividi).performClick();
        // getNextStartedActivity also removes the intent from Robolectric's queue, so every
        // condividi call sees only the activity started by its own tap.
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(FormazioneSchierata.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the infographic exactly the extras the share
        // button sent.
        return Robolectric.buildActivity(FormazioneSchierata.class, intent).setup().get();
    }

    /** The texts of the given slots, "-" for a hidden one. */
    private static String posti(FormazioneSchierata a, int... id) {
        StringBuilder s = new StringBuilder();
        for (int i : id) {
            // isShown is false when the view or any of its ancestors is not visible, so a slot
            // inside a hidden row also reads as "-".
            View v = a.findViewById(i);
            s.append(s.length() == 0 ? "" : ",").append(v.isShown() ? ((TextView) v).getText() : "-");
        }
        return s.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void infograficaECondivisione() throws Exception {
        apriInvio(); // 5-4-1
        FormazioneSchierata campo = condividi();
        assertEquals("Real Mariano,Campionato Amici,Giornata 5 - Serie A 5,5-4-1",
                posti(campo, R.id.nomeSquadra, R.id.nomeCompetizione, R.id.gioComp, R.id.modulo));
        // The goalkeeper comes first, then a five-man defence fills every defender slot in order.
        assertEquals("Gattuso,Kowalski,Guerra,Baresi,Barbieri,Grassi",
                posti(campo, R.id.por, DIF[0], DIF[1], DIF[2], DIF[3], DIF[4]));
        assertEquals("-,Fabbri,-,Pereira,Belotti,-,Gentile,-,-,Montanari,-",
                posti(campo, AVANTI));
        // The bench is a single text, each name followed by two spaces and a three-letter team tag
        // in brackets.
        assertEquals("PANCHINA: Villa  (Ata), Martino  (Fio), Sala  (Nap), Dubois  (Juv)",
                posti(campo, R.id.panchina));

        // A plain file is created at the path of the package's folder under Android/data, so the
        // share action cannot make the folder and must show erroreInfoGraficaText; the file is
        // deleted afterwards so the next share can succeed.
        File cartella = new File(Environment.getExternalStorageDirectory(), "Android/data/" + campo.getPackageName());
        assertTrue(cartella.getParentFile().mkdirs() && cartella.createNewFile()); // no folder can be made there
        AlertDialog errore = dialogDopo(() -> shadowOf(campo).clickMenuItem(R.id.condividi));
        assertEquals(campo.getString(R.string.erroreInfoGraficaText), messaggio(errore));
        assertTrue(cartella.delete());

        shadowOf(campo).clickMenuItem(R.id.condividi);
        // The chooser may start only after the click returns, so the test waits for it before
        // taking it.
        attendi(() -> shadowOf(campo).peekNextStartedActivity() != null);
        Intent scelta = shadowOf(campo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM
        // Uri points to the written file.
        Intent invia = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", invia.getType());
        File jpeg = new File(((Uri) invia.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] inizio = new byte[2];
        try (FileInputStream in = new FileInputStream(jpeg)) {
            assertEquals(2, in.read(inizio));
        }
        // Besides the .jpg name, the file must begin with the JPEG start-of-image marker, so it is
        // a real JPEG and not just labelled image/jpeg.
        assertTrue(jpeg.getName().endsWith(".jpg") && inizio[0] == (byte) 0xFF && inizio[1] == (byte) 0xD8);
    }

    @Test
    public void lineePerModulo() {
        apriInvio();
        tocca(3, 5, 33, 64); // two defenders to the bench, Martino and Dubois in: 3-5-2
        FormazioneSchierata campo = condividi();
        assertEquals("3-5-2", posti(campo, R.id.modulo));
        // Three defenders take the first three slots and leave the last two hidden; with five
        // midfielders cen6 and cen8 come into use, and the two forwards take att1 and att3.
        assertEquals("Kowalski,Guerra,Grassi,-,-", posti(campo, DIF));
        assertEquals("-,Fabbri,-,Pereira,Belotti,Gentile,-,Martino,Montanari,-,Dubois",
                posti(campo, AVANTI));

        tocca(64, 33, 48, 104, 64, 3); // back to 4 defenders, 3 midfielders, 3 forwards
        campo = condividi();
        assertEquals("4-3-3", posti(campo, R.id.modulo));
        // In 4-3-3 the defenders take dif1, dif3, dif4 and dif5 with dif2 hidden, the three
        // midfielders use cen2, cen4 and cen5, and the three forwards fill att1 to att3.
        assertEquals("Kowalski,-,Guerra,Grassi,Baresi", posti(campo, DIF));
        assertEquals("-,Fabbri,-,Pereira,Gentile,-,-,-,Montanari,Sala,Dubois",
                posti(campo, AVANTI));
    }

    @Test
    public void menoDiUndiciTitolariNoInfografica() {
        apriInvio();
        // This tap takes one of the eleven starters out, so sharing must show noInfografica and
        // start no activity.
        tocca(66);
        invio.getView().findViewById(R.id.condividi).performClick();
        assertEquals(drawer.getString(R.string.noInfografica), messaggio(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(null, shadowOf(drawer).getNextStartedActivity());
    }
}
