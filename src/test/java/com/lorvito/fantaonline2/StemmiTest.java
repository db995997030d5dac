package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvito.fantaonline2.rosa.CalciatoreItem;
import com.lorvito.fantaonline2.rosa.RosaNew;
import com.lorvito.fantaonline2.squadre.SquadreLegaNew;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** J4: the badges NavigationDrawer gets at start, drawn beside each player of a roster (Atalanta's left out: default_00). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StemmiTest extends ProvaBase {

    @Test
    public void stemmiAccantoAiCalciatoriDellaRosa() throws Exception {
        JSONObject stemmi = new JSONObject();
        synchronized (server) {
            JSONArray tutti = server.stato().getJSONArray("IMMAGINI");
            for (int i = 0; i < tutti.length(); i++)
                stemmi.put(tutti.getJSONObject(i).getString("SQUADRA"), tutti.getJSONObject(i).getString("IMMAGINE"));
            server.stato().getJSONArray("IMMAGINI").remove(0);
        }
        NavigationDrawer d = entra("mario", "mario123");
        attendiRete();
        ((NavigationView) d.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.mn_leg_squadre, 0);
        ListView squadre = attendiFrammento(d, SquadreLegaNew.class).getView().findViewById(R.id.listasquadre);
        shadowOf(squadre).performItemClick(0);
        ListView rosa = attendiFrammento(d, RosaNew.class).getView().findViewById(R.id.rosaSquadra);

        ListAdapter righe = rosa.getAdapter();
        int conStemma = 0, senza = 0;
        for (int i = 0; i < righe.getCount(); i++) {
            if (!(righe.getItem(i) instanceof CalciatoreItem))
                continue;
            String club = ((CalciatoreItem) righe.getItem(i)).calciatore.getString("SQUADRA");
            ImageView icona = righe.getView(i, null, rosa).findViewById(R.id.iconaSquadra);
            Bitmap disegnata = ((BitmapDrawable) icona.getDrawable()).getBitmap();
            if (club.equals("Atalanta")) {
                senza++;
                assertEquals(48, disegnata.getWidth()); // default_00
            } else {
                conStemma++;
                byte[] png = Base64.decode(stemmi.getString(club), Base64.DEFAULT);
                assertTrue(club, disegnata.sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
            }
        }
        assertTrue(conStemma > 0 && senza > 0);
    }
}
