/*
 * Shows a standings list that mixes section headers and team rows, and picks one of two layouts
 * for each position from Item.isSection(). getItemViewType and getViewTypeCount together make
 * ListView recycle only views of the same type, so getView can safely cast a recycled view's tag
 * to that type's holder class. Each layout's TextViews are looked up once, when the view is
 * inflated, and are kept in a holder stored as the view tag. Every bind rewrites the text and
 * colour, so no data is left over from a view's previous row.
 */
package com.lorvito.fantaonline2.classifica;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

import java.util.ArrayList;

public class ClassificaAdapter extends ArrayAdapter<Item> {

    private Context context;
    private LayoutInflater vi;
    /**
     * This is the same list handed to super, so getItemViewType and getView index into the data
     * that backs the adapter.
     */
    private ArrayList<Item> items;

    public ClassificaAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This count must cover every value getItemViewType returns (0 and 1), or ListView could pass
     * getView a recycled view of the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        // TYPE_SEPARATOR(0) and TYPE_ITEM(1)
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Item i = items.get(position);
        // Header items map to type 0 and team rows to type 1; getView branches on the same
        // numbers.
        return (i.isSection()) ? 0 : 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v = convertView;
        Item i = items.get(position);

        if (type == 0) {
            /* MODELLO LISTA CON INTESTAZIONE */
            ViewHolderIntestazione holder = null;
            // A null convertView means there is nothing to recycle. The view is inflated with
            // attachToRoot false because ListView attaches the row itself.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.intestaclassifica, parent, false);
                holder = new ViewHolderIntestazione();

                /* Disattiva il click sulle sezioni */
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);


                holder.sectionView = (TextView) v.findViewById(R.id.girone);
                // Salvataggio del holder nel tag della view
                v.setTag(holder);
            }
            else {
                holder = (ViewHolderIntestazione) v.getTag();
            }

            // The cast relies on every section item being an IntestazioneClassifica, which is how
            // loadActivity builds the headers.
            IntestazioneClassifica si = (IntestazioneClassifica) i;
            // An empty title hides the header text instead of showing a blank line.
            if (!si.getTitle().equals("")){
                // set descrizione
                holder.sectionView.setText(si.getTitle());
            }
            else {
                holder.sectionView.setVisibility(View.GONE);
            }
        }
        else {
            /* MODELLO NORMALE */
            ViewHolderDettaglio holder = null;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.cellaclassifica, parent, false);
                // set up the ViewHolder
                holder = new ViewHolderDettaglio();
                holder.nomeSquadra = (TextView) v.findViewById(R.id.nomeSquadra);
                holder.punti = (TextView) v.findViewById(R.id.punti);
                holder.fantapunti = (TextView) v.findViewById(R.id.fantaPunti);
                holder.posizione = (TextView) v.findViewById(R.id.posizione);

                // store the holder with the view.
                v.setTag(holder);
            }
            else {
                holder = (ViewHolderDettaglio) v.getTag();
            }

            // The cast relies on every non-section item being a ClassificaItem.
            ClassificaItem ei = (ClassificaItem) i;
            int idColor;
            //Controllo la squadra. La rendo colorata
            if (VG.getInstance().id_user == ei.id_squadra)
                idColor = R.color.rosso;
            else
                idColor = R.color.black;
            // The colour is set on every bind, not only on inflate, because a recycled row may
            // have shown another team. For example, with id_user 7, only the row whose id_squadra
            // is 7 turns rosso and the rest turn black.
            holder.nomeSquadra.setTextColor(context.getResources().getColor(idColor));
            holder.posizione.setTextColor(context.getResources().getColor(idColor));
            holder.punti.setTextColor(context.getResources().getColor(idColor));
            holder.fantapunti.setTextColor(context.getResources().getColor(idColor));

            // The fields are Strings, so String.valueOf shows a null field as the text "null".
            holder.nomeSquadra.setText(String.valueOf(ei.squadra));
            holder.posizione.setText(String.valueOf(ei.posizione));
            holder.punti.setText(String.valueOf(ei.punti));
            holder.fantapunti.setText(String.valueOf(ei.fantapunti));
        }
        return v;
    }


    /**
     * Holds the one TextView of the intestaclassifica layout, so the header is not looked up again
     * when the view is reused.
     */
    static class ViewHolderIntestazione{
        public TextView sectionView;
    }

    /**
     * Caches the four TextViews of the cellaclassifica layout, one for each field of
     * ClassificaItem.
     */
    static class ViewHolderDettaglio {
        public TextView nomeSquadra;
        public TextView posizione;
        public TextView punti;
        public TextView fantapunti;
    }
}
