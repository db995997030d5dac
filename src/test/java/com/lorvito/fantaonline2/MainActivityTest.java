package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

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
}
