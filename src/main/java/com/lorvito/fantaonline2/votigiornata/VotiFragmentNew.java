/*
 * Fragment form of the votes screen: it inflates votifragment, sets the drawer toolbar title and
 * fills the pager from the JSON in this fragment's bundle. The tab keys come from that bundle, but
 * each FragmentVoti reads its array from VG.getInstance().rispostaJson, so both must hold the same
 * "output" keys.
 */
package com.lorvito.fantaonline2.votigiornata;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;

import org.json.JSONObject;

//Fragment che visualizza i dettagli del voto di ogni calciatore
public class VotiFragmentNew extends Fragment {

  private View v;

  @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           
           // Inflate the layout for this fragment
           v = inflater.inflate(R.layout.votifragment, container, false);
           
           ((NavigationDrawer) getActivity()).toolbarSettings(false, false, false, "Voti");
           
           ViewPager viewPager = (ViewPager) v.findViewById(R.id.pager);
           try {
        	   JSONObject passedObj = Utility.getFragmentRipostaBundle(this);
        	   // The child fragment manager is used because the tab fragments sit inside this
        	   // fragment, not directly in the activity.
        	   viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), passedObj));
           }catch (Exception e) {
        	   e.printStackTrace();
           }
         
         return v;
 }
}
