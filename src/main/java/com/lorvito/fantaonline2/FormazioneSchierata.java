/*
 * Shows a fantasy-football line-up on a pitch layout and lets the user share it as a JPEG.
 * onCreate reads the formation counts and two JSON arrays of players from the launching intent. It
 * writes each starter's name and team image into the slots that match the counts, hides unused
 * slots and builds a one-line bench summary. Choosing the share item draws the scrollable pitch
 * into a bitmap on the main thread. CreaImmagineShare then saves it in the background and opens a
 * share chooser or an error dialog; the outer pictureFile field carries the saved file between
 * those two steps.
 */
package com.lorvito.fantaonline2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormazioneSchierata extends AppCompatActivity {

    /**
     * Log tag for the error messages in storeImage.
     */
    private String TAG="miotag";
    /**
     * Pitch view that gets captured for sharing; set in onCreate and drawn by getBitmapFromView
     * when the share item is chosen.
     */
    private ScrollView viewCampoCalcio;
    /**
     * Result of the latest save: written by CreaImmagineShare.doInBackground and read in
     * onPostExecute; null when the save failed.
     */
    private File pictureFile;

    /**
     * The activity itself, set at the end of onCreate and used as the ProgressDialog's context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campocalcio);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Infografica");
        setSupportActionBar(toolbar);

        // The launching intent must carry P, D, C and A as ints, and NOME, GIORNATA_COMP,
        // SCHIERATI and PANCHINARI as strings. A missing int reads as 0, which matches no branch
        // below and leaves that line's slots as the layout defines them.
        Bundle extras = getIntent().getExtras();

        int portieri = extras.getInt("P");
        int difensori = extras.getInt("D");
        int centrocampisti = extras.getInt("C");
        int attaccanti = extras.getInt("A");

        TextView modulo = (TextView) findViewById(R.id.modulo);
        TextView nomeCompetizione = (TextView) findViewById(R.id.nomeCompetizione);
        TextView nomeSquadra = (TextView) findViewById(R.id.nomeSquadra);
        TextView gioComp = (TextView) findViewById(R.id.gioComp);
        TextView panchina = (TextView) findViewById(R.id.panchina);

        viewCampoCalcio = (ScrollView) findViewById(R.id.campoCalcioLayout);

        // Only the outfield counts appear, so D=4, C=4, A=2 gives "4-4-2"; the goalkeeper count is
        // not part of the text.
        modulo.setText(Integer.toString(difensori)+"-"+Integer.toString(centrocampisti)+"-"+Integer.toString(attaccanti));
        nomeCompetizione.setText(extras.getString("NOME"));
        gioComp.setText(extras.getString("GIORNATA_COMP"));

        // Row containers hidden as a whole when there are 3 defenders (lineaDif2) or 3 midfielders
        // (lineaCen3).
        LinearLayout lineaCen3 = (LinearLayout) findViewById(R.id.lineaCen3);
        RelativeLayout lineaDif2 = (RelativeLayout) findViewById(R.id.lineaDif2);

        // One name TextView and one team ImageView per slot: 1 goalkeeper slot, 5 defender slots,
        // 8 midfielder slots and 3 attacker slots. That is more than any formation uses, so each
        // branch below fills some slots and hides the rest.
        TextView por = (TextView) findViewById(R.id.por);
        ImageView imgPor = (ImageView) findViewById(R.id.imgPor);

        TextView dif1 = (TextView) findViewById(R.id.dif1);
        ImageView imgDif1 = (ImageView) findViewById(R.id.imgDif1);

        TextView dif2 = (TextView) findViewById(R.id.dif2);
        ImageView imgDif2 = (ImageView) findViewById(R.id.imgDif2);

        TextView dif3 = (TextView) findViewById(R.id.dif3);
        ImageView imgDif3 = (ImageView) findViewById(R.id.imgDif3);

        TextView dif4 = (TextView) findViewById(R.id.dif4);
        ImageView imgDif4 = (ImageView) findViewById(R.id.imgDif4);

        TextView dif5 = (TextView) findViewById(R.id.dif5);
        ImageView imgDif5 = (ImageView) findViewById(R.id.imgDif5);

        TextView cen1 = (TextView) findViewById(R.id.cen1);
        ImageView imgCen1 = (ImageView) findViewById(R.id.imgCen1);

        TextView cen2 = (TextView) findViewById(R.id.cen2);
        ImageView imgCen2 = (ImageView) findViewById(R.id.imgCen2);

        TextView cen3 = (TextView) findViewById(R.id.cen3);
        ImageView imgCen3 = (ImageView) findViewById(R.id.imgCen3);

        TextView cen4 = (TextView) findViewById(R.id.cen4);
        ImageView imgCen4 = (ImageView) findViewById(R.id.imgCen4);

        TextView cen5 = (TextView) findViewById(R.id.cen5);
        ImageView imgCen5 = (ImageView) findViewById(R.id.imgCen5);

        TextView cen6 = (TextView) findViewById(R.id.cen6);
        ImageView imgCen6 = (ImageView) findViewById(R.id.imgCen6);

        TextView cen7 = (TextView) findViewById(R.id.cen7);
        ImageView imgCen7 = (ImageView) findViewById(R.id.imgCen7);

        TextView cen8 = (TextView) findViewById(R.id.cen8);
        ImageView imgCen8 = (ImageView) findViewById(R.id.imgCen8);

        TextView att1 = (TextView) findViewById(R.id.att1);
        ImageView imgAtt1 = (ImageView) findViewById(R.id.imgAtt1);

        TextView att2 = (TextView) findViewById(R.id.att2);
        ImageView imgAtt2 = (ImageView) findViewById(R.id.imgAtt2);

        TextView att3 = (TextView) findViewById(R.id.att3);
        ImageView imgAtt3 = (ImageView) findViewById(R.id.imgAtt3);

        // Every JSON read below can throw JSONException and jump to the catch. Slots filled before
        // the failing read keep their values, and the remaining ones stay as the layout defines
        // them.
        try {
            nomeSquadra.setText(VG.getInstance().legheUtente.get(VG.getInstance().indexSelectLega).getString("NOME_SQUADRA"));

            // SCHIERATI is ordered by role: index 0 is the goalkeeper, then difensori defenders,
            // centrocampisti midfielders and attaccanti attackers. For 3-5-2 that gives defenders
            // at 1-3, midfielders at 4-8 and attackers at 9-10, eleven entries in all. A shorter
            // array makes getJSONObject throw JSONException.
            JSONArray schierati = new JSONArray(extras.getString("SCHIERATI"));
            JSONArray panchinari = new JSONArray(extras.getString("PANCHINARI"));

            por.setText(schierati.getJSONObject(0).getString("CALCIATORE"));
            setImage(imgPor, schierati.getJSONObject(0));

            // Each defender count picks its own set of slots. Three fills dif1 to dif3 and hides
            // the lineaDif2 row; four fills dif1, dif3, dif4 and dif5 and hides dif2; five fills
            // all five. Any other count touches no defender view.
            if(difensori==3)
            {
                dif1.setText(schierati.getJSONObject(1).getString("CALCIATORE"));
                setImage(imgDif1, schierati.getJSONObject(1));
                dif2.setText(schierati.getJSONObject(2).getString("CALCIATORE"));
                setImage(imgDif2, schierati.getJSONObject(2));
                dif3.setText(schierati.getJSONObject(3).getString("CALCIATORE"));
                setImage(imgDif3, schierati.getJSONObject(3));

                lineaDif2.setVisibility(View.GONE);
            }
            else if(difensori==4)
            {
                dif1.setText(schierati.getJSONObject(1).getString("CALCIATORE"));
                setImage(imgDif1, schierati.getJSONObject(1));
                dif3.setText(schierati.getJSONObject(2).getString("CALCIATORE"));
                setImage(imgDif3, schierati.getJSONObject(2));
                dif4.setText(schierati.getJSONObject(3).getString("CALCIATORE"));
                setImage(imgDif4, schierati.getJSONObject(3));
                dif5.setText(schierati.getJSONObject(4).getString("CALCIATORE"));
                setImage(imgDif5, schierati.getJSONObject(4));
                dif2.setVisibility(View.GONE);
                imgDif2.setVisibility(View.GONE);
            }
            else if (difensori==5)
            {
                dif1.setText(schierati.getJSONObject(1).getString("CALCIATORE"));
                setImage(imgDif1, schierati.getJSONObject(1));
                dif2.setText(schierati.getJSONObject(2).getString("CALCIATORE"));
                setImage(imgDif2, schierati.getJSONObject(2));
                dif3.setText(schierati.getJSONObject(3).getString("CALCIATORE"));
                setImage(imgDif3, schierati.getJSONObject(3));
                dif4.setText(schierati.getJSONObject(4).getString("CALCIATORE"));
                setImage(imgDif4, schierati.getJSONObject(4));
                dif5.setText(schierati.getJSONObject(5).getString("CALCIATORE"));
                setImage(imgDif5, schierati.getJSONObject(5));
            }

            // Midfielders start right after the defenders, at index difensori+1. Each count from 3
            // to 6 fills its own subset of the eight slots and hides the others by name; for 3,
            // the lineaCen3 row is hidden as well. Any other count leaves all eight slots
            // untouched.
            if(centrocampisti==3)
            {
                // With difensori=4, the three reads in this branch are indices 5, 6 and 7.
                cen2.setText(schierati.getJSONObject(difensori+1).getString("CALCIATORE"));
                setImage(imgCen2, schierati.getJSONObject(difensori + 1));
                cen4.setText(schierati.getJSONObject(difensori + 2).getString("CALCIATORE"));
                setImage(imgCen4, schierati.getJSONObject(difensori + 2));
                cen5.setText(schierati.getJSONObject(difensori+3).getString("CALCIATORE"));
                setImage(imgCen5, schierati.getJSONObject(difensori + 3));

                cen1.setVisibility(View.GONE);
                imgCen1.setVisibility(View.GONE);
                cen3.setVisibility(View.GONE);
                imgCen3.setVisibility(View.GONE);
                cen6.setVisibility(View.GONE);
                imgCen6.setVisibility(View.GONE);
                cen7.setVisibility(View.GONE);
                imgCen7.setVisibility(View.GONE);
                cen8.setVisibility(View.GONE);
                imgCen8.setVisibility(View.GONE);
                lineaCen3.setVisibility(View.GONE);
            }
            else if(centrocampisti==4)
            {
                cen2.setText(schierati.getJSONObject(difensori+1).getString("CALCIATORE"));
                setImage(imgCen2, schierati.getJSONObject(difensori + 1));
                cen4.setText(schierati.getJSONObject(difensori + 2).getString("CALCIATORE"));
                setImage(imgCen4, schierati.getJSONObject(difensori + 2));
                cen5.setText(schierati.getJSONObject(difensori+3).getString("CALCIATORE"));
                setImage(imgCen5, schierati.getJSONObject(difensori + 3));
                cen7.setText(schierati.getJSONObject(difensori+4).getString("CALCIATORE"));
                setImage(imgCen7, schierati.getJSONObject(difensori + 4));

                cen1.setVisibility(View.GONE);
                imgCen1.setVisibility(View.GONE);
                cen3.setVisibility(View.GONE);
                imgCen3.setVisibility(View.GONE);
                cen6.setVisibility(View.GONE);
                imgCen6.setVisibility(View.GONE);
                cen8.setVisibility(View.GONE);
                imgCen8.setVisibility(View.GONE);
            }
            else if(centrocampisti==5)
            {
                cen2.setText(schierati.getJSONObject(difensori+1).getString("CALCIATORE"));
                setImage(imgCen2, schierati.getJSONObject(difensori + 1));
                cen4.setText(schierati.getJSONObject(difensori + 2).getString("CALCIATORE"));
                setImage(imgCen4, schierati.getJSONObject(difensori + 2));
                cen5.setText(schierati.getJSONObject(difensori+3).getString("CALCIATORE"));
                setImage(imgCen5, schierati.getJSONObject(difensori + 3));
                cen6.setText(schierati.getJSONObject(difensori+4).getString("CALCIATORE"));
                setImage(imgCen6, schierati.getJSONObject(difensori + 4));
                cen8.setText(schierati.getJSONObject(difensori+5).getString("CALCIATORE"));
                setImage(imgCen8, schierati.getJSONObject(difensori + 5));

                cen1.setVisibility(View.GONE);
                imgCen1.setVisibility(View.GONE);
                cen3.setVisibility(View.GONE);
                imgCen3.setVisibility(View.GONE);
                cen7.setVisibility(View.GONE);
                imgCen7.setVisibility(View.GONE);
            }
            else if(centrocampisti==6)
            {
                // Six midfielders is the only case that uses cen1 and cen3 and leaves cen2 hidden;
                // for difensori=3 the reads run from index 4 to 9.
                cen1.setText(schierati.getJSONObject(difensori+1).getString("CALCIATORE"));
                setImage(imgCen1, schierati.getJSONObject(difensori + 1));
                cen3.setText(schierati.getJSONObject(difensori + 2).getString("CALCIATORE"));
                setImage(imgCen3, schierati.getJSONObject(difensori + 2));
                cen4.setText(schierati.getJSONObject(difensori+3).getString("CALCIATORE"));
                setImage(imgCen4, schierati.getJSONObject(difensori + 3));
                cen5.setText(schierati.getJSONObject(difensori+4).getString("CALCIATORE"));
                setImage(imgCen5, schierati.getJSONObject(difensori + 4));
                cen6.setText(schierati.getJSONObject(difensori+5).getString("CALCIATORE"));
                setImage(imgCen6, schierati.getJSONObject(difensori + 5));
                cen8.setText(schierati.getJSONObject(difensori+6).getString("CALCIATORE"));
                setImage(imgCen8, schierati.getJSONObject(difensori + 6));

                cen2.setVisibility(View.GONE);
                imgCen2.setVisibility(View.GONE);
                cen7.setVisibility(View.GONE);
                imgCen7.setVisibility(View.GONE);
            }

            // Attackers start at difensori+centrocampisti+1, so for 4-4-2 they are indices 9 and
            // 10. One attacker goes into att2, two into att1 and att3, and three use all three
            // slots.
            if(attaccanti==1)
            {
                att2.setText(schierati.getJSONObject(difensori+centrocampisti+1).getString("CALCIATORE"));
                setImage(imgAtt2, schierati.getJSONObject(difensori+centrocampisti+1));
                att1.setVisibility(View.GONE);
                imgAtt1.setVisibility(View.GONE);
                att3.setVisibility(View.GONE);
                imgAtt3.setVisibility(View.GONE);
            }
            else if(attaccanti==2)
            {
                att1.setText(schierati.getJSONObject(difensori+centrocampisti+1).getString("CALCIATORE"));
                setImage(imgAtt1, schierati.getJSONObject(difensori + centrocampisti + 1));
                att3.setText(schierati.getJSONObject(difensori + centrocampisti + 2).getString("CALCIATORE"));
                setImage(imgAtt3, schierati.getJSONObject(difensori + centrocampisti + 2));
                att2.setVisibility(View.GONE);
                imgAtt2.setVisibility(View.GONE);
            }
            else if(attaccanti==3)
            {
                att1.setText(schierati.getJSONObject(difensori+centrocampisti+1).getString("CALCIATORE"));
                setImage(imgAtt1, schierati.getJSONObject(difensori + centrocampisti + 1));
                att2.setText(schierati.getJSONObject(difensori+centrocampisti+2).getString("CALCIATORE"));
                setImage(imgAtt2, schierati.getJSONObject(difensori + centrocampisti + 2));
                att3.setText(schierati.getJSONObject(difensori+centrocampisti+3).getString("CALCIATORE"));
                setImage(imgAtt3, schierati.getJSONObject(difensori + centrocampisti + 3));
            }

            // Produces text like "PANCHINA: name1  (Abc), name2  (Def)". Names are joined by ", ",
            // and the first three characters of each SQUADRA appear in brackets. The " " + " ("
            // pair puts two spaces before each bracket. Each SQUADRA needs at least three
            // characters for substring(0, 3).
            String panchinaTxt = "PANCHINA: ";
            for(int i = 0; i<panchinari.length(); i++)
            {
                if(i==0) panchinaTxt += panchinari.getJSONObject(i).getString("CALCIATORE") + " "+ " (" + panchinari.getJSONObject(i).getString("SQUADRA").substring(0, 3)+ ")";
                else panchinaTxt += ", " + panchinari.getJSONObject(i).getString("CALCIATORE")+ " "+ " (" + panchinari.getJSONObject(i).getString("SQUADRA").substring(0, 3)+ ")";
            }
            // An empty bench hides the line instead of showing the bare "PANCHINA: " prefix.
            if(panchinari.length()==0) panchina.setVisibility(View.GONE);
            else panchina.setText(panchinaTxt);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is set after the try, so it holds even when the JSON reads fail; the progress
        // dialog of any later share needs it.
        context = this;

    }

    /**
     * Shows the bitmap from VG.getSquadraImg for the player's SQUADRA value. Throws JSONException
     * when SQUADRA is absent, which onCreate's catch handles.
     */
    public void setImage(ImageView img, JSONObject calciatore) throws JSONException
    {
        img.setImageBitmap(VG.getSquadraImg(FormazioneSchierata.this, calciatore.getString("SQUADRA")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_condividi, menu);
        // Returning true makes the inflated share menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Only the condividi item starts a share. Every other item id goes back through
            // onBackPressed.
            case R.id.condividi:
                creaViewCampoCalcio();
                break;
            default:
                onBackPressed();
                break;
        }
        // Each item, whichever branch ran, is reported as handled.
        return true;
    }

    public Bitmap getScreenBitmap(View v)
    {
        v.setDrawingCacheEnabled(true);
        // Without it the view will have a dimension of 0,0 and the bitmap will be null
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Runs when the share item is picked. getBitmapFromView is evaluated before execute, so it
     * runs before the task starts. A content view with zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException, which the catch below turns into the
     * error dialog.
     */
    public void creaViewCampoCalcio()
    {
        try{
            // The image is drawn here, on the main thread; errors in drawing or starting the task
            // are caught here, a file that can't be written is shown by the task when it ends.
            new CreaImmagineShare().execute(getBitmapFromView(viewCampoCalcio));
        }
        catch(Exception e)
        {
            // Same title, text and button as the dialog onPostExecute shows when no file was
            // saved.
            Utility.dialogOption(FormazioneSchierata.this, getResources().getString(R.string.erroreInfoGrafica), getResources().getString(R.string.erroreInfoGraficaText), getResources().getString(R.string.OK), null, null, null, null);
        }
    }

    private void shareImage(File imageFileToShare) {
        Log.d("TAG", "inizio share");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        Uri uri = Uri.fromFile(imageFileToShare);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Condividi la tua formazione!"));
        Log.d("TAG", "fine share");
    }

    /**
     * Returns null when the folder cannot be created or the file cannot be written.
     */
    private File storeImage(Bitmap image) {
        // Runs on the AsyncTask's background thread. The local pictureFile hides the field of the
        // same name; the field is set by the caller from the return value.
        Log.d("TAG", "inizio salva");
        Log.d("TAG", "inizio prendi path");
        File pictureFile = getOutputMediaFile();
        Log.d("TAG", "fine prendi path");
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            // FileOutputStream creates the file, or empties an existing file with the same name
            // before writing.
            FileOutputStream fos = new FileOutputStream(pictureFile);
            Log.d("TAG", "inizio compress");
            // JPEG at quality 100, the highest setting. The stream is closed after compress
            // returns.
            image.compress(Bitmap.CompressFormat.JPEG,100, fos);
            Log.d("TAG", "fine compress");
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            return null;
        }
        Log.d("TAG", "fine salva");
        return pictureFile;
    }

    /**
     * Returns only a File for the path; the file itself is created later by the FileOutputStream
     * in storeImage. The folder is Android/data/<package name>/Files under the external storage
     * root. mkdirs also creates any missing parent folders, and null comes back only when that
     * fails.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/Files");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        File mediaFile;
        // The name has minute precision: day, month, year, underscore, hour, minute. Two saves in
        // the same minute therefore get the same path, and the later one replaces the earlier
        // file.
        String mImageName = "FANTAONLINE_" + timeStamp + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Saves the pitch image while a non-cancellable progress dialog is shown, then shares it.
     */
    private class CreaImmagineShare extends AsyncTask<Bitmap, Void, Void> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        private ProgressDialog dialog = null;

        @Override
        protected Void doInBackground(Bitmap... image) {
            // image[0] is the single bitmap passed to execute by creaViewCampoCalcio. The result
            // is stored in the outer field because the task's result type is Void.
            pictureFile = storeImage(image[0]);

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Uses the context field, which onCreate has set before the menu can be used. The
            // dialog cannot be cancelled, so the user waits until the save ends.
            dialog = new ProgressDialog(FormazioneSchierata.this.context);
            dialog.setMessage("Creazione immagine in corso...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask calls this on the main thread after doInBackground returns, so pictureFile
            // here holds this run's result.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null file means getOutputMediaFile or the write failed. It gets the same error
            // dialog as a drawing failure.
            if (pictureFile != null)
                shareImage(pictureFile);
            else
                Utility.dialogOption(FormazioneSchierata.this, getResources().getString(R.string.erroreInfoGrafica), getResources().getString(R.string.erroreInfoGraficaText), getResources().getString(R.string.OK), null, null, null, null);
        }
    }

    /**
     * Static and independent of the activity. The bitmap is sized from the ScrollView's first
     * child, the full scrollable content, so it covers more than the visible part. For example,
     * 1080 x 3000 content at ARGB_8888's 4 bytes per pixel needs 12,960,000 bytes. A zero width or
     * height makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(ScrollView scrollView){

        //Get the dimensions of the View
        final int totalH = scrollView.getChildAt(0).getHeight();
        final int totalW = scrollView.getChildAt(0).getWidth();
        Log.d("TAG", "inizio bitmap");

        Bitmap returnedBitmap = Bitmap.createBitmap(totalW, totalH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The canvas first gets the ScrollView's background, or white when there is none. Areas
        // the views leave transparent then have a fill before JPEG compression.
        Drawable bgDrawable =scrollView.getBackground();
        if (bgDrawable!=null) 
            bgDrawable.draw(canvas);
        else 
            canvas.drawColor(Color.WHITE);

        //draw the view on the canvas
        scrollView.draw(canvas);
        Log.d("TAG", "fine bitmap");

        //return the bitmap
        return returnedBitmap;
    }

}
