/*
 * Renders a mixed list of role headers and player rows for the team roster. Each item's
 * isSection() picks the layout and cast.
 */
package com.lorvito.fantaonline2.rosa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The list passed in is stored by reference, so later changes to it show up after
 * notifyDataSetChanged.
 */
public class RosaAdapter extends ArrayAdapter<Item>
{
    private Context context;
    private LayoutInflater vi;
    private ArrayList<Item> items;

    public RosaAdapter(Context context, ArrayList<Item> items)
    {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is returned only when the item is null. Otherwise each call inflates a fresh
        // row for the item's type, so a recycled row of the other type is never reused.
        View v = convertView;

        final Item i = items.get(position);
        if (i != null)
        {
            // A section item must be a RuoloSectionItem and any other item a CalciatoreItem, or
            // the cast throws.
            if(i.isSection())
            {
                RuoloSectionItem si = (RuoloSectionItem)i;
                v = vi.inflate(R.layout.intestarosa, null);
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.ruolo);
                sectionView.setText(si.getTitle());
            }
            else
            {
                CalciatoreItem ei = (CalciatoreItem)i;
                v = vi.inflate(R.layout.cellacalciatore, null);
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView costo = (TextView)v.findViewById(R.id.costo);
                final TextView quotazione = (TextView)v.findViewById(R.id.quotazione);
                final TextView calciatore = (TextView)v.findViewById(R.id.calciatore);
                final ImageView iconaSquadra = (ImageView)v.findViewById(R.id.iconaSquadra);

                try 
                {
                    // The purchase cost goes in "costo" and the current price (COSTO) in
                    // "quotazione". If a key is missing, the fields after it keep their layout
                    // text.
                    costo.setText(ei.calciatore.getString("COSTO_ACQUISTO"));
                    quotazione.setText(ei.calciatore.getString("COSTO"));
                    calciatore.setText(ei.calciatore.getString("CALCIATORE"));
                    iconaSquadra.setImageBitmap(VG.getSquadraImg(context,ei.calciatore.getString("SQUADRA")));
                }
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        return v;
    }
}
