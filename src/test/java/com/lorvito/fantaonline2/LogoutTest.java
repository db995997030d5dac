package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15: log out from the drawer menu or by back on the league home. */
public class LogoutTest extends ProvaBase {

    /** Confirms the logout dialog and returns the login screen it opens. */
    private MainActivity confermaLogout(NavigationDrawer drawer) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drawer.getString(R.string.titoloLogout), shadowOf(dialog).getTitle().toString());
        premi(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(drawer.isFinishing());
        Intent avviata = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), avviata.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, avviata).setup().get();
    }

    /** Drawer "Logout" (through the NavigationView's menu): login screen, saved credentials blanked. */
    @Test
    public void logoutDalMenuSvuotaLeCredenziali() {
        NavigationDrawer drawer = entra("mario", "mario123");
        ((DrawerLayout) drawer.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.mn_all_logout, 0);

        MainActivity main = confermaLogout(drawer);
        assertEquals("", ((EditText) main.findViewById(R.id.username)).getText().toString());
        assertEquals("", Utility.getPreferencesItem(main, "username", "x"));
        assertEquals("", Utility.getPreferencesItem(main, "password", "x"));
    }

    /** Back on the home (empty back stack) asks too; with "remember me" the credentials stay. */
    @Test
    public void indietroSullaHomeConRicordamiTieneLeCredenziali() {
        Utility.savePreferencesItemBool(RuntimeEnvironment.getApplication(), "ricordami", true); // the box was left checked
        NavigationDrawer drawer = entra("mario", "mario123");
        drawer.onBackPressed();

        MainActivity main = confermaLogout(drawer);
        assertEquals("mario", ((EditText) main.findViewById(R.id.username)).getText().toString());
        assertEquals("mario123", ((EditText) main.findViewById(R.id.password)).getText().toString());
    }
}
