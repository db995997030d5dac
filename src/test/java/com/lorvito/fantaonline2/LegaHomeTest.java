/*
 * Drives the league home inside NavigationDrawer after logging in through entra. It reads header
 * texts with testo and the visible menu with voci, then switches league through the spinner and
 * checks that the texts, links and menu items change. One test removes a badge from the server
 * state before login and compares each roster row's icon with the decoded Base64 image for its
 * club. The rate-prompt tests seed the apprater SharedPreferences through lanci before
 * AppRater.app_launched runs, and count ShadowDialog's shown dialogs to tell whether a prompt
 * appeared.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvito.fantaonline2.rosa.CalciatoreItem;
import com.lorvito.fantaonline2.rosa.RosaNew;
import com.lorvito.fantaonline2.squadre.SquadreLegaNew;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The league home, the team badges got at the drawer's start, the rate prompt the home starts. */
public class LegaHomeTest extends ProvaBase {

    /**
     * Only a visible view is cast to TextView; an INVISIBLE or GONE one gives "-", so hidden links
     * show as "-" in the joined strings below.
     */
    private static String testo(NavigationDrawer d, int id) {
        View v = d.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    /** Visible menu items as their groups' initials, e.g. "alcccccddaaa". */
    private static String voci(NavigationDrawer d) {
        Menu menu = ((NavigationView) d.findViewById(R.id.navigation_view)).getMenu();
        String s = "";
        // Index 3 of each entry name is the letter right after "mn_", e.g. mn_leg_squadre gives
        // 'l' and mn_all_logout gives 'a'; hidden items add nothing.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                s += d.getResources().getResourceEntryName(menu.getItem(i).getItemId()).charAt(3);
        return s;
    }

    @Test
    public void homeLinkESceltaDellaLega() {
        NavigationDrawer d = entra("mario", "mario123");
        // The last field is "-" because link3 is hidden in this league.
        assertEquals("LEGA DEGLI AMICI|8|28|5a giornata|21-09-2024 14:00:00|Real Mariano|Regolamento|Forum|-",
                String.join("|", testo(d, R.id.nomeLega), testo(d, R.id.numeroPartecipanti), testo(d, R.id.residui),
                        testo(d, R.id.nextday), testo(d, R.id.scadenzainvio), testo(d, R.id.nome_squadra),
                        testo(d, R.id.link1), testo(d, R.id.link2), testo(d, R.id.link3)));
        assertEquals("alcccccddaaa", voci(d));
        // The first link starts an activity whose data is the league's rules URL.
        d.findViewById(R.id.link1).performClick();
        assertEquals("https://www.example.com/amici/regolamento", shadowOf(d).getNextStartedActivity().getDataString());

        ((Spinner) d.findViewById(R.id.spinner_leghe)).setSelection(1);
        // Changing league reloads the home asynchronously, so the test waits until the new name is
        // shown.
        attendi(() -> testo(d, R.id.nomeLega).equals("FANTALEGA DEL VENERDI"));
        assertEquals("67|Mario Bros|-|Sito della lega|-", String.join("|", testo(d, R.id.residui),
                testo(d, R.id.nome_squadra), testo(d, R.id.link1), testo(d, R.id.link2), testo(d, R.id.link3)));
        // The second league loses the two items with 'd' at index 3, such as mn_dup_modrosa.
        assertEquals("alcccccaaa", voci(d));
    }

    @Test
    public void senzaLegheSoloMessaggioEVociAll() {
        NavigationDrawer d = entra("anna", "anna123");
        // A user without leagues sees only the no-league message; the league panel is INVISIBLE
        // rather than GONE, and only four 'a' items remain.
        assertEquals(View.VISIBLE, d.findViewById(R.id.messaggioNoLega).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.informazioniLega).getVisibility());
        assertEquals("aaaa", voci(d));
    }

    /** Roster rows (drawer Squadre, a team) show their club's badge; Atalanta's is left out: default_00. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stemmiAccantoAiCalciatoriDellaRosa() throws Exception {
        // Keeps every club's Base64 image, including the one removed below, so each expected badge
        // can be decoded later.
        JSONObject stemmi = new JSONObject();
        // The server state is read and changed under its lock, since answers are built on other
        // threads.
        synchronized (server) {
            JSONArray tutti = server.stato().getJSONArray("IMMAGINI");
            for (int i = 0; i < tutti.length(); i++)
                stemmi.put(tutti.getJSONObject(i).getString("SQUADRA"), tutti.getJSONObject(i).getString("IMMAGINE"));
            // Drops the first image entry before login; Atalanta rows are then expected to use the
            // default image, so this relies on that entry being Atalanta's.
            tutti.remove(0);
        }
        NavigationDrawer d = entra("mario", "mario123");
        // The drawer fetches badges when it starts; waiting for every network call makes them
        // present before the roster is drawn.
        attendiRete();
        ((NavigationView) d.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.mn_leg_squadre, 0);
        ListView squadre = attendiFrammento(d, SquadreLegaNew.class).getView().findViewById(R.id.listasquadre);
        // Opens the roster of the first team in the list.
        shadowOf(squadre).performItemClick(0);
        ListView rosa = attendiFrammento(d, RosaNew.class).getView().findViewById(R.id.rosaSquadra);

        ListAdapter righe = rosa.getAdapter();
        int con = 0, senza = 0;
        for (int i = 0; i < righe.getCount(); i++) {
            // Skips rows that are not players, such as section headers.
            if (!(righe.getItem(i) instanceof CalciatoreItem))
                continue;
            String club = ((CalciatoreItem) righe.getItem(i)).calciatore.getString("SQUADRA");
            // A null convertView makes the adapter build a fresh row, so the icon reflects this
            // item alone.
            ImageView icona = righe.getView(i, null, rosa).findViewById(R.id.iconaSquadra);
            Bitmap disegnata = ((BitmapDrawable) icona.getDrawable()).getBitmap();
            if (club.equals("Atalanta")) {
                senza++;
                assertEquals(48, disegnata.getWidth()); // default_00
            } else {
                con++;
                byte[] png = Base64.decode(stemmi.getString(club), Base64.DEFAULT);
                // sameAs compares pixels, which needs the NATIVE graphics mode set on this test.
                assertTrue(club, disegnata.sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
            }
        }
        // Both branches must have run at least once, or one case would go unchecked.
        assertTrue(con > 0 && senza > 0);
    }

    /**
     * commit writes synchronously, so the next app_launched reads these values; a first launch at
     * 1 ms after the epoch is far more than 3 days ago.
     */
    private static void lanci(long n, long primo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", n).putLong("date_firstlaunch", primo).commit();
    }

    /** Past 7 launches and 3 days the home asks; "Valuta" opens the store, then never again. */
    @Test
    public void laHomeChiedeDiValutare() {
        // 6 stored launches plus the one the home makes on start reach 7 over a long-past first
        // launch, so the prompt shows at once.
        lanci(6, 1);
        NavigationDrawer d = entra("mario", "mario123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Valuta FantaOnline", shadowOf(dialog).getTitle().toString());
        premi(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.lorvito.fantaonline2", shadowOf(d).getNextStartedActivity().getDataString());
        int mostrati = ShadowDialog.getShownDialogs().size();
        // After "Valuta" a further launch shows no new dialog.
        AppRater.app_launched(d);
        assertEquals(mostrati, ShadowDialog.getShownDialogs().size());
    }

    /** Below 7 launches or 3 days nothing; "Più tardi" asks again, "No, grazie" never. */
    @Test
    public void soglieEPiuTardiEMai() {
        MainActivity ctx = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten launches with the first launch today: the count passes 7 but the day threshold does
        // not, so nothing shows.
        for (int i = 0; i < 10; i++)
            AppRater.app_launched(ctx); // first launch today
        // Now the days pass but the count is 5: the next launch makes 6, still below 7.
        lanci(5, 1);
        AppRater.app_launched(ctx); // 6 launches
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // The 7th launch asks; after the neutral button the next launch asks again, after the
        // negative one the last launch shows nothing, two dialogs in all.
        AppRater.app_launched(ctx);
        premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AppRater.app_launched(ctx);
        premi(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AppRater.app_launched(ctx);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
