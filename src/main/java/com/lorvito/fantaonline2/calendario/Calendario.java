/*
 * A fragment that shows the calendar, or the exit-poll, of one competition of the current league
 * in a ViewPager. The server response and the selected competition index arrive in the fragment's
 * arguments. Picking a different competition in the toolbar calls goToCalendario, which sends the
 * league and competition ids through Network and names goToCalendarioOK as the callback. That
 * callback builds a new Calendario for the chosen index and swaps it into the frame in place of
 * this one. The pager opens on VG.activeScreen, which PageCalendarioAdapter sets.
 */
package com.lorvito.fantaonline2.calendario;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;
import com.lorvito.fantaonline2.network.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calendario extends Fragment{
     
	private View v;
	private Fragment questoFragment;
	int selectedIndexComp;
	boolean exitpoll;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		questoFragment = this;
		
		// This index is a position in VG.compLega and is also the toolbar's initial selection.
		selectedIndexComp = getArguments().getInt("selectedCompIndex");
		
		((NavigationDrawer)getActivity()).toolbarSettings(false, true, false, null);
		
		AdapterView.OnItemSelectedListener awComp = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v,
					int position, long id) {
				// The position is compared with the index this fragment was built with, so
				// selecting the competition already shown does nothing; only a different position
				// triggers a reload.
				if (questoFragment.getArguments().getInt("selectedCompIndex")!=position){
					selectedIndexComp = position;
					goToCalendario();
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		};
		
		// exitpoll must be read before loadActivity runs below, because loadActivity uses it to
		// parse the response.
		exitpoll = getArguments().getBoolean("EXITPOLL");
		
		((NavigationDrawer)getActivity()).setToolbarCompetizioni(awComp, true, getArguments().getInt("selectedCompIndex"));
		
		try {
			// The view is inflated before loadActivity because loadActivity looks up the pager
			// inside v. If anything throws, the error is only logged and v may be returned null.
			this.v = inflater.inflate(R.layout.viewpager, container, false);
	        loadActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
	}
	
	public void loadActivity()
	{
		//recupero la risposta del server
		JSONArray risposta = null;
		

        // If output is null or absent, risposta stays null and the adapter builds a single page
        // with code 4.
        if (!Utility.getFragmentRipostaBundle(this).isNull("output"))
	        try {
	        	// For an exit-poll, output is a single object, so it is wrapped into a one-element
	        	// array to match the calendar shape.
	        	if (exitpoll){ //se è un exitpoll cambia la struttura del JSONArray (nell'array vi è un solo oggetto)
	        		risposta = new JSONArray();
	        		risposta.put(Utility.getFragmentRipostaBundle(this).getJSONObject("output"));
	    
	        	}else{
	            risposta = Utility.getFragmentRipostaBundle(this).getJSONArray("output");
	        	}
	           
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		try {
			// If codice is missing, getInt throws JSONException, and the pager is left without an
			// adapter.
			PageCalendarioAdapter pageAdp = new PageCalendarioAdapter(getFragmentManager(),getChildFragmentManager(),risposta, exitpoll, Utility.getFragmentRipostaBundle(this).getInt("codice"));
			ViewPager pager = (ViewPager) v.findViewById(R.id.myViewPager);
			 pager.setAdapter(pageAdp);
			// imposta il testo informativo
			 TextView messaggio = (TextView) v.findViewById(R.id.messaggioInformativo);
			 if (exitpoll)
			 {
					messaggio.setText("Tra parentesi il numero di calciatori considerati ai fini del calcolo degli exit-poll");
			}
			 else{
			 messaggio.setText("Effettua uno slide verso destra o sinistra per visualizzare le altre giornate");
			 }
			 // This must run after the adapter is constructed, because the constructor sets
			 // activeScreen to the last page index. When risposta is null the constructor leaves
			 // activeScreen unchanged.
			 pager.setCurrentItem(VG.getInstance().activeScreen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

	

	}
	
	public void goToCalendario(){
		
		
		int idServizio;
		int idMessaggio;
		
		// The exit-poll flag picks both the service URL and the progress message, so the same
		// fragment type serves both views.
		if (exitpoll)
		{
			idServizio = R.string.getExitPollService;
			idMessaggio = R.string.getExitPollMessage;	
		}
		
		else{
			idServizio = R.string.getCalendarioService;
			idMessaggio = R.string.getCalendarioMessage;
		}
		
		JSONObject datiChiamata = new JSONObject();
		try {
			datiChiamata.put("id_lega", NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
			// selectedIndexComp has already been updated by the spinner listener, so this is the
			// newly chosen competition.
			datiChiamata.put("id_competizione", VG.getInstance().compLega.get(selectedIndexComp).getString("ID_COMPETIZIONE"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Network gets this fragment and the name goToCalendarioOK to call once the response
		// arrives.
		new Network(v.getContext(),Network.getFullUrl(v.getContext(), idServizio), datiChiamata, "GET", getResources().getString(idMessaggio), this, "goToCalendarioOK", true );
	}

	
	public void goToCalendarioOK(){
		Calendario fragment = new Calendario();
        Bundle calendarioBundle = new Bundle();
        calendarioBundle.putInt("selectedCompIndex", selectedIndexComp);
        calendarioBundle.putBoolean("EXITPOLL", exitpoll);
        // The new fragment's arguments carry the index and the flag its onCreateView reads back.
        Utility.setFragmentRipostaBundle(fragment, calendarioBundle);
        
		// The current entry is popped before replace and addToBackStack, so switching competitions
		// keeps the back stack from growing by one entry per switch.
		getFragmentManager().popBackStack();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        //aggiungo il fragment allo stack del back
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();	
		
	}

	
	
}
