/*
 * Shows the toolbar spinners' string entries in white while the spinner is closed and in black in
 * the open dropdown, using the platform's simple spinner layouts for both.
 */
package com.lorvito.fantaonline2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter degli spinner della toolbar: testo bianco sulla toolbar, scuro nella tendina.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, ArrayList<String> elementi) {
        super(context, android.R.layout.simple_spinner_item, elementi);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast works because the platform layouts set in the constructor have a TextView as
        // their root; the colour is set again on every call.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTextColor(Color.WHITE);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTextColor(Color.BLACK);
        return v;
    }
}
