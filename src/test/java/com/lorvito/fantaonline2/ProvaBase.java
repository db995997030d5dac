package com.lorvito.fantaonline2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorvito.fantaonline2.stub.ServerLega;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the tests: the league server's stand-in on this machine, and the waits that an
 * AsyncTask's answer needs before the main looper runs its callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaBase {

    protected ServerLega server;
    private ActivityController<NavigationDrawer> schermata;

    @Before
    public void avviaServer() {
        // ricarica() resets the server state so one test's edits do not leak into the next. VG
        // outlives a test and is cleared for the same reason.
        server = ServerLega.avvia();
        server.ricarica();
        VG.clear();
    }

    /** Idles the main looper until the condition holds (answers arrive on real threads). */
    protected void attendi(Callable<Boolean> condizione) {
        // Conditions get 15 seconds before the test fails.
        long fine = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fine) {
            // Idling first runs the callbacks already posted before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condizione.call()))
                    return;
                // The short sleep lets the request threads make progress between checks.
                Thread.sleep(20);
            } catch (Exception e) {
                // An exception thrown by the condition fails the test instead of being retried.
                throw new AssertionError(e);
            }
        }
        fail("condizione non raggiunta");
    }

    /** Waits for a new alert dialog to show and returns it. */
    protected AlertDialog attendiDialog() {
        // A dialog that was already showing must not count as the new one.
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
        // Idling runs whatever the click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from the login screen and returns the drawer activity showing the league home. */
    protected NavigationDrawer entra(String utente, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(utente);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        // The login either starts an activity or finishes. The drawer below is then built without
        // that intent, using what the login stored.
        attendi(() -> shadowOf(main).getNextStartedActivity() != null || main.isFinishing());
        // The controller is kept so ruota() can recreate this activity. ruota() needs entra() to
        // have run first.
        schermata = Robolectric.buildActivity(NavigationDrawer.class).setup();
        NavigationDrawer drawer = schermata.get();
        attendi(() -> frammento(drawer) instanceof LegaHome);
        return drawer;
    }

    /** Recreates the drawer activity as a rotation does; returns the new one. */
    protected NavigationDrawer ruota() {
        schermata.recreate();
        attendiRete();
        return schermata.get();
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
        // The field name "mActive" comes from the platform's AsyncTask.
        java.util.concurrent.Executor seriale = android.os.AsyncTask.SERIAL_EXECUTOR;
        attendi(() -> {
            java.lang.reflect.Field attivo = seriale.getClass().getDeclaredField("mActive");
            attivo.setAccessible(true);
            // SerialExecutor's execute and scheduleNext lock on the executor itself, so holding
            // its lock reads mActive between their steps.
            synchronized (seriale) {
                if (attivo.get(seriale) != null)
                    return false;
            }
            // Running callbacks can queue new calls, so mActive is checked again after idling.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (seriale) {
                return attivo.get(seriale) == null;
            }
        });
    }

    /** Taps a visible drawer menu item. */
    protected void menu(NavigationDrawer drawer, int idVoce) {
        NavigationView nav = (NavigationView) drawer.findViewById(R.id.navigation_view);
        // A hidden item fails the test, so no test reaches a screen the user could not open.
        if (!nav.getMenu().findItem(idVoce).isVisible())
            fail("voce del menu nascosta");
        nav.getMenu().performIdentifierAction(idVoce, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View riga(ListView lista, int posizione) {
        // This builds a new row from the adapter, not the one on screen.
        return lista.getAdapter().getView(posizione, null, lista);
    }

    protected static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs a tap and waits for the (non-progress) alert dialog it leads to. */
    protected AlertDialog dialogDopo(Runnable azione) {
        final AlertDialog prima = ShadowAlertDialog.getLatestAlertDialog();
        azione.run();
        attendi(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != prima && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A table's rows: cells split by "|", bold marked "*", icons "#n", rows end in ";". */
    protected static String tabella(View v, int id) {
        TableLayout t = (TableLayout) v.findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < t.getChildCount(); i++) {
            ViewGroup r = (ViewGroup) t.getChildAt(i);
            // Rows with only one child, such as headers, add nothing.
            for (int c = 0; r.getChildCount() > 1 && c < r.getChildCount(); c++) {
                View x = r.getChildAt(c);
                if (x instanceof TextView)
                    s.append(((TextView) x).getText()).append(((TextView) x).getTypeface().getStyle() == Typeface.BOLD ? "*" : "");
                else
                    s.append('#').append(((ViewGroup) x).getChildCount());
                s.append(c + 1 < r.getChildCount() ? "|" : ";");
            }
        }
        return s.toString();
    }

    /** Moves a FragmentStatePagerAdapter's pager to a page, returns its view. */
    protected View pagina(ViewPager pager, int posizione) {
        // Passing false moves to the page at once instead of scrolling.
        pager.setCurrentItem(posizione, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(posizione).getView();
    }

    /** Picks a competition in the toolbar spinner, returns the reloaded screen. */
    protected Fragment competizione(NavigationDrawer drawer, int indice) {
        Fragment prima = frammento(drawer);
        drawer.spinner_competizioni.setSelection(indice, false);
        // The test waits for a new fragment instance, since the old one is still attached until
        // the reload ends.
        attendi(() -> frammento(drawer) != prima && frammento(drawer).getView() != null);
        return frammento(drawer);
    }
}
