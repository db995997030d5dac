/*
 * Robolectric tests for the registration screen reached from the login activity. apri opens that
 * screen the way a user would, and compila fills its form and reports the dialog that appears. One
 * test registers a new account, closes the screen and then logs in with it. The other reuses one
 * screen for a series of bad forms and checks that each form gets its own message.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register an account from the login screen's "Registrati Ora". */
public class RegistratiTest extends ProvaBase {

    /**
     * Starts MainActivity and clicks the register control, then checks that the intent it produced
     * targets Registrati. Robolectric records that intent instead of launching it, so Registrati
     * is built here from the same intent.
     */
    private Registrati apri() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.registratiOra).performClick();
        Intent avviata = shadowOf(main).getNextStartedActivity();
        assertEquals(Registrati.class.getName(), avviata.getComponent().getClassName());
        return Robolectric.buildActivity(Registrati.class, avviata).setup().get();
    }

    /** Fills user, name, email, password, confirmation and presses Registrati; returns the latest dialog's message. */
    private static String compila(Registrati reg, String... campi) {
        // The field ids follow the same order as campi: user, name, email, password, confirmation.
        // Passing fewer than five values throws ArrayIndexOutOfBoundsException.
        int[] id = {R.id.usernameReg, R.id.nomCogReg, R.id.emailReg, R.id.passwordReg, R.id.confermaPasswordReg};
        for (int i = 0; i < id.length; i++)
            ((EditText) reg.findViewById(id[i])).setText(campi[i]);
        reg.findViewById(R.id.registratiButton).performClick();
        return messaggio(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registraEPoiEntraColNuovoAccount() {
        Registrati reg = apri();
        compila(reg, "nuovo", "Nuovo Utente", "nuovo@example.com", "segreta", "segreta");
        // The success dialog depends on the server's answer, so the test waits for it rather than
        // using compila's return value.
        assertEquals(reg.getString(R.string.accountRegistrato), messaggio(attendiDialog()));
        premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Pressing the positive button on the success dialog must finish the Registrati activity.
        assertTrue(reg.isFinishing());

        // Logging in with the new credentials, and finding the new email in the drawer header,
        // shows that the server stored the account.
        NavigationDrawer drawer = entra("nuovo", "segreta");
        assertEquals("nuovo@example.com", ((TextView) drawer.findViewById(R.id.emailheader)).getText().toString());
    }

    /** Each bad form shows only its own dialog; a taken username shows the server's message. */
    @Test
    public void datiNonValidiMostranoIlLoroMessaggio() {
        Registrati reg = apri();
        // All five empty values are rejected before any other check runs.
        assertEquals(reg.getString(R.string.compilareTutto), compila(reg, "", "", "", "", ""));
        assertEquals(reg.getString(R.string.passwordDiverse), compila(reg, "nuovo", "N", "n@example.com", "segreta", "diversa"));
        assertEquals(reg.getString(R.string.emailNonValida), compila(reg, "nuovo", "N", "n.example.com", "segreta", "segreta"));
        // The username "mario" is already taken on the test server, so this form passes the local
        // checks and the error arrives as the server's own message.
        compila(reg, "mario", "Mario Due", "mario2@example.com", "segreta", "segreta");
        assertEquals("Username già in uso: scegline un altro", messaggio(attendiDialog()));
    }
}
