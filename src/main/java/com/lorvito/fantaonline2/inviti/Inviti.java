/*
 * Shows the league invitations read through Utility.getFragmentRipostaBundle and lets the user
 * accept or refuse each one. onCreateView inflates the layout and loads the output array into
 * inviti, and aggiornaLista turns that array into InvitoItem rows for InvitiAdapter. A button tap
 * reaches inviaRisposta, which stores the choice in lastRisposta and lastIdLega and asks for
 * confirmation. rispostaInvitoOK then sends the choice with rispondiInvito. mostraMessaggio
 * handles the reply by dropping the answered invitation and rebuilding the list.
 */
package com.lorvito.fantaonline2.inviti;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.MainActivity;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;
import com.lorvito.fantaonline2.network.Network;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inviti extends Fragment{



	ListView listview=null;
	ArrayList<Item> items = new ArrayList<Item>();
	TextView textView=null;
	/**
	 * Current invitations and the source aggiornaLista rebuilds items from; after each successful
	 * answer it is replaced by a filtered copy.
	 */
	private JSONArray inviti;
	private View v;
	/**
	 * Holds the choice between the confirmation dialog and rispostaInvitoOK, because the dialog is
	 * given only a method name and not these values.
	 */
	private int lastIdLega;
	private String lastRisposta;
	/**
	 * League id of the last request sent; mostraMessaggio uses it to know which invitation to
	 * remove.
	 */
	private int idLegaRisposta;





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		v = inflater.inflate(R.layout.inviti, container, false);

		((NavigationDrawer) getActivity()).toolbarSettings(false, false, false, "Inviti");


		items.clear();

		listview=(ListView)v.findViewById(R.id.listaInviti);
		textView=(TextView)v.findViewById(R.id.messaggioInformativo);

		// A failure reading the output array is only printed, which leaves the list and message
		// views as the layout defines them.
		try {
			loadActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;

	}




	public void loadActivity() throws JSONException{

		inviti=Utility.getFragmentRipostaBundle(this).getJSONArray("output");

		aggiornaLista();

	}

	public void aggiornaLista() throws JSONException{


		items.clear();

		for(int i=0;i<inviti.length();i++){
			JSONObject invito=inviti.getJSONObject(i);
			items.add(new InvitoItem(invito));
		}


		InvitiAdapter adapter = new InvitiAdapter(v.getContext(),items,this);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (items.size()>0){
			textView.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.VISIBLE);
		}
		else{
			listview.setVisibility(View.INVISIBLE);
			textView.setVisibility(View.VISIBLE);
		}

	}


	public void inviaRisposta(String risposta, int id_lega){

		String tmpTxt;
		lastIdLega=id_lega;
		lastRisposta=risposta;

		// Any value other than ACCETTA is worded as a refusal.
		if (risposta.equals("ACCETTA"))
			tmpTxt="accettare";
		else
			tmpTxt="rifiutare";

		String testo="Sei sicuro di voler "+tmpTxt+" l'invito?";

		// Passes this fragment and the name rispostaInvitoOK, so the request is sent only after
		// the user confirms with OK.
		Utility.dialogOption(v.getContext(), v.getResources().getString(R.string.rispondiInvito), testo,
				v.getResources().getString(R.string.OK), v.getResources().getString(R.string.ANNULLA), this, "rispostaInvitoOK", null);

	}

	public void rispostaInvitoOK(){

		rispondiInvito(lastRisposta, lastIdLega);
	}


	public void rispondiInvito(String risposta, int idlega){

		JSONObject datiChiamata= new JSONObject();

		try {
			// The league id is sent as a string, so 7 becomes "7".
			datiChiamata.put("id_lega", String.valueOf(idlega));
			datiChiamata.put("scelta", risposta);

		} catch (JSONException e) {
			e.printStackTrace();
		} 

		// Sent with method GET and a progress message, naming mostraMessaggio as the method that
		// reads the reply.
		new Network(v.getContext(),Network.getFullUrl(v.getContext(), R.string.rispondiInvitoService),datiChiamata,
				"GET",getResources().getString(R.string.rispondiInvitoMessage),
				this,"mostraMessaggio",true);

		idLegaRisposta=idlega;

	}

	public void mostraMessaggio() throws JSONException{

		// Only codice 1 counts as success; any other code leaves the list unchanged and shows no
		// dialog here.
		if (VG.getInstance().rispostaJson.getInt("codice")==1){

			JSONArray newInviti=new JSONArray();

			// Keeps each invitation whose ID_LEGA differs from the answered one: ids 3, 7 and 9
			// with idLegaRisposta 7 leave 3 and 9.
			for(int i=0;i<inviti.length();i++){
				JSONObject invito=inviti.getJSONObject(i);
				if (invito.getInt("ID_LEGA")!=idLegaRisposta)
					newInviti.put(invito);
			}

			inviti=newInviti;

			aggiornaLista();


			// When the reply carries an output array, the leagues are reloaded through
			// MainActivity.leggiLeghe before the result message is shown.
			if (VG.getInstance().rispostaJson.getJSONArray("output")!=null)
				MainActivity.leggiLeghe(getActivity().getApplicationContext());


			Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.esitooper), VG.getInstance().rispostaJson.getString("messaggio"), v.getContext().getResources().getString(R.string.OK), null, null, null, null);

		}
	}


}
