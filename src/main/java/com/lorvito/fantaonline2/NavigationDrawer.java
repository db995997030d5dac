/*
 * Runs the main screen after login: a drawer menu, a toolbar holding league, competition and team
 * spinners, and a content area (R.id.frame) whose fragment is swapped as the user navigates. Most
 * menu entries build a request from the selected league's ID_LEGA and, where needed, the first
 * competition's ID_COMPETIZIONE, then start a Network call that names one of the goTo...OK methods
 * as its callback; that callback clears the fragment back stack and pushes the new page. League,
 * competition and selection state live on VG.getInstance() (legheUtente, indexSelectLega,
 * compLega, filteredCompLega) and are read by the menu, toolbar and request builders. At start-up
 * it fetches team images, stores them locally, and then registers the device for notifications.
 */
package com.lorvito.fantaonline2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.lorvito.fantaonline2.calendario.Calendario;
import com.lorvito.fantaonline2.classifica.ClassificaNew;
import com.lorvito.fantaonline2.database.DbManager;
import com.lorvito.fantaonline2.effettuascambi.EffettuaScambi;
import com.lorvito.fantaonline2.formazioni.GiornateCompetizione;
import com.lorvito.fantaonline2.inviti.Inviti;
import com.lorvito.fantaonline2.modificarosa.ModificaRosaNew;
import com.lorvito.fantaonline2.network.Network;
import com.lorvito.fantaonline2.squadre.SquadreLegaNew;
import com.lorvito.fantaonline2.votigiornata.VotiFragmentNew;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawer extends AppCompatActivity {

    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Public so that pages can reach them; their contents and listeners are set by
     * setToolbarCompetizioni and setToolbarSquadre, and toolbarSettings decides which of the three
     * spinners is visible.
     */
    public Spinner spinner_competizioni,spinner_squadre;
    private Spinner spinner_leghe;
    private Context context;

    /**
     * Set by the menu handler just before goToQuotazioni and read later in goToQuotazioniOK,
     * because one player-list request serves two pages: true opens ModificaRosaNew, false opens
     * EffettuaScambi.
     */
    private boolean modRosa;
    private int lastItemMenu;

    /**
     * Sets up the toolbar, drawer header and menu handling, then shows LegaHome for the first
     * league; the image request at the start is the first step of the start-up chain that ends
     * with device registration.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigationdrawer);
        context = this;

        // setImmagini is named as the callback, so it runs when the image response arrives and
        // reads it from VG; it then starts the device registration, so that answer can't replace
        // this one in VG first.
        new Network(this, Network.getFullUrl(this, R.string.getImgService), null, "GET", getResources().getString(R.string.getImgMessage), this, "setImmagini", false);

        lastItemMenu = R.id.mn_all_homepage;

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        spinner_leghe = (Spinner) findViewById(R.id.spinner_leghe);
        spinner_competizioni = (Spinner) findViewById(R.id.spinner_competizioni);
        spinner_squadre = (Spinner) findViewById(R.id.spinner_squadre);


        setSupportActionBar(toolbar);

        //Ci serve per recuperare i riferimenti allo header della Navigation View per impostare nome utente ed email
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // The drawer's header view sits at index 0; the username and email shown in it are copied
        // once here and are not refreshed later.
        View headerLayout = navigationView.getHeaderView(0); // 0-index header


        TextView username = (TextView) headerLayout.findViewById(R.id.usernameheader);
        TextView email = (TextView) headerLayout.findViewById(R.id.emailheader);
        username.setText(VG.getInstance().nome_utente);
        email.setText(VG.getInstance().email);


        // drawerLayout is assigned only further down, but this listener reads it when a menu item
        // is tapped, which is after onCreate has finished, so the field is set by then.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Chiusura del menu laterale
                drawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {
                    case R.id.mn_all_homepage:
                        goToHome();
                        break;
                    case R.id.mn_leg_squadre:
                        goToSquadre();
                        break;
                    case R.id.mn_com_classifica:
                        goToClassifica();
                        break;
                    case R.id.mn_com_calendario:
                        goToCalendario();
                        break;
                    case R.id.mn_com_formazioni:
                        goToGiornateComp();
                        break;
                    case R.id.mn_com_exitpoll:
                        goToExitPoll();
                        break;
                    case R.id.mn_com_inviaform:
                        // The send-lineup request uses filteredCompLega.get(0), so the list must
                        // not be empty; if it is, a dialog is shown instead of calling
                        // goToInviaFormazione.
                        if (VG.getInstance().filteredCompLega.size()>0) {
                            goToInviaFormazione();
                        }
                        else
                            Utility.dialogOption(context, getResources().getString(R.string.esitooper),
                                    getResources().getString(R.string.noAttiveForm),
                                    getResources().getString(R.string.OK), null, null, null, null);
                        break;
                    // The flag has to be set before goToQuotazioni, because the callback that
                    // reads it runs only when the response comes back.
                    case R.id.mn_dup_modrosa:
                        modRosa=true;
                        goToQuotazioni();
                        break;
                    case R.id.mn_dup_doscambi:
                        modRosa=false;
                        goToQuotazioni();
                        break;
                    case R.id.mn_all_inviti:
                        goToInviti();
                        break;
                    case R.id.mn_all_voti:
                        goToVoti();
                        break;
                    case R.id.mn_all_logout:
                        mostraMessaggioLogout();
                        break;
                    default:
                        // Reached only by a menu id that no case handles; the click is still
                        // reported as handled because the method returns true.
                        Toast.makeText(getApplicationContext(), "Voce del menù errata", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }

        });
        // Initializing Drawer Layout and ActionBarToggle
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Connects the toolbar's navigation icon to the drawer so that tapping it opens and closes
        // the menu.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        //calling sync state is necessay or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();

        // will display home on top
        VG.getInstance().indexSelectLega=0;

        // Committed without addToBackStack, so LegaHome is the base page: once the back stack is
        // empty, the back key opens the logout dialog instead of removing it.
        LegaHome fragment = new LegaHome();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame,fragment).commit();
    }


    /**
     * Fills spinner_leghe with the NOME of each league in legheUtente and selects
     * posizioneDefault; a league whose NOME cannot be read is skipped, which would shift later
     * names against their legheUtente indexes.
     */
    public void creaElencoLeghe(int posizioneDefault) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ArrayList<String> nomiLeghe = new ArrayList<String>();

        //Creo elenco leghe nello spinner
        if (VG.getInstance().legheUtente.size()> 0) {
            for(int i = 0; i < VG.getInstance().legheUtente.size(); i++) {
                JSONObject object = VG.getInstance().legheUtente.get(i);
                try {
                    nomiLeghe.add(object.getString("NOME"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        CustomSpinnerAdapter spinAdapter = new CustomSpinnerAdapter(getApplicationContext(), nomiLeghe);
        spinner_leghe.setAdapter(spinAdapter);
        // Passing false means the selection is set without animating, and the listener is attached
        // only after it.
        spinner_leghe.setSelection(posizioneDefault,false);

        spinner_leghe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                // The guard stops any selection callback for the league that is already current
                // (for example the one Android sends after the adapter is set) from reloading
                // home; only picking a different league updates indexSelectLega and calls
                // goToHome.
                if (VG.getInstance().indexSelectLega!=i) {
                    VG.getInstance().indexSelectLega = i;
                    goToHome();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }



    /**
     * Returns the legheUtente entry at indexSelectLega; callers rely on the list holding at least
     * indexSelectLega + 1 leagues.
     */
    public static JSONObject getCurrentLega(){
        JSONObject lega = VG.getInstance().legheUtente.get(VG.getInstance().indexSelectLega);
        return lega;
    }

    /**
     * Rebuilds compLega from the current league's COMPETIZIONI array and puts in filteredCompLega
     * only those where ATTIVA_SERIE_A is true. For example, A (active), B (inactive) and C
     * (active) give compLega = [A, B, C] and filteredCompLega = [A, C]. Both lists are cleared
     * first, so if parsing fails part-way they hold only the entries read before the error.
     */
    public void leggiCompetizioni() {

        VG.getInstance().compLega.clear();
        VG.getInstance().filteredCompLega.clear();

        try {
            JSONArray competizioni = getCurrentLega().getJSONArray("COMPETIZIONI");

            for(int i = 0; i < competizioni.length(); i++) {
                JSONObject comp = competizioni.getJSONObject(i);
                VG.getInstance().compLega.add(comp);
                // getBoolean throws when ATTIVA_SERIE_A is missing; that competition is already in
                // compLega, but the loop stops, so the entries after it are left out of both
                // lists.
                if (comp.getBoolean("ATTIVA_SERIE_A"))
                    VG.getInstance().filteredCompLega.add(comp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the back stack and puts LegaHome back without a back-stack entry, so home is again
     * the base page; this is also what the league spinner calls after a league change.
     */
    public void goToHome(){
        clearBackStack();
        LegaHome fragment = new LegaHome();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    public void goToSquadre(){
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", getCurrentLega().getString("ID_LEGA"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The last-but-one argument is the name of the method to call when the response arrives,
        // passed as a string, so that string and the method name must stay in step if either is
        // renamed.
        new Network(this, Network.getFullUrl(this, R.string.getSquadreService), datiChiamata, "GET", getResources().getString(R.string.getSquadreMessage), this, "goToSquadreOK", true);
    }
    /**
     * Every goTo...OK callback follows this pattern: clear the back stack, build the fragment,
     * attach the response with Utility.setFragmentRipostaBundle, then replace the frame and add
     * one back-stack entry, so the back key returns to the base home page.
     */
    public void goToSquadreOK(){
        clearBackStack();
        SquadreLegaNew fragment  = new SquadreLegaNew();

        Utility.setFragmentRipostaBundle(fragment, null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    public void goToClassifica(){
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", getCurrentLega().getString("ID_LEGA"));
            // Always the first entry of compLega; the menu items that lead here carry the "com"
            // prefix and updateVociMenu shows them only when compLega is not empty.
            datiChiamata.put("id_competizione", VG.getInstance().compLega.get(0).getString("ID_COMPETIZIONE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Network(this, Network.getFullUrl(this, R.string.getClassificaService), datiChiamata, "GET", getResources().getString(R.string.getClassificaMessage), this, "goToClassificaOK", true);
    }
    public void goToClassificaOK(){
        clearBackStack();
        ClassificaNew fragment  = new ClassificaNew();

        Bundle classificaBundle = new Bundle();
        // Index 0 matches the compLega.get(0) competition used in the request, so the page starts
        // on the competition whose data was loaded.
        classificaBundle.putInt("selectedCompIndex", 0);
        Utility.setFragmentRipostaBundle(fragment, classificaBundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void goToQuotazioni(){
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", getCurrentLega().getString("ID_LEGA"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Network(this, Network.getFullUrl(this, R.string.getCalciatoriService), datiChiamata, "GET", getResources().getString(R.string.getCalciatoriMessage), this, "goToQuotazioniOK", true);
    }

    /**
     * Returns true as soon as one entry has MIO set to true. It returns false for an empty array,
     * and entries whose MIO cannot be read are skipped.
     */
    public static boolean almenoUnGiocatoreInRosa(JSONArray quotazioni){
        boolean almenouno = false;
        for (int i=0; i<quotazioni.length(); i++){
            try {
                if (quotazioni.getJSONObject(i).getBoolean("MIO"))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return almenouno;
    }
    /**
     * Runs as the callback of goToQuotazioni, and modRosa (set by the menu handler) chooses which
     * page gets the player list.
     */
    public void goToQuotazioniOK(){
        clearBackStack();
        Fragment fragment;
        if (modRosa)
            fragment = new ModificaRosaNew();
        else
            fragment = new EffettuaScambi();

        Utility.setFragmentRipostaBundle(fragment, null);
        if (!modRosa) { // scambio
            try {
                // For a trade, the response's "output" array must contain at least one player
                // marked MIO; if none is, a dialog is shown and no page is opened.
                if (!almenoUnGiocatoreInRosa(Utility.getFragmentRipostaBundle(fragment).getJSONArray("output"))) {
                    Utility.dialogOption(context, context.getResources().getString(R.string.scambioImposs), context.getResources().getString(R.string.scambioImpossText),
                            context.getResources().getString(R.string.OK), null, null, null, null);
                    // The back stack was already cleared above, so returning here leaves the user
                    // on the base home page with the dialog open.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    public void goToCalendario() {
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_competizione", VG.getInstance().compLega.get(0).getString("ID_COMPETIZIONE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Network(this, Network.getFullUrl(this, R.string.getCalendarioService), datiChiamata, "GET",
                getResources().getString(R.string.getCalendarioMessage), this, "goToCalendarioOK", true);
    }
    public void goToCalendarioOK(){
        clearBackStack();
        Calendario fragment = new Calendario();

        Bundle calendarioBundle = new Bundle();
        calendarioBundle.putInt("selectedCompIndex", 0);
        // The same Calendario page serves both the calendar and the exit poll; EXITPOLL false here
        // and true in goToExitPollOK tells them apart.
        calendarioBundle.putBoolean("EXITPOLL",false);

        Utility.setFragmentRipostaBundle(fragment, calendarioBundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void goToExitPoll() {
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_competizione", VG.getInstance().compLega.get(0).getString("ID_COMPETIZIONE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Network(this, Network.getFullUrl(this, R.string.getExitPollService), datiChiamata, "GET",
                getResources().getString(R.string.getExitPollMessage), this, "goToExitPollOK", true);
    }
    public void goToExitPollOK(){
        clearBackStack();
        Calendario fragment = new Calendario();

        Bundle calendarioBundle = new Bundle();
        calendarioBundle.putInt("selectedCompIndex", 0);
        calendarioBundle.putBoolean("EXITPOLL",true);

        Utility.setFragmentRipostaBundle(fragment, calendarioBundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void goToGiornateComp(){
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", getCurrentLega().getString("ID_LEGA"));
            datiChiamata.put("id_competizione", VG.getInstance().compLega.get(0).getString("ID_COMPETIZIONE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Network(this, Network.getFullUrl(this, R.string.getGiornateCompetizioneService), datiChiamata, "GET",
                getResources().getString(R.string.getGiornateCompetizioneMessage), this, "goToGiornateCompOK", true);
    }
    //Permette di passare al fragment "GiornateCompetizione"
    public void goToGiornateCompOK(){
        clearBackStack();
        GiornateCompetizione fragment = new GiornateCompetizione();

        Bundle giornateComp = new Bundle();
        giornateComp.putInt("selectedCompIndex", 0);

        Utility.setFragmentRipostaBundle(fragment, giornateComp);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    public void goToInviaFormazione(){
        JSONObject datiChiamata = new JSONObject();
        try {
            datiChiamata.put("id_lega", getCurrentLega().getString("ID_LEGA"));
            // Unlike the other competition requests this uses filteredCompLega, the first
            // competition with ATTIVA_SERIE_A true; the menu handler checks that the list is not
            // empty before calling here.
            datiChiamata.put("id_competizione", VG.getInstance().filteredCompLega.get(0).getString("ID_COMPETIZIONE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Network(this, Network.getFullUrl(this, R.string.getInvioFormazioneService), datiChiamata, "GET", getResources().getString(R.string.getInvioFormazioneMessage), this, "goToInviaFormazioneOK", true);
    }
    //Permette di passare al fragment "InvioFormazione"
    public void goToInviaFormazioneOK(){
        clearBackStack();
        InvioFormazione fragment = new InvioFormazione();

        Bundle inviaFormazioneBundle = new Bundle();
        inviaFormazioneBundle.putInt("selectedCompIndex", 0);

        Utility.setFragmentRipostaBundle(fragment, inviaFormazioneBundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void goToInviti(){
        // Sends no request data, because invites are not tied to the selected league.
        new Network(this, Network.getFullUrl(this, R.string.getInvitiService), null, "GET", getResources().getString(R.string.getInvitiMessage), this, "goToInvitiOK", true);
    }
    public void goToInvitiOK(){
        clearBackStack();
        Inviti fragment = new Inviti();
        Utility.setFragmentRipostaBundle(fragment, null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void goToVoti(){

        new Network(this, Network.getFullUrl(this, R.string.getVotiService), null, "GET", getResources().getString(R.string.getVotiMessage), this, "goToVotiOK", true);
    }
    //Permette di passare al fragment "VotiFragmentNew"
    public void goToVotiOK(){
        clearBackStack();
        VotiFragmentNew fragment = new VotiFragmentNew();
        Utility.setFragmentRipostaBundle(fragment, null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    //Svuota il back stack dei fragment
    public void clearBackStack(){
        FragmentManager fm = getSupportFragmentManager();
        for(int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }
    /**
     * On the base page (count 0) the back key asks to log out instead of closing the activity;
     * otherwise it pops one entry, which after any goTo...OK page goes back to home.
     */
    @Override
    public void onBackPressed() {

        Log.i("Numero fragment stack: ",Integer.toString(getSupportFragmentManager().getBackStackEntryCount()));
        if (getSupportFragmentManager().getBackStackEntryCount()==0){
            mostraMessaggioLogout();
        } else
            getSupportFragmentManager().popBackStack();
    }


    /**
     * Shows or hides each drawer item according to the three letters after "mn_" in its resource
     * id name. "all" items are always shown, "leg" items need at least one league, "com" items
     * need at least one competition in compLega, and "dup" items need the current league's
     * CALC_DUPLICATI to be "1". Any other prefix is hidden.
     */
    public void updateVociMenu() {
        String duplicati="0";
        //Prendo ogni voce del menu
        for (int i=0; i<navigationView.getMenu().size();i++){

            // substring(3, 6) takes characters 3 to 5, so "mn_all_homepage" gives "all" and
            // "mn_dup_modrosa" gives "dup"; an id name shorter than six characters would throw
            // here.
            String tipoItem = getResources().getResourceEntryName(navigationView.getMenu().getItem(i).getItemId()).substring(3, 6);
            if (tipoItem.equals("all")){
                navigationView.getMenu().getItem(i).setVisible(true);

            }else if (tipoItem.equals("leg")){
                if (VG.getInstance().legheUtente.size()>0){
                    navigationView.getMenu().getItem(i).setVisible(true);
                    try {
                        // duplicati is set only while a "leg" item is being handled, so "dup"
                        // items must come after at least one "leg" item in the menu; earlier ones
                        // still see the default "0" and stay hidden.
                        duplicati = VG.getInstance().legheUtente.get(VG.getInstance().indexSelectLega).getString("CALC_DUPLICATI");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    navigationView.getMenu().getItem(i).setVisible(false);
                }

            }else if (tipoItem.equals("com")){
                //Se la lega ha almeno una competizione, mostra le voci del menu comp.
                if (VG.getInstance().compLega.size()>0){
                    navigationView.getMenu().getItem(i).setVisible(true);
                } else {
                    navigationView.getMenu().getItem(i).setVisible(false);
                }

            }
            else if (tipoItem.equals("dup")){
                // The constant comes first, so the test is simply false if duplicati is ever null.
                if (("1").equals(duplicati))
                    navigationView.getMenu().getItem(i).setVisible(true);
                else
                    navigationView.getMenu().getItem(i).setVisible(false);
            }else {
                navigationView.getMenu().getItem(i).setVisible(false);
            }

        }
    }

    /**
     * Asks for confirmation; OK calls doLogout on this activity by name, and ANNULLA only closes
     * the dialog.
     */
    public void mostraMessaggioLogout() {
        Utility.dialogOption(context, context.getResources().getString(R.string.titoloLogout), context.getResources().getString(R.string.testoLogout),
                context.getResources().getString(R.string.OK), context.getResources().getString(R.string.ANNULLA),this, "doLogout",null);
    }
    /**
     * Opens MainActivity and ends this activity. The saved username and password are overwritten
     * with empty strings unless the "ricordami" preference is true; when it was never saved it
     * counts as false, so the credentials are cleared.
     */
    public void doLogout() {
        Intent form_intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(form_intent);
        if (!Utility.getPreferencesItemBool(this,"ricordami",false)) {
            Utility.savePreferencesItem(this, "username", "");
            Utility.savePreferencesItem(this, "password", "");
        }
        finish();
    }

    /**
     * The caller supplies both the team names and the listener, so whatever the listener receives
     * as a position refers to the caller's own list.
     */
    public void setToolbarSquadre(AdapterView.OnItemSelectedListener squadrenav, ArrayList<String> Squadre) {
        CustomSpinnerAdapter spinAdapter = new CustomSpinnerAdapter(getApplicationContext(), Squadre);
        spinner_squadre.setAdapter(spinAdapter);
        spinner_squadre.setOnItemSelectedListener(squadrenav);
    }

    /**
     * With all false, only competitions with ATTIVA_SERIE_A true are listed, in the same order as
     * filteredCompLega; with all true every compLega entry is listed. For example, A (active), B
     * (inactive) and C (active) with all false give [A, C], and indiceComp 1 selects C. Callers
     * must read spinner positions against the matching list.
     */
    public void setToolbarCompetizioni(AdapterView.OnItemSelectedListener competizioninav, boolean all, int indiceComp) {
        ArrayList<String> elencoCompetizioni = new ArrayList<String>();
        for (int i = 0; i < VG.getInstance().compLega.size(); i++) {
            JSONObject comp = VG.getInstance().compLega.get(i);
            try {
                if (comp.getBoolean("ATTIVA_SERIE_A")) {
                    elencoCompetizioni.add(comp.getString("NOME"));
                } else if (all) {
                    elencoCompetizioni.add(comp.getString("NOME"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomSpinnerAdapter spinAdapter = new CustomSpinnerAdapter(getApplicationContext(), elencoCompetizioni);

        spinner_competizioni.setAdapter(spinAdapter);
        // The selection is set before the caller's listener is attached.
        spinner_competizioni.setSelection(indiceComp, false);
        spinner_competizioni.setOnItemSelectedListener(competizioninav);
    }

    /**
     * A non-null titolo wins: all spinners are hidden and the title is shown. Otherwise the first
     * true flag, in the order leghenav, competizioninav, squadre, picks the only visible spinner.
     * If all three are false, nothing is changed.
     */
    public void toolbarSettings(boolean leghenav, boolean competizioninav, boolean squadre, String titolo) {
        if (titolo != null) {
            spinner_leghe.setVisibility(View.GONE);
            spinner_competizioni.setVisibility(View.GONE);
            spinner_squadre.setVisibility(View.GONE);
            toolbar.setTitle(titolo);
        }
        else if (leghenav) {
            spinner_leghe.setVisibility(View.VISIBLE);
            spinner_competizioni.setVisibility(View.GONE);
            spinner_squadre.setVisibility(View.GONE);

            // The order matters: leggiCompetizioni refills compLega for the current league before
            // updateVociMenu uses its size to show or hide "com" items, and creaElencoLeghe then
            // rebuilds the league spinner at indexSelectLega.
            leggiCompetizioni();
            updateVociMenu();
            creaElencoLeghe(VG.getInstance().indexSelectLega);

            toolbar.setTitle("");
        } else if (competizioninav){
            spinner_leghe.setVisibility(View.GONE);
            spinner_competizioni.setVisibility(View.VISIBLE);
            spinner_squadre.setVisibility(View.GONE);
            toolbar.setTitle("");
        } else if (squadre) {
            spinner_leghe.setVisibility(View.GONE);
            spinner_competizioni.setVisibility(View.GONE);
            spinner_squadre.setVisibility(View.VISIBLE);
            toolbar.setTitle("");
        }

    }
    /**
     * Empty callback named for the device-registration request, whose response needs no handling.
     */
    public void doNothing(){

    }
    /**
     * Callback of the image request started in onCreate. It reads the response's "output" array
     * and replaces every locally stored team image with the SQUADRA/IMMAGINE pairs received, then
     * registers the device whatever the outcome of that step.
     */
    public void setImmagini() {
        DbManager db = new DbManager(this);
        JSONArray immaginiSquadre;
        try {
            immaginiSquadre = VG.getInstance().rispostaJson.getJSONArray("output");
            // Stored images are deleted only after "output" has been read, so a response without
            // it leaves the existing rows in place; an entry that fails later in the loop leaves
            // only the pairs saved before it.
            db.eliminaTutteSquadre();

            for (int i = 0; i < immaginiSquadre.length(); i++) {
                JSONObject squadra = immaginiSquadre.getJSONObject(i);
                db.saveImgSquadra(squadra.getString("SQUADRA"), squadra.getString("IMMAGINE"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Registrazione del dispositivo per le notifiche
        JSONObject datiChiamata = new JSONObject();
        try {
            // Sends the notification registration id together with the logged-in user's id, so the
            // device is linked to that user.
            final String regId = GCMRegistrar.getRegistrationId(this);
            datiChiamata.put("regId", regId);
            datiChiamata.put("userid",VG.getInstance().id_user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This request is started only here, after the image response has been read, which is the
        // order the image request in onCreate depends on.
        new Network(context, Network.getFullUrl(context, R.string.registraDispositivoService), datiChiamata, "GET",
                getResources().getString(R.string.registraDispositivoMessage), this, "doNothing",false);
    }
}
