package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2: register an account from the login screen's "Registrati Ora". */
public class RegistratiTest extends ProvaBase {

    private Registrati apri() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.registratiOra)).performClick();
        Intent avviata = shadowOf(main).getNextStartedActivity();
        assertEquals(Registrati.class.getName(), avviata.getComponent().getClassName());
        return Robolectric.buildActivity(Registrati.class, avviata).setup().get();
    }

    private static void compila(Registrati reg, String user, String nome, String email, String pw, String pw2) {
        ((EditText) reg.findViewById(R.id.usernameReg)).setText(user);
        ((EditText) reg.findViewById(R.id.nomCogReg)).setText(nome);
        ((EditText) reg.findViewById(R.id.emailReg)).setText(email);
        ((EditText) reg.findViewById(R.id.passwordReg)).setText(pw);
        ((EditText) reg.findViewById(R.id.confermaPasswordReg)).setText(pw2);
        ((Button) reg.findViewById(R.id.registratiButton)).performClick();
    }

    @Test
    public void registraEPoiEntraColNuovoAccount() {
        Registrati reg = apri();
        compila(reg, "nuovo", "Nuovo Utente", "nuovo@example.com", "segreta", "segreta");

        assertEquals(reg.getString(R.string.accountRegistrato), messaggio(attendiDialog()));
        premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(reg.isFinishing());

        NavigationDrawer drawer = entra("nuovo", "segreta");
        assertEquals("nuovo@example.com", ((TextView) drawer.findViewById(R.id.emailheader)).getText().toString());
    }

    /** Each bad form shows only its own dialog; a taken username shows the server's message. */
    @Test
    public void datiNonValidiMostranoIlLoroMessaggio() {
        Registrati reg = apri();
        compila(reg, "", "", "", "", "");
        assertEquals(reg.getString(R.string.compilareTutto), messaggio(ShadowAlertDialog.getLatestAlertDialog()));

        compila(reg, "nuovo", "Nuovo Utente", "nuovo@example.com", "segreta", "diversa");
        assertEquals(reg.getString(R.string.passwordDiverse), messaggio(ShadowAlertDialog.getLatestAlertDialog()));

        compila(reg, "nuovo", "Nuovo Utente", "nuovo.example.com", "segreta", "segreta");
        assertEquals(reg.getString(R.string.emailNonValida), messaggio(ShadowAlertDialog.getLatestAlertDialog()));

        compila(reg, "mario", "Mario Due", "mario2@example.com", "segreta", "segreta");
        assertEquals("Username già in uso: scegline un altro", messaggio(attendiDialog()));
    }
}
