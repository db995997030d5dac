/*
 * Shows one redazione's votes as a list grouped by team. loadActivity reads
 * VG.getInstance().rispostaJson and takes the array under "output" named by the "redazione"
 * argument. It walks that array and adds a ListaIntestazioneSquadra header whenever SQUADRA
 * differs from the previous entry, then a DettaglioVotoItem for each vote.
 */
package com.lorvito.fantaonline2.votigiornata;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVoti extends Fragment {

	boolean initializing = true;
	ListView listaVoti = null;
    ArrayList<Item> items = new ArrayList<>();
    private View v;
    Context context;
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          
          // Inflate the layout for this fragment
          v = inflater.inflate(R.layout.fragmentvoti, container, false);
          this.context = v.getContext();
          try {
        	  loadActivity();
          }catch (Exception e) {
        	  e.printStackTrace();
          }
          
          return v;
  }
    
    public void loadActivity() throws JSONException{
    	JSONObject rispostaJson = VG.getInstance().rispostaJson;
    	
    	JSONArray output = rispostaJson.getJSONObject("output").getJSONArray(this.getArguments().getString("redazione"));
    	items.clear();
    	listaVoti = (ListView)v.findViewById(R.id.listaVoti);
    	TextView noVoti = (TextView) v.findViewById(R.id.novoti);
    	TextView giornata = (TextView) v.findViewById(R.id.giornata);
    	String appSquadra = "";
    	// With no votes, the list and the giornata title are hidden and novoti stays shown;
    	// otherwise novoti is hidden and the title takes NUMERO_GIORNATA from the first entry
    	// only.
    	if (output.length()==0) {
    		listaVoti.setVisibility(View.GONE);
    		giornata.setVisibility(View.GONE);
    	} else {
    		noVoti.setVisibility(View.GONE);
    		giornata.setText("Voti della giornata "+output.getJSONObject(0).getString("NUMERO_GIORNATA"));
    	}
    		for (int i = 0; i < output.length(); i++) {
    			JSONObject voto = output.getJSONObject(i);
    			String squadra = voto.getString("SQUADRA");
    			// Grouping relies on entries of one team being consecutive: SQUADRA values A, A,
    			// B, A give three headers, A, B and then A again.
    			if(!appSquadra.equals(squadra)){
    				items.add(new ListaIntestazioneSquadra(squadra));
    			}
    			items.add(new DettaglioVotoItem(voto));
    			appSquadra = squadra;
    		}
    		EntryAdapterListaVoti adapter = new EntryAdapterListaVoti(context, items);
    		listaVoti.setAdapter(adapter);
    		adapter.notifyDataSetChanged();
    }
}
