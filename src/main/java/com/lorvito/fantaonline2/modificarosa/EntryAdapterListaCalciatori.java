/*
 * Renders a list that mixes section headers with player rows. Header items show their title and
 * have their click handling cleared. Player items show the team icon, name and COSTO, and tag the
 * row with ID_CALCIATORE. They are greyed out when MIO is true, unless the view mode is "R".
 */
package com.lorvito.fantaonline2.modificarosa;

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

public class EntryAdapterListaCalciatori extends ArrayAdapter<Item> {

	private Context context;
	private LayoutInflater vi;
	private ArrayList<Item> items ;
	/**
	 * View mode; "R" keeps owned players on a white background.
	 */
	private String vista;


	public EntryAdapterListaCalciatori(Context context, ArrayList<Item> items,String vista) {
		super(context,0,items);

		this.context = context;
		this.vista=vista;
		this.items = items;
		vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final IntestazioneSezione si;
		final DettaglioCalciatoreItem ei;
		View v;



		v=convertView;

		Item i = items.get(position);
		if (i != null) {
			// isSection picks the row type: section items must be IntestazioneSezione and all
			// others DettaglioCalciatoreItem, or the casts fail.
			if (i.isSection()) {
				si = (IntestazioneSezione) i;
				v = vi.inflate(R.layout.intestazionemodificarosa, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView ruolo = (TextView)v.findViewById(R.id.ruolo);


				ruolo.setText(si.getTitle());

			} else {
				ei = (DettaglioCalciatoreItem) i;
				v = vi.inflate(R.layout.dettagliocalciatore, null);
				final TextView calciatore =(TextView) v.findViewById(R.id.calciatore);
				final TextView quotazione =(TextView) v.findViewById(R.id.quotazione);
				final ImageView squadra =(ImageView) v.findViewById(R.id.iconaSquadra);

				try {
					// Stores the player id on the row as an Integer tag; a missing ID_CALCIATORE
					// leaves the tag unset.
					v.setTag(ei.calciatore.getInt("ID_CALCIATORE"));
				} catch (JSONException e) {
					e.printStackTrace();
				}


				// players already owned are greyed out, except in "R" mode
				try {
					// A missing MIO flag leaves the background from the inflated layout in place.
					if (ei.calciatore.getBoolean("MIO") && !vista.equals("R"))
						v.setBackgroundColor(v.getContext().getResources().getColor(R.color.backgroundgrey));
					else
						v.setBackgroundColor(v.getContext().getResources().getColor(R.color.white));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// These fields share one try block, so a missing SQUADRA also skips setting the
				// name and cost.
				try{

					squadra.setImageBitmap(VG.getSquadraImg(context,ei.calciatore.getString("SQUADRA")));

					// ESTERO "1" appends a marker, so a name ABC is shown as "ABC *".
					if (ei.calciatore.getString("ESTERO").equals("1"))
						calciatore.setText(ei.calciatore.getString("CALCIATORE")+" *");
					else
						calciatore.setText(ei.calciatore.getString("CALCIATORE"));

					// COSTO is read as a string and shown as is.
					quotazione.setText(ei.calciatore.getString("COSTO"));
				}
				catch(JSONException e){
					e.printStackTrace();
				}

			}
		}
		return v;
	}





}
