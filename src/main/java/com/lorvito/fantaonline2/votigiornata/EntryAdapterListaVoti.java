/*
 * Draws a flat list that mixes ListaIntestazioneSquadra headers with DettaglioVotoItem rows.
 * getItemViewType maps isSection to type 0 or 1, and getView uses that type to pick the layout,
 * the holder class and the cast. This way a recycled view always comes back with a holder of the
 * matching kind. Detail rows read their values straight from the item's JSON object each time they
 * are bound.
 */
package com.lorvito.fantaonline2.votigiornata;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.R;

import java.util.ArrayList;

import org.json.JSONException;

public class EntryAdapterListaVoti extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public EntryAdapterListaVoti(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;

		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {

		// Two types give headers and details separate recycle pools, so a header view is never
		// passed as convertView for a detail row and the holder casts hold.
		return 2;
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

		int rowType = getItemViewType(position);
		ViewHolderIntestazione holderInte = null;
		ViewHolderDettaglio holderDett = null;
		Item i = items.get(position);
		View v = convertView;
		
		switch (rowType) {
		//è una sezione
		case 0:

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.intestazionesquadravoti, parent, false);

				holderInte = new ViewHolderIntestazione();
				// setOnClickListener makes the view clickable even with a null listener, so the
				// row takes taps itself and they do not reach the list as item clicks.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				holderInte.nomeSquadra = (TextView) v.findViewById(R.id.nomeSquadra);
				v.setTag(holderInte);
			} else {
				holderInte = (ViewHolderIntestazione) v.getTag();
			}

			// This cast holds only if every item whose isSection is true is a
			// ListaIntestazioneSquadra.
			ListaIntestazioneSquadra si = (ListaIntestazioneSquadra)i;
			holderInte.nomeSquadra.setText(si.getTitle());
			break;
		//è un dettaglio
		case 1:
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dettagliovoto, parent, false);

				holderDett = new ViewHolderDettaglio();
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				holderDett.voto = (TextView) v.findViewById(R.id.voto);
				holderDett.calciatore = (TextView) v.findViewById(R.id.calciatore);
				holderDett.gf = (TextView) v.findViewById(R.id.gf);
				holderDett.gs = (TextView) v.findViewById(R.id.gs);
				holderDett.rp = (TextView) v.findViewById(R.id.rp);
				holderDett.rs = (TextView) v.findViewById(R.id.rs);
				holderDett.au = (TextView) v.findViewById(R.id.au);
				holderDett.as = (TextView) v.findViewById(R.id.as);
				holderDett.ruolo = (ImageView) v.findViewById(R.id.ruolo);
				v.setTag(holderDett);
			} else {
				holderDett = (ViewHolderDettaglio) v.getTag();
			}

			DettaglioVotoItem ei = (DettaglioVotoItem)i;
			try {
				String ruoloStr = ei.voto.getString("RUOLO");
				// Only P, D, C and A set an icon; any other role leaves the ImageView as it was.
				if (ruoloStr.equals("P")) holderDett.ruolo.setImageResource(R.drawable.portiere); else
				if (ruoloStr.equals("D")) holderDett.ruolo.setImageResource(R.drawable.difensore); else
				if (ruoloStr.equals("C")) holderDett.ruolo.setImageResource(R.drawable.centrocampista); else
				if (ruoloStr.equals("A")) holderDett.ruolo.setImageResource(R.drawable.attaccante);

				holderDett.calciatore.setText(ei.voto.getString("CALCIATORE"));
				String votoStr = ei.voto.getString("VOTO");
				// The flag overrides the numeric vote: VOTO "6" with SENZA_VOTO "1" shows SV.
				if (ei.voto.getString("SENZA_VOTO").equals("1")) {
					votoStr = "SV";
				}
				holderDett.voto.setText(votoStr);
				// A booking is checked first, so a player with both AMMONIZIONE and ESPULSIONE set
				// to "1" gets giallo. The last branch clears the colour a recycled row may still
				// have.
				if (ei.voto.getString("AMMONIZIONE").equals("1")) {
					holderDett.voto.setBackgroundResource(R.color.giallo);
				}else if (ei.voto.getString("ESPULSIONE").equals("1")) {
					holderDett.voto.setBackgroundResource(R.color.rosso);
				}else{
					holderDett.voto.setBackgroundColor(Color.TRANSPARENT);
				}
				
				// se il giocatore ha segnato dei gol su rigore, li aggiungo a quelli fatti su azione
				int golfatti = ei.voto.getInt("RIGORI_SEGNATI")+ei.voto.getInt("GOL_SEGNATI");
				// The summed count is shown: RIGORI_SEGNATI 1 plus GOL_SEGNATI 2 is written as
				// "3".
				holderDett.gf.setText(Integer.toString(golfatti));
				
				holderDett.gs.setText(ei.voto.getString("GOL_SUBITI"));
				holderDett.rp.setText(ei.voto.getString("RIGORI_PARATI"));
				holderDett.rs.setText(ei.voto.getString("RIGORI_SBAGLIATI"));
				holderDett.au.setText(ei.voto.getString("AUTOGOL"));
				// stessa cosa per gli assist
				int assist = ei.voto.getInt("ASSIST")+ei.voto.getInt("ASSIST_FERMO");
				// ASSIST 1 plus ASSIST_FERMO 1 is written as "2".
				holderDett.as.setText(Integer.toString(assist));

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}  //fine della switch

		return v;
	}


	static class ViewHolderIntestazione {
		public TextView nomeSquadra;
	}

	static class ViewHolderDettaglio {
		public TextView voto;
		public TextView calciatore;
		public TextView gf;
		public TextView gs;
		public TextView rp;
		public TextView rs;
		public TextView au;
		public TextView as;
		public ImageView ruolo;
	}
}
