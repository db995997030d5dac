/*
 * Spinner adapter that draws each Squadra as a row with its name and badge, using the same layout
 * for the closed spinner and its dropdown. getView and getDropDownView both delegate to
 * getCustomView, which inflates spinner_squadra, takes the team at that position from the list
 * given to the constructor, and asks VG for the badge bitmap keyed by the team's name.
 */
package com.lorvito.fantaonline2.effettuascambi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

import java.util.List;

/**
 * Spinner adapter whose rows show a Squadra's name and badge.
 */
public class CustomAdapterSquadra extends ArrayAdapter<Squadra> {

    LayoutInflater inflater;
    private List<Squadra> data;

    public CustomAdapterSquadra(Context context, int textViewResourceId, List<Squadra> objects) {
        super(context, textViewResourceId, objects);
        // This is the same list the superclass works on, so positions in getCustomView match
        // getItem and getCount.
        data = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Builds the row view for both the spinner and its dropdown
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // parameters without adding it; the spinner adds the returned view itself.
        View row = inflater.inflate(R.layout.spinner_squadra, parent, false);
        Squadra squadra = data.get(position);

        TextView nome = (TextView) row.findViewById(R.id.nomeSquadra);
        ImageView iconaSquadra = (ImageView) row.findViewById(R.id.iconaSquadra);

        nome.setText(squadra.getNomeSquadra());
        // The badge is looked up by name on every call, so two teams with the same name would show
        // the same badge.
        iconaSquadra.setImageBitmap(VG.getSquadraImg(getContext(), squadra.getNomeSquadra()));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
