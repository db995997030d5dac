package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J17: the rate prompt that LegaHome starts (7 launches and 3 days since the first). */
public class AppRaterTest extends ProvaBase {

    private static void storia(long lanci, long primoLancio) {
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", lanci).putLong("date_firstlaunch", primoLancio).commit();
    }

    /** Past both thresholds the home asks; "Valuta" opens the store page and the prompt never shows again. */
    @Test
    public void laHomeChiedeDiValutare() {
        storia(6, 1);
        NavigationDrawer drawer = entra("mario", "mario123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Valuta FantaOnline", shadowOf(dialog).getTitle().toString());
        premi(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.lorvito.fantaonline2", shadowOf(drawer).getNextStartedActivity().getDataString());

        int mostrati = ShadowDialog.getShownDialogs().size();
        AppRater.app_launched(drawer);
        assertEquals(mostrati, ShadowDialog.getShownDialogs().size());
    }

    /** Below 7 launches or 3 days nothing shows; "Più tardi" asks again next time, "No, grazie" never. */
    @Test
    public void soglieEPiuTardiEMai() {
        Context ctx = Robolectric.buildActivity(MainActivity.class).setup().get();
        storia(0, 0);
        for (int i = 0; i < 10; i++)
            AppRater.app_launched(ctx);
        assertEquals(0, ShadowDialog.getShownDialogs().size()); // first launch today

        storia(5, 1);
        AppRater.app_launched(ctx);
        assertEquals(0, ShadowDialog.getShownDialogs().size()); // 6 launches
        AppRater.app_launched(ctx);
        premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AppRater.app_launched(ctx);
        premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AppRater.app_launched(ctx);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
