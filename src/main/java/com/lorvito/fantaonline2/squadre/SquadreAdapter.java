/*
 * Draws Item entries as team rows using the cellasquadra layout, casting each entry to
 * SquadraItem. getView reuses a recycled row when it gets one and reads that row's
 * ViewHolderDettaglio from the view tag instead of looking up the child views again. It then fills
 * the texts from the item and sets the name colour and the star for that row.
 */
package com.lorvito.fantaonline2.squadre;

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

public class SquadreAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public SquadreAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;

		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public int getItemViewType(int position) {

		Item i = items.get(position);
		//controllo se l'elemento da visualizzare è una sezione o un dettaglio
		if (i.isSection()) {
			return 0;
		} else {
			return 1;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderDettaglio holderDett;
		Item i = items.get(position);
		View v = convertView;

		// A row is inflated only when the list has none to recycle; the holder saved with setTag
		// is what lets the else branch skip the findViewById calls.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.cellasquadra, parent, false);

			holderDett = new ViewHolderDettaglio();
			holderDett.nomeSquadra = (TextView) v.findViewById(R.id.nomeSquadra);
			holderDett.usernameSquadra = (TextView) v.findViewById(R.id.usernameSquadra);
			holderDett.scambi = (TextView) v.findViewById(R.id.scambi);
			holderDett.calcTotali = (TextView) v.findViewById(R.id.calcTotali);
			holderDett.creditiResidui = (TextView) v.findViewById(R.id.creditiResidui);
			holderDett.valoreRosa = (TextView) v.findViewById(R.id.valoreRosa);
			holderDett.stella = (ImageView) v.findViewById(R.id.stella);
			
			v.setTag(holderDett);
		} else {
			holderDett = (ViewHolderDettaglio) v.getTag();
		}

		// The cast assumes every entry is a SquadraItem; any other Item type throws
		// ClassCastException here.
		SquadraItem ei = (SquadraItem)i;
		// Both branches set the colour because a recycled row may still carry rosso from the row
		// it showed before; rosso goes to the row whose idUser equals VG.getInstance().id_user.
		if(VG.getInstance().id_user == ei.idUser){
			holderDett.nomeSquadra.setTextColor(this.context.getResources().getColor(R.color.rosso));
		}else{
			holderDett.nomeSquadra.setTextColor(this.context.getResources().getColor(R.color.black));
		}
		holderDett.nomeSquadra.setText(ei.nome);
		holderDett.usernameSquadra.setText("(" + ei.username + ")");
		holderDett.scambi.setText(String.valueOf(ei.scambi));
		holderDett.calcTotali.setText(String.valueOf(ei.calcTotali));
		holderDett.creditiResidui.setText(String.valueOf(ei.creditiResidui));
		holderDett.valoreRosa.setText(String.valueOf(ei.valoreRosa));
		// INVISIBLE rather than GONE keeps the star's space, so the row layout is the same with or
		// without bestTeam; both branches are needed for recycled rows.
		if(!ei.bestTeam){
			holderDett.stella.setVisibility(View.INVISIBLE);
		}else{
			holderDett.stella.setVisibility(View.VISIBLE);
		}

		return v;
	}

	
	static class ViewHolderDettaglio {
		public TextView nomeSquadra;
		public TextView usernameSquadra;
		public TextView scambi;
		public TextView calcTotali;
		public TextView creditiResidui;
		public TextView valoreRosa;
		public ImageView stella;
	}

	
}
