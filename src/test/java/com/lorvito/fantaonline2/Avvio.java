/*
 * Starts the ServerLega league server, builds MainActivity under Robolectric through setup and
 * visible, draws the window's decor view into a bitmap, saves it as target/start.png and prints
 * every visible text in the view tree. The qualifiers fix a 360 by 640 dp screen, which at xhdpi's
 * factor of 2 is 720 by 1280 pixels, and native graphics mode makes the drawing produce real
 * pixels.
 */
package com.lorvito.fantaonline2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvito.fantaonline2.stub.ServerLega;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is Android's host here. Opens the launcher activity with the real
 * manifest and resources, the league server's stand-in up, writes the screen to
 * target/start.png and prints its texts. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Avvio {

    @Test
    public void avvia() throws Exception {
        ServerLega server = ServerLega.avvia();
        System.out.println("Server della lega (stand-in) sulla porta " + server.porta());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; createBitmap rejects a zero width
        // or height, so the activity must already be laid out by this point.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // PNG is lossless, so quality 100 has no effect on the output. The target folder must
        // already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        stampaTesti(decor);
        System.out.println("Schermata scritta in target/start.png");
    }

    private static void stampaTesti(View v) {
        // A view that is not visible is skipped together with its whole subtree, because the
        // recursion stops here.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String testo = t.getText().toString();
            // An empty EditText prints its hint in brackets instead, so an empty field hinted
            // Password shows as [Password]; views whose text is still empty print nothing.
            if (testo.isEmpty() && t instanceof EditText && t.getHint() != null)
                testo = "[" + t.getHint() + "]";
            if (!testo.isEmpty())
                System.out.println(v.getClass().getSimpleName() + ": " + testo);
        }
        // Depth-first walk, so each parent prints before its children and siblings print in child
        // order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                stampaTesti(((ViewGroup) v).getChildAt(i));
    }
}
