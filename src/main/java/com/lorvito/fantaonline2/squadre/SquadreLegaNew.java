/*
 * Shows the league's teams and opens the roster of the team the user taps. onCreateView clears
 * items and calls loadActivity, which turns the "output" array of the fragment's bundle into
 * SquadraItem rows and attaches a SquadreAdapter. A tap stores the team in selectedSquadra and
 * starts a Network GET, passing this fragment and the name goToRosa. goToRosa reads
 * selectedSquadra, which only onClick sets, so it depends on onClick having run first.
 */
package com.lorvito.fantaonline2.squadre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.network.Network;
import com.lorvito.fantaonline2.rosa.RosaNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquadreLegaNew extends Fragment {
	ListView listview = null;
	  ArrayList<Item> items = new ArrayList<>();

	  private View v;
	  private JSONArray squadre;
	  private SquadraItem selectedSquadra;
	  
	    @Override
	      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            
	            ((NavigationDrawer) getActivity()).toolbarSettings(false, false, false, "Squadre");
	            
	            // Inflate the layout for this fragment
	            v = inflater.inflate(R.layout.squadre_lega_new, container, false);
	            // items is a field and outlives the view, for example when the view is rebuilt on
	            // return from the back stack; without clearing, the teams would be appended a
	            // second time.
	            items.clear();
	        	listview = (ListView)v.findViewById(R.id.listasquadre);
	        	
	        	// A JSON error stops loadActivity before setAdapter, so the list stays without an
	        	// adapter even if some teams were already parsed; the error is only printed.
	        	try {
					loadActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
	            
	            return v;
	    }
	    
	    public void loadActivity() throws JSONException{
	    	squadre = Utility.getFragmentRipostaBundle(this).getJSONArray("output");
	    	for (int i = 0; i < squadre.length(); i++) {
	    		JSONObject squadra = squadre.getJSONObject(i);
				// Each object must carry all eight keys; getInt, getString and getBoolean throw
				// JSONException when a key is missing or cannot be converted.
				items.add(new SquadraItem(squadra.getInt("ID_USER"), squadra.getString("USERNAME"), squadra.getString("NOME_SQUADRA"), squadra.getInt("VALORE_ROSA"), squadra.getInt("CREDITI_RESIDUI"), squadra.getInt("SCAMBI"), squadra.getInt("TOTALI"), squadra.getBoolean("BEST_TEAM")));
	    	}
	    	SquadreAdapter adapter = new SquadreAdapter(v.getContext(), items);
	    	listview.setAdapter(adapter);
	    	listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			        // position indexes items directly, which works because the adapter is built
			        // over this same list with no extra rows.
			        SquadraItem item = (SquadraItem)items.get(position);
			        onClick(item);

			    }
			});
	    	adapter.notifyDataSetChanged();
	    }
	     
	    public void onClick(SquadraItem ei) {
			this.selectedSquadra = ei;
			
			JSONObject datiChiamata = new JSONObject();
		    
		    try {
		    	datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
		    	// The team is identified by its owner's idUser, sent as a string.
		    	datiChiamata.put("id_squadra", String.valueOf(this.selectedSquadra.idUser));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
		    new Network(v.getContext(), Network.getFullUrl(v.getContext(), R.string.getRosaService), datiChiamata, "GET", this.getResources().getString(R.string.getRosaMessage), this, "goToRosa", true);
		}

	    public void goToRosa(){
    		RosaNew fragment = new RosaNew();
    		Bundle mBundle = new Bundle();
			// The new bundle carries only the team name.
			mBundle.putString("NOME_SQUADRA", this.selectedSquadra.nome);
			Utility.setFragmentRipostaBundle(fragment, mBundle);
		    
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame, fragment); //inserisci in frame il fragment
            // Adding to the back stack lets the back button return to this list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
	    }
	    
}
