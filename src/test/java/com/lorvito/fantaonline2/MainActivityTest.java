/*
 * Drives MainActivity's login form and NavigationDrawer's logout against the league server that
 * ProvaBase starts. After a good login the test takes the intent MainActivity started, through
 * avviata, and builds the drawer from it. Logout confirms the dialog in the logout helper and
 * rebuilds the login screen from the intent the drawer started. Remembered credentials are checked
 * through Utility preferences and by opening a fresh MainActivity, which fills its fields from
 * them.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in from the login screen; log out from the drawer. */
public class MainActivityTest extends ProvaBase {

    /**
     * Username left empty, password filled; the dialog is read with no wait, so it shows without
     * any network answer.
     */
    @Test
    public void loginConCampoVuotoMostraLogonerror() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.password));
        assertNotNull(main.findViewById(R.id.memorizzaUser));
        ((EditText) main.findViewById(R.id.password)).setText("mario123");

        ((Button) main.findViewById(R.id.loginButton)).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.logonerror), messaggio(dialog));
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent and fails unless it targets the given class; returning it lets
     * the next activity be built from that intent.
     */
    private static Intent avviata(Activity a, Class<?> classe) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(classe.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Good login with "remember me": LegaHome, name and email in the drawer header, fields filled next time. */
    @Test
    public void loginApreLaHomeERicordaLeCredenziali() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("mario");
        ((EditText) main.findViewById(R.id.password)).setText("mario123");
        ((CheckBox) main.findViewById(R.id.memorizzaUser)).setChecked(true);
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        // The answer comes on another thread; the test waits until MainActivity finishes after the
        // good login.
        attendi(main::isFinishing);

        // Building the drawer from the started intent rather than a blank one gives it what the
        // login put in.
        NavigationDrawer d = Robolectric.buildActivity(NavigationDrawer.class, avviata(main, NavigationDrawer.class)).setup().get();
        attendi(() -> frammento(d) instanceof LegaHome);
        assertEquals("mario|mario@example.com|LEGA DEGLI AMICI",
                testo(d, R.id.usernameheader) + "|" + testo(d, R.id.emailheader) + "|" + testo(d, R.id.nomeLega));

        // A new login screen reads the remembered values, so this checks they were saved.
        MainActivity dopo = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("mario|mario123", testo(dopo, R.id.username) + "|" + testo(dopo, R.id.password));
    }

    @Test
    public void passwordErrataMostraIlMessaggioDelServerEFacebookApreIlBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("mario");
        ((EditText) main.findViewById(R.id.password)).setText("sbagliata");
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        // The dialog shows the server's own text, not a string resource.
        assertEquals("Username o password non corretti", messaggio(attendiDialog()));

        ((Button) main.findViewById(R.id.facebutton)).performClick();
        assertEquals("https://www.facebook.com/examplepage", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Confirms the logout dialog: the drawer closes on the login screen. */
    private MainActivity logout(NavigationDrawer d) {
        // Expects the logout confirmation to be the latest dialog, so the caller must have just
        // asked to log out.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.titoloLogout), shadowOf(dialog).getTitle().toString());
        premi(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, avviata(d, MainActivity.class)).setup().get();
    }

    @Test
    public void logoutDalMenuSvuotaLeCredenziali() {
        NavigationDrawer d = entra("mario", "mario123");
        // Default "x" tells a missing key from a stored empty one: "" means the key exists and is
        // empty.
        assertEquals("", Utility.getPreferencesItem(d, "password", "x")); // without "ricordami" never saved
        ((NavigationView) d.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.mn_all_logout, 0);
        MainActivity main = logout(d);
        // Both keys must be empty; joining them lets one assertion cover both.
        assertEquals("", Utility.getPreferencesItem(main, "username", "x") + Utility.getPreferencesItem(main, "password", "x"));
    }

    @Test
    public void indietroSullaHomeConRicordamiTieneLeCredenziali() {
        Utility.savePreferencesItemBool(RuntimeEnvironment.getApplication(), "ricordami", true); // box left checked
        NavigationDrawer d = entra("mario", "mario123");
        // Back on the home asks for logout through the same dialog the menu item shows.
        d.onBackPressed();
        MainActivity main = logout(d);
        // With ricordami set, logout keeps username and password and the new login screen shows
        // them.
        assertEquals("mario|mario123", testo(main, R.id.username) + "|" + testo(main, R.id.password));
    }
}
