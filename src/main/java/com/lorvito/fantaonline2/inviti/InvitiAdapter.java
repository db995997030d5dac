/*
 * Builds one row per invitation, showing the league name with accept and refuse buttons. Each tap
 * is passed back to the owning object by looking up its public inviaRisposta(String, int) method
 * through reflection. The method is called with ACCETTA or RIFIUTA and the invitation's ID_LEGA,
 * so the owner must expose exactly that signature.
 */
package com.lorvito.fantaonline2.inviti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;

public class InvitiAdapter extends ArrayAdapter<Item> {

	private Context context;
	private LayoutInflater vi;
	private ArrayList<Item> items ;
	/**
	 * Reassigned on every click with the method just looked up.
	 */
	private Method metodo;
	/**
	 * Object that receives the answer; Inviti passes itself.
	 */
	private Object oggetto;
	/**
	 * Parameter types for the lookup, set in the constructor as String then primitive int, so a
	 * method taking Integer would not match.
	 */
	Class [] param = new Class[2];


	public InvitiAdapter(Context context, ArrayList<Item> items, Object oggetto) {
		super(context,0,items);

		this.context = context;
		this.items = items;
		this.oggetto=oggetto;
		vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		param[0]=String.class;
		param[1]=int.class;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;

		v=convertView;

		// Every non-null item is cast to InvitoItem, so the list must hold only those.
		Item i = items.get(position);
		if (i != null) {
			final InvitoItem ei = (InvitoItem) i;
			// A fresh row is inflated on each call, regardless of convertView.
			v = vi.inflate(R.layout.cellainvito, null);

			TextView nomeLega = (TextView)v.findViewById(R.id.nomeLega);
			Button accettaButton = (Button)v.findViewById(R.id.accetta);
			Button rifiutaButton = (Button)v.findViewById(R.id.rifiuta);


			// A missing NOME leaves the name blank, and the row still gets both buttons.
			try {
				nomeLega.setText(ei.invito.getString("NOME"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}


			// the answer is dispatched via reflection to inviaRisposta(String, int) on the owner
			accettaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					try {
						metodo=oggetto.getClass().getMethod("inviaRisposta",param);
						// invoke boxes the id from getInt and unboxes it back to int; any failure,
						// including a missing ID_LEGA, is only printed.
						metodo.invoke(oggetto, "ACCETTA",ei.invito.getInt("ID_LEGA"));


					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});


			rifiutaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						metodo=oggetto.getClass().getMethod("inviaRisposta",param);
						// Same dispatch as the accept button, but with RIFIUTA.
						metodo.invoke(oggetto, "RIFIUTA",ei.invito.getInt("ID_LEGA"));


					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

		}
		return v;
	}
}
