/*
 * Holds app-wide state in one lazily created instance: login data, the user's leagues, the
 * competitions of the selected league, the pager's active screen and the active day. It also
 * offers static helpers for table separator rows, dp-to-pixel conversion, date reformatting, team
 * images, pressed-state drawables, an advertising web dialog and lookup of a competition by id.
 * Calendario and PageCalendarioAdapter share compLega and activeScreen through getInstance. clear
 * drops the instance, so the next getInstance starts again from default field values.
 */
package com.lorvito.fantaonline2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VG {

	private static VG istanza;

	/*
	 * assicura che il costruttore della classe è privato, nessuna classe sarà
	 * in grado di instanziarla
	 */
	private VG() {
	}

	/**
	 * The instance is created on the first call and reused afterwards. The null check and the
	 * assignment are not synchronized.
	 */
	public static VG getInstance() {
		if (istanza == null) {
			istanza = new VG();
		}
		return istanza;
	}



	/**
	 * Rende null la classe contenente le variabili globali.
	 */

	public static void clear() {
		// After clear, any reference to the old instance still sees the old values. The next
		// getInstance builds a fresh one with empty lists and activeScreen 0.
		if (istanza != null) {
			istanza = null;
		}
	}

	public String token;
	public String password = "";
	public String email;
	public String nome_utente;
	public int id_user;
	
	//json che contiene la risposta del servizio
	public JSONObject rispostaJson = new JSONObject();
	
	public String sistema = "http://www.sportsite.example/jumi_includes/api_json/";
	public static String SENDER_ID = "YOUR_SENDER_ID";
	static final String REG = "regid";
	
	//lista delle leghe di cui fa parte l'account dell'utente
	public List<JSONObject> legheUtente = new ArrayList<JSONObject> ();

	//DELLA LEGA CORRENTE
	//elenco delle competizioni della lega. Al variare della lega selezionata, varia questo array
	public List<JSONObject> compLega = new ArrayList<JSONObject> ();
	public int indexSelectLega;
	
	//fragment
	public int activeScreen=0;
	public Class<?> newDestinazione;
	
	//gestione giornate
	public int gioAttiva;
	public String gioAttivaDesc;
	
	public String actFunc;
	public String[] tutteFunzioni;
	public List<JSONObject> filteredCompLega = new ArrayList<JSONObject>();
	
	/**
	 * Crea una riga di separazione su una tabella
	 * @param cont
	 * @param tbl
	 * @param alt
	 */
	public static void addRigaSep(Context cont, TableLayout tbl, int alt)
	{	
		// Adds a row holding one TextView filled with the primary colour, alt dp high and matching
		// the parent width, which draws a horizontal separator line.
		TableRow newRow2 = new TableRow(cont);
		TextView rigaSep = new TextView(cont);		
		// applyDimension turns alt dp into pixels for the current density; for example, 2 dp at
		// density 2.0 gives 4 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,alt,cont.getResources().getDisplayMetrics());
		TableRow.LayoutParams rigPar = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, height, 1.0f);
		rigaSep.setBackgroundResource(R.color.primaryColor);
		rigaSep.setLayoutParams(rigPar);
		newRow2.addView(rigaSep);
		tbl.addView(newRow2);
	}
	
	//metodo per convertire dpi in pixel
	public static int getPixel(Context ctx,int dps)
	{
		// Get the screen's density scale
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		int pixels = (int) (dps * scale + 0.5f);
		// Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 gives
		// 7.5 + 0.5 = 8.0, so 8 px.
		return pixels;
	}
	
	/**
	 * Rewrites a "yyyy-MM-dd HH:mm:ss" string as "dd-MM-yyyy HH:mm:ss". It returns null when
	 * parsing throws, which includes a null or malformed input, because every Exception is caught.
	 */
	public static String convertStringToDate(String dateString) {       
	      String formatteddate=null;
	   DateFormat inp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      DateFormat out=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");             
	      Date date;
	      try {
	             date = inp.parse(dateString);
	    	  formatteddate=out.format(date);
	      } catch (Exception ex){
	      System.out.println(ex);
	      }
	     
	       return formatteddate;
	}
	
	
	public static Bitmap getSquadraImg(Context ctx, String squadra)
	{
		// Team images come from the application object as a JSONObject that maps each team name to
		// a Base64 string.
		JSONObject imgSquadre = ((MyApplication) ctx.getApplicationContext()).getArrayImmagini();

		Bitmap decodedByte;
		
		// A team with no entry gets the bundled default image instead.
		if (!imgSquadre.has(squadra))

			 decodedByte = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.default_00);

		else{
			
			// It starts empty so that if getString fails, a zero-length array is decoded.
			// BitmapFactory then returns null, so the method can return null.
			byte[] decodedString = new byte[0];
			try {
				decodedString = Base64.decode(imgSquadre.getString(squadra),  Base64.DEFAULT);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		    decodedByte     = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);		
		}
		return decodedByte;
	}
	
		public static StateListDrawable getStates(Context ctx, int idColor)
		{
			// Only the pressed-and-not-selected state gets a drawable; the leading minus on an
			// attribute means that state must be absent. Every other state draws nothing.
			Drawable d1 =   ctx.getResources().getDrawable(idColor);

			
			StateListDrawable states = new StateListDrawable();

			states.addState(new int[] {android.R.attr.state_pressed,
										-android.R.attr.state_selected}, d1);

	        return states;
		}
		
		public static StateListDrawable getStatesButton(Context ctx, int idColor, int normal)
		{
			StateListDrawable states = new StateListDrawable();
			// StateListDrawable uses the first matching entry, so the disabled entry comes first:
			// a disabled button shows normal even if pressed. An enabled button that is not
			// pressed matches no entry and draws nothing.
			states.addState(new int[] {-android.R.attr.state_enabled}, ctx.getResources().getDrawable(normal));
			states.addState(new int[] {android.R.attr.state_pressed,
										-android.R.attr.state_selected}, ctx.getResources().getDrawable(idColor));
	        return states;
		}
		
	//gestione del dialog con la pagina web
	public static void showJuiceAdv(Context c){

	    // Builds a non-cancelable dialog around a JavaScript-enabled WebView, so only the Close
	    // button dismisses it.
	    AlertDialog.Builder alert = new AlertDialog.Builder(c);
	    alert.setTitle("Pubblicità");
	    final WebView wv = new WebView(c);
	    wv.getSettings().setJavaScriptEnabled(true);
	    wv.loadUrl("http://www.sportsite.example/jumi_includes/pubblicita_app.html");
	    wv.setWebViewClient(new WebViewClient()
	    {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	            // Returning true after loading the URL here keeps every clicked link inside this
	            // WebView instead of handing it to another app.
	            view.loadUrl(url);
	            return true;
	        }
	    });
	    alert.setView(wv);
	    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.dismiss();
	        }
	    });
	    alert.setCancelable(false);
	    alert.show();
	}

	
	/**
	 * Scans compLega in order for a matching ID_COMPETIZIONE, logging and skipping entries that
	 * lack the key. If none match, comp still holds the last element scanned, so the result is
	 * null only when compLega is empty.
	 */
	public static JSONObject getCompById(int idComp) {
		JSONObject comp = null;
		for (int i=0;i<getInstance().compLega.size();i++)
		{
			comp = getInstance().compLega.get(i);
			try {
				if (comp.getInt("ID_COMPETIZIONE") == idComp)
					return comp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		
		return comp;
		
	}

}
