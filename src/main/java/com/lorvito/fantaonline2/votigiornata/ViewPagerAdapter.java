/*
 * Builds one tab for each key of the "output" object, in the order its keys iterator returns. Each
 * tab is a new FragmentVoti whose "redazione" argument is that key, and the same key is the page
 * title.
 */
package com.lorvito.fantaonline2.votigiornata;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	Context context;

	private List<String> tabtitles = new ArrayList<String>();

 
	/**
	 * Throws JSONException when obj has no "output" object, so callers get no adapter at all.
	 */
	public ViewPagerAdapter(FragmentManager fm, JSONObject obj) throws JSONException {
		super(fm);
		
		//crea un tab per ogni oggetto nel jsonobject
		Iterator<String> keys = obj.getJSONObject("output").keys();

		while( keys.hasNext() ){
		    String key = keys.next();
			tabtitles.add(key);
		}

	}
 
	@Override
	public int getCount() {
		return tabtitles.size();
	}
 
	@Override
	public Fragment getItem(int position) {		
		Bundle bundle = new Bundle();
		bundle.putString("redazione", tabtitles.get(position));
		FragmentVoti fragmenttab1 = new FragmentVoti();
		fragmenttab1.setArguments(bundle);
		return fragmenttab1;
	}
	
	@Override
	public CharSequence getPageTitle(int position){
		return tabtitles.get(position);
	}
}
