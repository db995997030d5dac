package com.lorvito.fantaonline2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import com.lorvito.fantaonline2.stub.ServerLega;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the job tests: the league server's stand-in on this machine, and the waits that an
 * AsyncTask's answer needs before the main looper runs its callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaBase {

    protected ServerLega server;

    @Before
    public void avviaServer() {
        server = ServerLega.avvia();
        server.ricarica();
        VG.clear();
    }

    /** Idles the main looper until the condition holds (answers arrive on real threads). */
    protected void attendi(Callable<Boolean> condizione) {
        long fine = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fine) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condizione.call()))
                    return;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condizione non raggiunta");
    }

    /** Waits for a new alert dialog to show and returns it. */
    protected AlertDialog attendiDialog() {
        final AlertDialog prima = ShadowAlertDialog.getLatestAlertDialog();
        attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != prima
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String messaggio(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected void premi(AlertDialog dialog, int bottone) {
        dialog.getButton(bottone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from the login screen and returns the drawer activity showing the league home. */
    protected NavigationDrawer entra(String utente, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(utente);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        attendi(() -> shadowOf(main).getNextStartedActivity() != null || main.isFinishing());
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        attendi(() -> frammento(drawer) instanceof LegaHome);
        return drawer;
    }

    protected static Fragment frammento(NavigationDrawer drawer) {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Waits until the drawer shows a fragment of the given class. */
    protected <T extends Fragment> T attendiFrammento(NavigationDrawer drawer, Class<T> classe) {
        attendi(() -> classe.isInstance(frammento(drawer)) && frammento(drawer).getView() != null);
        return classe.cast(frammento(drawer));
    }

    /**
     * Waits until every AsyncTask (every Network call) has ended and its callback ran, with the calls those
     * callbacks started (e.g. NavigationDrawer's badges and device registration). AsyncTask.execute runs them one
     * at a time through SERIAL_EXECUTOR, whose mActive is null only when none is pending or running.
     */
    protected void attendiRete() {
        java.util.concurrent.Executor seriale = android.os.AsyncTask.SERIAL_EXECUTOR;
        attendi(() -> {
            java.lang.reflect.Field attivo = seriale.getClass().getDeclaredField("mActive");
            attivo.setAccessible(true);
            synchronized (seriale) {
                if (attivo.get(seriale) != null)
                    return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (seriale) {
                return attivo.get(seriale) == null;
            }
        });
    }
}
