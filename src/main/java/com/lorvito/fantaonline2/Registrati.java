/*
 * An Android screen that registers a new account. On a click of the register button it reads the
 * five form fields and checks them in order: all are filled, the two passwords match, and the
 * email is valid. If every check passes, it URL-encodes the values into a JSONObject and hands
 * them to Network as a GET request, naming accountRegistrato as the method to run next.
 * accountRegistrato shows a confirmation dialog that names goBack, and goBack closes this
 * activity.
 */
package com.lorvito.fantaonline2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.lorvito.fantaonline2.network.Network;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Registrati extends AppCompatActivity implements OnClickListener{
	//context della view
	final Context context = this;
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The layout must be inflated before the findViewById calls below, or they find no views.
		setContentView(R.layout.registrati);
		
		Toolbar gToolbar = (Toolbar) findViewById(R.id.toolbar);
		gToolbar.setTitle("Registrazione");
		
		//rendo clickabile il pulsante registrati
		 Button registratiButton = (Button) findViewById(R.id.registratiButton);
		 // The activity is its own click listener, so onClick checks the view id before acting.
		 registratiButton.setOnClickListener(this);
		
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * gestisco il click del pulsante registrati
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.registratiButton) { //E' il pulsante registrati				
			EditText edit_username    = (EditText)findViewById(R.id.usernameReg);
			EditText edit_password   = (EditText)findViewById(R.id.passwordReg);
			EditText edit_passwordConf   = (EditText)findViewById(R.id.confermaPasswordReg);
			EditText edit_email = (EditText)findViewById(R.id.emailReg);
			EditText edit_nomcog = (EditText)findViewById(R.id.nomCogReg);
	
			// Once errore is set, every later check is skipped, so one click shows at most one
			// error dialog: the first failing check wins.
			boolean errore = false;
			
			//controllo che i campi non siano vuoti		
			if (edit_username.getText().toString().equals("") || edit_email.getText().toString().equals("") || edit_password.getText().toString().equals("")  || edit_passwordConf.getText().toString().equals("") || edit_nomcog.getText().toString().equals("")){
				errore = true;
				Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.esitooper), v.getContext().getResources().getString(R.string.compilareTutto), v.getContext().getResources().getString(R.string.OK), null,null,null, null);				
			}		
			
			//controllo che le due password corrispondano
			if (!errore && !edit_passwordConf.getText().toString().equals(edit_password.getText().toString())){
				Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.esitooper), v.getContext().getResources().getString(R.string.passwordDiverse), v.getContext().getResources().getString(R.string.OK), null,null,null, null);
				errore = true;
			}
			//controllo che l'email sia nel formato corretto
			if (!errore && !Utility.isEmailValid(edit_email.getText().toString())){
				Utility.dialogOption(v.getContext(), v.getContext().getResources().getString(R.string.esitooper), v.getContext().getResources().getString(R.string.emailNonValida), v.getContext().getResources().getString(R.string.OK), null,null,null, null);
				errore = true;
			}
			//se non ci sono errori effettua la chiamata al servizio per la registrazione
			if (!errore){
				JSONObject datiChiamata = new JSONObject();
				
				try {
					// Each value is URL-encoded with the single-argument URLEncoder.encode, which
					// uses the platform default charset.
					datiChiamata.put("username", URLEncoder.encode(edit_username.getText().toString()));
					// The full name is encoded twice, so "Mario Rossi" becomes "Mario+Rossi" and
					// then "Mario%2BRossi", and a literal "%" becomes "%25" and then "%2525".
					datiChiamata.put("name", URLEncoder.encode(URLEncoder.encode(edit_nomcog.getText().toString())));
					datiChiamata.put("email",  URLEncoder.encode(edit_email.getText().toString()));
					datiChiamata.put("password",  URLEncoder.encode(edit_password.getText().toString()));
					datiChiamata.put("password2",  URLEncoder.encode(edit_passwordConf.getText().toString()));

				} catch (JSONException e) {
					// A failed put is only logged, and the request below is still sent with
					// whatever keys were added.
					e.printStackTrace();
				}

				// The service URL comes from the registraAccountService string resource. This
				// activity and the method name accountRegistrato are passed so Network can call
				// back once the request finishes.
				new Network(this,Network.getFullUrl(this, R.string.registraAccountService), datiChiamata, "GET", getResources().getString(R.string.registraAccountMessage), this, "accountRegistrato", true);

			}
			
			
		}
	}
	
	/**
	 * Mostra un messaggio di avvenuta registrazione dell'account
	 */
	public void accountRegistrato() {
		// The OK dialog passes this activity and the name goBack, the same name-based callback
		// used for the network call.
		Utility.dialogOption(this, getResources().getString(R.string.esitooper), getResources().getString(R.string.accountRegistrato), getResources().getString(R.string.OK), null,this,"goBack", null);
	}
	
	/**
	 * Torna all'activity di partenza
	 */
	
	public void goBack()
	{
		// finish() ends this activity and returns to the screen that started it.
		this.finish();
	}
	
}
