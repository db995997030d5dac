/*
 * A pager adapter that builds all calendar pages up front in its constructor: one PaginaCalendario
 * for each element of the JSON array, or a single page with code 4 when the array is null.
 * getItemPosition returns POSITION_NONE, so every page is rebuilt whenever the adapter reports a
 * data change.
 */
package com.lorvito.fantaonline2.calendario;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvito.fantaonline2.VG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PageCalendarioAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;
		private FragmentManager afm;
		
		public PageCalendarioAdapter(FragmentManager afm, FragmentManager fm, JSONArray calendario, boolean exitpoll, int codice) {
	        super(fm);
	        this.afm=afm;
	        fragments = new ArrayList<Fragment>();
	       
	        if (calendario!=null){
	        boolean trovato= false;
	        // The pager opens on the last day; with an empty array this becomes -1 and no pages
	        // are built.
	        VG.getInstance().activeScreen = calendario.length()-1;
	        	for(int giro=0;giro<calendario.length();giro++){
	        		try {
	        			
	        			//segna l'attuale giornata attiva
	        			//selezione della giornata attive come predefinita
	        			if (VG.getInstance().activeScreen!=calendario.length()-1)
        				{
	        				trovato=true;
        				}
  	        			
						// Each page receives the outer fragment manager afm, while the superclass
						// gets the child manager fm. An element that fails to parse is logged and
						// skipped, so there can be fewer pages than array elements.
						fragments.add(new PaginaCalendario(afm,calendario.getJSONObject(giro),trovato, exitpoll, codice));
			        	
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        	}}
	        else{
	        	//in questo caso calendario == null in quanto si ha semplicemente una scheda
	        	fragments.add(new PaginaCalendario(afm,null,true, exitpoll, 4));
	        }
	    }

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		
		@Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
		}
	    @Override

		public int getCount() {
			return fragments.size();
		}
		
		
		
		
		
}
