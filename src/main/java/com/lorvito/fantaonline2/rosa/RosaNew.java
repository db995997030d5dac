/*
 * Shows one team's roster, read from the "output" array in the fragment's response bundle. Players
 * are grouped under goalkeeper, defender, midfielder and forward headers. The host activity must
 * be a NavigationDrawer, and the arguments must hold NOME_SQUADRA for the toolbar title.
 */
package com.lorvito.fantaonline2.rosa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RosaNew extends Fragment
{

    private View v;
    ArrayList<Item> items;
    ListView listview;
    private JSONArray rosa;

    public RosaNew()
    {
        super();
        items = new ArrayList<Item>();
        listview = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((NavigationDrawer) getActivity()).toolbarSettings(false,false,false, getArguments().getString("NOME_SQUADRA"));

        super.onCreate(savedInstanceState);
        v = inflater.inflate(R.layout.rosa_squadra_new, container, false);
        try
        {
            // If loading fails, the view is still returned, without an adapter if the failure came
            // before it was set.
            loadActivity();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return v;
    }
    /**
     * Clears items first so repeated calls don't duplicate rows. For example, RUOLO values D, P, D
     * produce: Portieri, P, Difensori, D, D, then empty Centrocampisti and Attaccanti headers.
     */
    public void loadActivity() throws JSONException
    {
        items.clear();

        rosa = Utility.getFragmentRipostaBundle(this).getJSONArray("output");

        listview = (ListView)v.findViewById(R.id.rosaSquadra);

        items.add(new RuoloSectionItem("Portieri"));
        addCalcRuolo("P");
        items.add(new RuoloSectionItem("Difensori"));
        addCalcRuolo("D");
        items.add(new RuoloSectionItem("Centrocampisti"));
        addCalcRuolo("C");
        items.add(new RuoloSectionItem("Attaccanti"));
        addCalcRuolo("A");

        RosaAdapter adapter = new RosaAdapter(v.getContext(), items);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans the whole array once per role, so order within a section follows the array. A player
     * whose RUOLO is not P, D, C or A appears nowhere.
     */
    private void addCalcRuolo(String ruolo) throws JSONException
    {
        for(int i=0; i<rosa.length(); i++)
        {
            JSONObject calciatore = rosa.getJSONObject(i);
            if(calciatore.getString("RUOLO").equals(ruolo))
            {
                items.add(new CalciatoreItem(calciatore));
            }

        }
    }
}
