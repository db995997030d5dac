/*
 * Renders each player in a list as a spinner row showing name, value and a role icon, using one
 * layout for both the closed spinner and its dropdown. getView and getDropDownView both delegate
 * to getCustomView, which reads the player at the given position from the list passed to the
 * constructor.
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

import java.util.List;

public class CustomAdapterCalciatore extends ArrayAdapter<String> {

    LayoutInflater inflater;
    /**
     * Same list handed to the superclass; getCustomView casts its elements to Calciatore, so it
     * must hold only Calciatore objects despite the String type parameter.
     */
    private List data;
    /**
     * Holds the player of the row most recently built; every call shares it, so its value only
     * means something inside getCustomView.
     */
    Calciatore tempValues = null;

    public CustomAdapterCalciatore(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);

        /********** Take passed values **********/
        data = objects;

        /***********  Layout inflater for the row layout **********************/
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // Builds the row view for both the spinner and its dropdown
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /********** Inflate spinner_calc.xml for each row ************/
        View row = inflater.inflate(R.layout.spinner_calc, parent, false);

        /***** Get each Model object from Arraylist ********/
        tempValues = null;
        // The position indexes the constructor's list directly, so the spinner's positions line up
        // with that list's order.
        tempValues = (Calciatore) data.get(position);

        TextView nome = (TextView) row.findViewById(R.id.nomeCalciatore);
        ImageView iconaRuolo = (ImageView) row.findViewById(R.id.iconaRuolo);
        TextView creditiResidui = (TextView) row.findViewById(R.id.valoreCalciatore);

        nome.setText(tempValues.getNome());
        // The number shown is the player's quotazione, the same value the comparator sorts by and
        // the trade cost is computed from.
        creditiResidui.setText(Integer.toString(tempValues.getQuotazione()));
        // Role codes P, D, C and A pick the portiere, difensore, centrocampista and attaccante
        // drawables; any other code leaves the image the layout defines.
        if (tempValues.getRuolo().equals("P")) {
            iconaRuolo.setImageResource(R.drawable.portiere);
        } else if (tempValues.getRuolo().equals("D")) {
            iconaRuolo.setImageResource(R.drawable.difensore);
        } else if (tempValues.getRuolo().equals("C")) {
            iconaRuolo.setImageResource(R.drawable.centrocampista);
        } else if (tempValues.getRuolo().equals("A")) {
            iconaRuolo.setImageResource(R.drawable.attaccante);
        }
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
