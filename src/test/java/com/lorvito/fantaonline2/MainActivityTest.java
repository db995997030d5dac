package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: log in from the login screen. */
public class MainActivityTest extends ProvaBase {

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

    /** Good login with "remember me": home of the first league, name and email in the header, fields filled next time. */
    @Test
    public void loginApreLaHomeERicordaLeCredenziali() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("mario");
        ((EditText) main.findViewById(R.id.password)).setText("mario123");
        ((CheckBox) main.findViewById(R.id.memorizzaUser)).setChecked(true);
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        attendi(main::isFinishing);

        Intent avviata = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), avviata.getComponent().getClassName());
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, avviata).setup().get();
        attendi(() -> frammento(drawer) instanceof LegaHome);
        View header = ((NavigationView) drawer.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("mario", ((TextView) header.findViewById(R.id.usernameheader)).getText().toString());
        assertEquals("mario@example.com", ((TextView) header.findViewById(R.id.emailheader)).getText().toString());
        assertEquals("LEGA DEGLI AMICI", ((TextView) drawer.findViewById(R.id.nomeLega)).getText().toString());

        MainActivity dopo = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("mario", ((EditText) dopo.findViewById(R.id.username)).getText().toString());
        assertEquals("mario123", ((EditText) dopo.findViewById(R.id.password)).getText().toString());
        assertEquals(true, ((CheckBox) dopo.findViewById(R.id.memorizzaUser)).isChecked());
    }

    @Test
    public void passwordErrataMostraIlMessaggioDelServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("mario");
        ((EditText) main.findViewById(R.id.password)).setText("sbagliata");
        ((Button) main.findViewById(R.id.loginButton)).performClick();

        assertEquals("Username o password non corretti", messaggio(attendiDialog()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void facebookApreIlBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Button) main.findViewById(R.id.facebutton)).performClick();

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/examplepage", browser.getDataString());
    }
}
