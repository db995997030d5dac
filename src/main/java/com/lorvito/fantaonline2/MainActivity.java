/*
 * Login screen that also opens registration, the public vote listing and an external web page.
 * Login checks the fields and stores the credentials in preferences according to the "remember me"
 * box. It then sends a request whose follow-up method name, getLeghe, is passed to Network as a
 * string. getLeghe copies session data from the shared response in VG and requests the leagues,
 * naming goToHome to follow. goToHome loads the leagues into VG and opens the navigation drawer,
 * closing this activity. VG is cleared both at creation and on every resume, so each return to
 * this screen starts an empty session.
 */
package com.lorvito.fantaonline2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvito.fantaonline2.network.Network;
import com.lorvito.fantaonline2.votigiornata.Voti;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private String[] tutteFunzioni;

    /**
     * Activity reference kept for building Intents inside the callback methods.
     */
    final Context context = this;

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the login screen wipes the shared session state, such as token and league
        // list.
        VG.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        VG.clear();

        Button loginButton = (Button)findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        TextView regOra = (TextView)findViewById(R.id.registratiOra);
        regOra.setBackgroundDrawable(VG.getStates(this, R.drawable.button_selector));
        regOra.setText(Html.fromHtml("<u>Registrati Ora</u> "));
        regOra.setOnClickListener(this);

        TextView voti = (TextView)findViewById(R.id.voti);
        voti.setBackgroundDrawable(VG.getStates(this, R.drawable.button_selector));
        voti.setText(Html.fromHtml("<u>Voti</u> "));
        voti.setOnClickListener(this);

        CheckBox memorCheck = (CheckBox)findViewById(R.id.memorizzaUser);
        memorCheck.setOnClickListener(this);
        // The stored "remember me" flag decides whether the saved username and password are put
        // back into the fields.
        Boolean ricordami = Utility.getPreferencesItemBool(this, "ricordami", false);
        memorCheck.setChecked(ricordami);

        String username = Utility.getPreferencesItem(this, "username", "");
        EditText edit_username = (EditText)findViewById(R.id.username);
        if (ricordami)
            edit_username.setText(username);
        else
            edit_username.setText("");


        String password = Utility.getPreferencesItem(this, "password", "");
        EditText edit_password = (EditText)findViewById(R.id.password);
        if (ricordami)
            edit_password.setText(password);
        else
            edit_password.setText("");

        Button facebook = (Button)findViewById(R.id.facebutton);
        facebook.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        EditText edit_username = (EditText)findViewById(R.id.username);
        EditText edit_password = (EditText)findViewById(R.id.password);

        if (v.getId() == R.id.loginButton) {
            // Empty username or password only shows an error dialog; no request is sent.
            if (edit_username.getText().toString().equals("") || edit_password.getText().toString().equals("")) {
                Utility.dialogOption(this, getResources().getString(R.string.esitooper), getResources().getString(R.string.logonerror), getResources().getString(R.string.OK), null, null, null, null);
            }
            else {
                CheckBox chkMemUse = (CheckBox)findViewById(R.id.memorizzaUser);

                // The username is saved whether or not the box is checked; only the password
                // depends on it.
                Utility.savePreferencesItem(this, "username", edit_username.getText().toString());
                // la password resta in memoria per la sessione e si salva solo con "ricordami"
                VG.getInstance().password = edit_password.getText().toString();
                Utility.savePreferencesItem(this, "password", chkMemUse.isChecked() ? edit_password.getText().toString() : "");
                Utility.savePreferencesItemBool(this, "ricordami", chkMemUse.isChecked());

                JSONObject datiLogin = new JSONObject();
                try {
                    // Both values are passed through URLEncoder before going into the request
                    // JSON.
                    datiLogin.put("user", URLEncoder.encode(edit_username.getText().toString()));
                    datiLogin.put("password", URLEncoder.encode(edit_password.getText().toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The last string names the public method of this activity that continues the
                // login chain.
                new Network(this, Network.getFullUrl(this, R.string.loginService), datiLogin, "GET", getResources().getString(R.string.loginServiceMessage), this, "getLeghe", true);
            }
        }
         else if (v.getId() == R.id.registratiOra) {
            Intent form_intent = new Intent(this, Registrati.class);
            startActivity(form_intent);
        }
         else if (v.getId() == R.id.voti) {
            leggiVoti();
        }
         else if (v.getId() == R.id.facebutton) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
            startActivity(browserIntent);
        }
    }

    /**
     * Reads the login response held in VG.rispostaJson, where "output" is an object; the token
     * comes from the "messaggio" field. A missing key stops the fields after it from being set.
     */
    public static void setLoginParameter(){

        try {
            VG.getInstance().token = VG.getInstance().rispostaJson.getString("messaggio");
            VG.getInstance().id_user = VG.getInstance().rispostaJson.getJSONObject("output").getInt("ID_UTENTE");
            VG.getInstance().nome_utente = VG.getInstance().rispostaJson.getJSONObject("output").getString("NOME_UTENTE");
            VG.getInstance().email = VG.getInstance().rispostaJson.getJSONObject("output").getString("EMAIL");

            JSONObject gioAttiva = VG.getInstance().rispostaJson.getJSONObject("output").getJSONObject("GIORNATA_ATTIVA");

            VG.getInstance().gioAttiva = gioAttiva.getInt("NUMERO");
            VG.getInstance().gioAttivaDesc = gioAttiva.getString("DESCRIZIONE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getLeghe() {

        // Runs before the leagues request is issued, while rispostaJson still holds the login
        // response.
        setLoginParameter();

        new Network(this, Network.getFullUrl(this, R.string.getLegheService), null, "GET", getResources().getString(R.string.getLegheMessage), this, "goToHome", true);
    }

    /**
     * Fills legheUtente from rispostaJson, where "output" must now be an array. If it is absent
     * the list stays empty, and an element that cannot be read is skipped.
     */
    public static void leggiLeghe(Context appContext) {
        VG.getInstance().legheUtente.clear();
        JSONArray leghe = null;
        try {
            leghe = VG.getInstance().rispostaJson.getJSONArray("output");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (leghe == null)
            return;

        for (int i=0; i<leghe.length(); i++) {
            try {
                VG.getInstance().legheUtente.add(leghe.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

     public void goToHome(){

         // Carica le leghe e poi vai alla Home

         leggiLeghe(getApplicationContext());
         Intent form_intent = new Intent(context, NavigationDrawer.class);
         startActivity(form_intent);
         // Closing the login activity keeps the back button from returning to it after logging in.
         MainActivity.this.finish();

    }

    private void leggiVoti() {
        // Same callback pattern as login: goToVotiOK is named as the method to run after the votes
        // are fetched.
        new Network(this, Network.getFullUrl(this, R.string.getVotiService), null, "GET", getResources().getString(R.string.getVotiMessage), this, "goToVotiOK", true);
    }

    public void goToVotiOK() {

        Intent form_intent = new Intent(context, Voti.class);
        try {
            // If the votes screen cannot be started, the error is only logged and the user stays
            // on the login screen.
            startActivity(form_intent);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

}
