/*
 * A fragment that shows the standings for the competition at the "selectedCompIndex" argument in
 * VG.getInstance().compLega, building rows from the response bundle that
 * Utility.getFragmentRipostaBundle returns. Tapping a row stores the team and asks Network for its
 * roster; the goToRosa callback then opens RosaNew. Choosing another competition in the toolbar
 * requests new standings; goToClassificaOK then swaps in a fresh ClassificaNew carrying the new
 * index. Both callbacks are passed to Network by name as strings, so renaming either method means
 * changing the matching literal.
 */
package com.lorvito.fantaonline2.classifica;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fantaonline2.Item;
import com.lorvito.fantaonline2.NavigationDrawer;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;
import com.lorvito.fantaonline2.network.Network;
import com.lorvito.fantaonline2.rosa.RosaNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment classifica.
 */
public class ClassificaNew extends Fragment {
    ListView listview = null;
    ArrayList<Item> items =new ArrayList<Item>();
    private View v;
    private Fragment questoFragment;
    /**
     * This starts from the argument and is overwritten by the toolbar listener; goToClassifica and
     * goToClassificaOK read it after a new selection.
     */
    int selectedIndexComp;
    /**
     * This is set in onClick before the roster request and read later in goToRosa, so it must stay
     * assigned until that callback runs.
     */
    private ClassificaItem selectedSquadra;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        questoFragment=this;
        AdapterView.OnItemSelectedListener awComp;



        // getArguments() must be non-null. A missing key gives index 0.
        selectedIndexComp = getArguments().getInt("selectedCompIndex");

        v= inflater.inflate(R.layout.classifica_new, container, false);
        ((NavigationDrawer)getActivity()).toolbarSettings(false, true, false, null);

        awComp = new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter,View v, int position, long id)
            {
                // The position is compared with the index this fragment was opened with, not with
                // the field, so selecting that same competition never starts a request.
                if (questoFragment.getArguments().getInt("selectedCompIndex") != position){
                    // Ricarico la classifica, memorizzando la competizione selezionata
                    selectedIndexComp = position;
                    goToClassifica();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        ((NavigationDrawer)getActivity()).setToolbarCompetizioni(awComp, true, getArguments().getInt("selectedCompIndex"));


        listview = (ListView) v.findViewById(R.id.listaClassifica);


        //carico la classifica della competizione selezionata
        try {
            // JSON errors are only logged, and the view is still returned.
            loadActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }


    public void loadActivity() throws org.json.JSONException {
        // The list is cleared first so that a repeated call does not add the rows twice.
        items.clear();

        JSONObject comp = VG.getInstance().compLega.get(getArguments().getInt("selectedCompIndex"));
        int giri = 1;

        // Type "B" gives two rounds, read as girone "A" and then "B", each with its own header.
        // Every other type reads only girone "A".
        if (comp.getString("TIPO_COMPETIZIONE").equals("B"))
            // Più giri
            giri = 2;

        for(int giro=1; giro <=giri; giro++) {
            String girone;
            if (giro == 1)
                girone = "A";
            else
                girone = "B";

            JSONArray Classifica = leggiClassifica(Utility.getFragmentRipostaBundle(this), girone);

            // For type "D" the points column header in the fragment layout is hidden, and the rows
            // below get an empty punti string to match.
            if(comp.getString("TIPO_COMPETIZIONE").equals("D")){
                TextView punti  = (TextView) v.findViewById(R.id.punti);
                punti.setVisibility(View.GONE);
            }

            // Gestione classifica a 2 giri
            if (comp.getString("TIPO_COMPETIZIONE").equals("B")) {
                if(giro == 1)
                    items.add(new IntestazioneClassifica("Classifica Girone A"));
                else
                    items.add(new IntestazioneClassifica("Classifica Girone B"));
            }


            /* INSERISCO LE RIGHE NELLA CLASSIFICA*/
            int npos;
            // The position shown is the array index plus one, so the rank follows the server's
            // order. Three rows show "1", "2", "3", and the count starts again at 1 for girone B.
            for(int i=0; i<Classifica.length(); i++){
                npos = i+1;
                JSONObject rigaClass = Classifica.getJSONObject(i);
                // SOMMA_PTI is read as a double, so a whole value such as 72 is shown as "72.0".
                if(comp.getString("TIPO_COMPETIZIONE").equals("D"))
                    items.add(new ClassificaItem(rigaClass.getInt("ID_SQUADRA"), rigaClass.getString("NOME_SQUADRA"),
                           String.valueOf(npos), "", String.valueOf(rigaClass.getDouble("SOMMA_PTI"))));
                else
                    items.add(new ClassificaItem(rigaClass.getInt("ID_SQUADRA"), rigaClass.getString("NOME_SQUADRA"),
                            String.valueOf(npos), String.valueOf(rigaClass.getInt("PUNTI")),
                            String.valueOf(rigaClass.getDouble("SOMMA_PTI"))));
            }
            // Fine inserimento elementi
        }

        // The adapter wraps this same items list, so items.get(position) in the click listener
        // matches what is shown at that row.
        final ClassificaAdapter adapter = new ClassificaAdapter(v.getContext(), items);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ClassificaItem item = (ClassificaItem) items.get(position);
                onClick(item);
            }

        });
        adapter.notifyDataSetChanged();
    }





    /** Metodo che restituisce la classifica del girone indicato, o null se il girone non è presente nella risposta
     */
    private JSONArray leggiClassifica(JSONObject risposta, String girone) throws JSONException {
        // The first group whose GIRONE matches wins. If none matches, the result stays null.
        JSONArray Classifica = null;
        JSONArray fileCLASSIFICA = risposta.getJSONArray("output");

        for(int i=0; i<fileCLASSIFICA.length() ; i++){
            // Verifico se il girone è effettivamente quello desiderato
            String myGirone = fileCLASSIFICA.getJSONObject(i).getString("GIRONE");
            if(myGirone.equals(girone)){
                Classifica = fileCLASSIFICA.getJSONObject(i).getJSONArray("CLASSIFICA");
                break;
            }
        }
        return Classifica;
    }


    /**
     * id_squadra is sent as a string. A JSONException is only logged, and the request is still
     * sent with whatever fields were added.
     */
    public void onClick(ClassificaItem e)
    {

        selectedSquadra=e;

        JSONObject datiChiamata=new JSONObject();
        try
        {

            datiChiamata.put("id_lega",NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_squadra",String.valueOf(e.id_squadra));

        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        new Network(v.getContext(), Network.getFullUrl(v.getContext(), R.string.getRosaService), datiChiamata, "GET", getResources().getString(R.string.getRosaMessage), this, "goToRosa", true);
    }

    /**
     * Runs after the roster request completes. It hands only the team name to RosaNew and adds the
     * change to the back stack, so Back returns to the standings.
     */
    public void goToRosa()
    {

        RosaNew fragment=new RosaNew();
        Bundle mBundle = new Bundle();
        mBundle.putString("NOME_SQUADRA",selectedSquadra.squadra);
        Utility.setFragmentRipostaBundle(fragment,mBundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null); // With popBackStack() you'll go back to the last coming fragment
        fragmentTransaction.commit();
    }



    /**
     * This reads selectedIndexComp, which the toolbar listener has just updated, to choose the
     * competition id.
     */
    public void goToClassifica()
    {


        JSONObject datiChiamata=new JSONObject();
        try
        {
            datiChiamata.put("id_lega",NavigationDrawer.getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_competizione",VG.getInstance().compLega.get(selectedIndexComp).getString("ID_COMPETIZIONE"));
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        new Network(v.getContext(), Network.getFullUrl(v.getContext(),R.string.getClassificaService), datiChiamata, "GET", getResources().getString(R.string.getClassificaMessage), this, "goToClassificaOK", true);
    }

    /**
     * The top back-stack entry is popped before the new fragment is added, so each competition
     * switch replaces an entry instead of adding one. The bundle carries selectedCompIndex, the
     * key that onCreateView and loadActivity read.
     */
    public void goToClassificaOK()
    {

        ClassificaNew fragment = new ClassificaNew();
        Bundle classificaBundle=new Bundle();
        classificaBundle.putInt("selectedCompIndex",selectedIndexComp);
        Utility.setFragmentRipostaBundle(fragment,classificaBundle);
        getFragmentManager().popBackStack();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null); // With popBackStack() you'll go back to the last coming fragment
        fragmentTransaction.commit();
    }







}
