/*
 * Exercises Network's handling of answer codes, HTTP errors and lost connectivity, through the
 * login screen and through direct Network calls that report to richiamato. Some tests change the
 * league server's state under its lock to force session loss or version checks. Others start a
 * local HttpServer through fingi and point http.proxyPort at it, so requests get the chosen status
 * and body; ripristina points the port back after each test. Direct calls are made without popup,
 * and the callback stores the answer's codice, which chiama resets to null and waits on.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.EditText;

import com.lorvito.fantaonline2.network.Network;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The answer codes and network faults every call goes through (Network, Utility.dialogOption). */
public class NetworkTest extends ProvaBase {

    /**
     * The data of the intent the update buttons send to the app's store page.
     */
    private static final String STORE = "market://details?id=com.lorvito.fantaonline2";
    private HttpServer finto;
    /**
     * volatile because the HttpServer thread reads these while the test thread writes them.
     */
    private volatile int statoFinto;
    private volatile String corpoFinto, queryFinta;
    /**
     * Integer so that null can mean the callback has not run yet.
     */
    private Integer codice;

    /**
     * Network is given this object and the name "richiamato"; the code is read from the parsed
     * answer in VG, and optInt gives 0 if it is missing.
     */
    public void richiamato() {
        codice = VG.getInstance().rispostaJson.optInt("codice");
    }

    /**
     * Taps login and returns without waiting; callers wait for the dialog they expect.
     */
    private MainActivity login() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("mario");
        ((EditText) main.findViewById(R.id.password)).setText("mario123");
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        return main;
    }

    /** Every call gets this HTTP status and body (the stand-in never answers so). */
    private void fingi(int stato, String corpo) throws Exception {
        if (finto == null) {
            // Port 0 lets the system pick a free port; the bind is to loopback only.
            finto = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            finto.createContext("/", ex -> {
                // Keeps the latest request's raw query so a test can check which token was sent.
                queryFinta = ex.getRequestURI().getRawQuery();
                // Status and length go before the body, so an empty body still comes with the
                // chosen status.
                ex.sendResponseHeaders(statoFinto, corpoFinto.length());
                ex.getResponseBody().write(corpoFinto.getBytes());
                ex.close();
            });
            finto.start();
            System.setProperty("http.proxyPort", String.valueOf(finto.getAddress().getPort()));
        }
        // Set on every call, so a later fingi changes the answer without a new server.
        statoFinto = stato;
        corpoFinto = corpo;
    }

    @After
    public void ripristina() {
        if (finto != null) {
            // stop(0) closes at once, without waiting for exchanges to end.
            finto.stop(0);
            System.setProperty("http.proxyPort", String.valueOf(server.porta()));
        }
    }

    /** Offline: noconn; a call without popup still reaches its callback, with codice 4. */
    @Test
    public void senzaRete() {
        Context app = RuntimeEnvironment.getApplication();
        // No active network makes login fail before any request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = login();
        // No wait: the noconn dialog is already shown when login returns.
        assertEquals(main.getString(R.string.noconn), messaggio(ShadowAlertDialog.getLatestAlertDialog()));

        // The last argument false asks for no popup; codice is checked right after, so the
        // callback has already run with 4.
        new Network(main, Network.getFullUrl(main, R.string.getImgService), null, "GET", "", this, "richiamato", false);
        assertEquals(Integer.valueOf(4), codice);
    }

    @Test
    public void codice5SessioneScadutaRiportaAlLogin() throws Exception {
        NavigationDrawer drawer = entra("mario", "mario123");
        attendiRete();
        synchronized (server) {
            // An empty SESSIONI map leaves the server with no session, so the next call answers
            // with the session-expired code.
            server.stato().put("SESSIONI", new JSONObject());
        }
        ((NavigationView) drawer.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.mn_leg_squadre, 0);
        // The menu tap starts a call whose answer brings the session-expired dialog.
        AlertDialog dialog = attendiDialog();
        assertEquals(drawer.getString(R.string.sessionescaduta), messaggio(dialog));
        premi(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    /** Codice 6 and 7: SCARICA opens the store; 7's ANNULLA goes on (login, leagues, then the home). */
    @Test
    public void aggiornamentoObbligatorioEOpzionale() throws Exception {
        synchronized (server) {
            // A minimum version of 3.0 makes login answer with the mandatory update message.
            server.stato().put("VERSIONE_MINIMA", "3.0");
        }
        MainActivity main = login();
        AlertDialog dialog = attendiDialog();
        assertEquals(main.getString(R.string.aggobbligatorio), messaggio(dialog));
        premi(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());

        synchronized (server) {
            // Minimum lowered and latest raised: login now offers an optional update.
            server.stato().put("VERSIONE_MINIMA", "1.0").put("VERSIONE_ULTIMA", "3.0");
        }
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        dialog = attendiDialog();
        assertEquals(main.getString(R.string.aggopzionale), messaggio(dialog));
        premi(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());

        ((Button) main.findViewById(R.id.loginButton)).performClick();
        // The negative button on the optional update lets login go on.
        premi(attendiDialog(), DialogInterface.BUTTON_NEGATIVE);
        // ProgressDialog extends AlertDialog, so progress dialogs are excluded while waiting for
        // the next prompt.
        attendi(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // That prompt also gets its negative button, after which the drawer is started.
        premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(NavigationDrawer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** HTTP 401 gives noauth; another HTTP error or an unreadable answer gives operprob. */
    @Test
    public void erroriHttpERispostaIlleggibile() throws Exception {
        // 401 gives noauth.
        fingi(401, "no");
        MainActivity main = login();
        assertEquals(main.getString(R.string.noauth), messaggio(attendiDialog()));
        // Another error status, here 500, gives operprob.
        fingi(500, "errore");
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        assertEquals(main.getString(R.string.operprob), messaggio(attendiDialog()));
        // A 200 whose content inside the parentheses is not JSON also gives operprob.
        fingi(200, "(<html>non json</html>)");
        ((Button) main.findViewById(R.id.loginButton)).performClick();
        assertEquals(main.getString(R.string.operprob), messaggio(attendiDialog()));
    }

    /** Without popup, an HTTP error or an empty answer reaches the callback as codice 4, not as the answer before it. */
    @Test
    public void senzaPopupErroreERispostaVuotaDannoCodice4() throws Exception {
        // A good answer first, so a stale codice 1 would show if the later calls reused it.
        fingi(200, "({\"codice\":1,\"messaggio\":\"\"})");
        chiama();
        assertEquals(Integer.valueOf(1), codice);
        fingi(500, "errore");
        chiama();
        assertEquals(Integer.valueOf(4), codice);
        // An empty 200 body also counts as a failure.
        fingi(200, "");
        chiama();
        assertEquals(Integer.valueOf(4), codice);
    }

    private void chiama() {
        // Reset so that attendi waits for this call's callback, not an earlier value.
        codice = null;
        // The application context, with no activity; the request reaches fingi's server through
        // the proxy port.
        new Network(RuntimeEnvironment.getApplication(), "http://x/getImg.php", null, "GET", "", this, "richiamato", false);
        attendi(() -> codice != null);
    }

    @Test
    public void newtokenValePerLaChiamataSeguente() throws Exception {
        // The first answer carries a new token, which the second call must send.
        fingi(200, "({\"codice\":1,\"messaggio\":\"\",\"newtoken\":\"NUOVO\"})");
        for (int i = 0; i < 2; i++)
            chiama();
        // queryFinta holds the second request's query; it is also the failure message.
        assertTrue(queryFinta, queryFinta.contains("token=NUOVO"));
    }
}
