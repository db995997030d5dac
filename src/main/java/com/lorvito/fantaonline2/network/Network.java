/*
 * Sends one HTTP request to the app's JSON services and reports the outcome to a caller-supplied
 * method. The constructor adds the fixed credential and version fields to the parameters, turns
 * them into a query string (GET) or a JSON body (POST), checks connectivity and starts the task
 * itself. readJSONObject runs on the worker thread, stores the parsed reply in the shared
 * VG.getInstance().rispostaJson and records failures in the error and noauth flags. onPostExecute
 * then reads "codice" from that shared object and either shows a dialog or invokes the callback by
 * reflection. The callback takes no arguments, so it must read its result from rispostaJson.
 */
package com.lorvito.fantaonline2.network;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvito.fantaonline2.MainActivity;
import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.Utility;
import com.lorvito.fantaonline2.VG;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Uses no task parameters, progress or result; all data moves through fields and the VG singleton.
 */
public class Network extends AsyncTask<Void, Void, Void>
{
    // costanti
    public final static String POST = "POST";
    /**
     * callMethod is compared with these constants; any value other than GET gets a JSON body
     * built, but only POST writes it.
     */
    public final static String GET = "GET";

    // variabili globali
    private boolean error;
    /**
     * noauth is only set together with error, on HTTP 401, and selects the unauthorized message
     * instead of the generic one.
     */
    private boolean noauth;
    /**
     * When true, a progress dialog and error dialogs are shown; when false, failures reach the
     * callback as codice 4.
     */
    private boolean mostraPopup;
    /**
     * Set to true whenever this task shows a dialog, and reset in onPreExecute.
     */
    private boolean dialogVis;
    private Object oggetto;
    /**
     * The callback target and its public no-argument method; both stay null when myObject is null.
     */
    private Method metodo;
    private Context context;
    private String callMethod;
    private ProgressDialog dialog = null;
    private String message;
    /**
     * Holds the query part for GET (the leading "?" goes into urlFinale instead) or the whole JSON
     * text for POST.
     */
    private StringBuilder parametriBuilder;
    /**
     * Base URL, extended with "?" in the constructor and with the query in readJSONObject; urlDef
     * is the URL actually requested.
     */
    StringBuilder urlFinale;
    String urlDef;

    /**
     * The constructor starts the request itself, so callers only create the object; like any
     * AsyncTask execute, it must run on the UI thread.
     */
    public Network(Context myCont, String url, JSONObject parameters, String metodoDiChiamata, String myMessage, Object myObject, String myMethod, boolean mostraPopup)
    {

        this.message = myMessage;
        this.context = myCont;
        this.mostraPopup = mostraPopup;
        this.callMethod = metodoDiChiamata;
        if(myObject != null)
        {
            this.oggetto = myObject;
            try {
                // getMethod finds only public methods, inherited ones included; if none matches,
                // the exception is printed and metodo stays null.
                this.metodo = oggetto.getClass().getMethod(myMethod);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        this.urlFinale = new StringBuilder();
        urlFinale.append(url);
        this.parametriBuilder = new StringBuilder();

        // If the package lookup fails, an empty version string is still sent.
        String versionName = "";
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }

        // Costruisco il corpo della chiamata aggiungendo anche i parametri obbligatori
        try
        {
            // A null argument becomes an empty object; otherwise the mandatory fields are put into
            // the caller's own object.
            if(parameters == null)
            {
                parameters = new JSONObject();
            }
            parameters.put("token", VG.getInstance().token);
            parameters.put("versione", versionName);
            // Only username (from preferences, default "") and password are URL-encoded when
            // stored, so both GET and POST carry them encoded; other values go out as given.
            parameters.put("usernameal", URLEncoder.encode(Utility.getPreferencesItem(this.context, "username", "")));
            parameters.put("passwordal", URLEncoder.encode(VG.getInstance().password));
            parameters.put("tokenidapplicazione", "fantaonlineandroid");
            parameters.put("so", "AN2");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Iterator<String> keys = parameters.keys();
        if(metodoDiChiamata.equals(GET))
        {
            boolean isFirst = true;
            while(keys.hasNext())
            {
                String key = keys.next();
                // Example: for a base URL without "?", keys a and b give urlFinale "base?" and
                // parametriBuilder "a=1&b=2"; if the base already has "?", the builder starts with
                // "&a=1".
                if(isFirst && !urlFinale.toString().contains("?"))
                {
                    urlFinale.append("?");
                }
                else
                {
                    parametriBuilder.append("&");
                }
                try
                {
                    parametriBuilder.append(key+ "=" + parameters.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isFirst = false;
            }
        }
        else
        {
            // POST sends the whole object, credentials included, as JSON text.
            parametriBuilder.append(parameters.toString());
        }

        // When offline, no request is made at all.
        if(isOnline(myCont))
        {
            this.execute();
        }
        else
        {
            if(mostraPopup)
            {
                // With a popup, only the message is shown and the callback is not invoked.
                Utility.dialogOption(myCont, myCont.getResources().getString(R.string.reteprob), myCont.getResources().getString(R.string.noconn), myCont.getResources().getString(R.string.OK), null, null, null, null);
                dialogVis = true;
            }
            else
            {
                try {
                    // Without a popup, codice 4 is written into the existing shared response, so
                    // its other fields remain. The callback then runs synchronously, before the
                    // constructor returns.
                    VG.getInstance().rispostaJson.put("codice", 4);
                    metodo.invoke(oggetto);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPreExecute()
    {
        this.dialogVis = false;
        if(this.mostraPopup)
        {
            // The dialog cannot be dismissed by the user while the request runs; it only exists
            // when mostraPopup is true.
            dialog = new ProgressDialog(this.context);
            dialog.setMessage(this.message);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... args0) {
        // Keeps all network I/O off the UI thread; results come back through fields.
        readJSONObject();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // mostraPopup is tested first because dialog is null without a popup.
        if(mostraPopup && dialog.isShowing())
        {
            dialog.dismiss();
        }

        try
        {
            // per il servizio exit poll il codice 4 viene trattato come esito positivo
            if(urlFinale.toString().contains(context.getResources().getString(R.string.getExitPollService)) && VG.getInstance().rispostaJson.getInt("codice") == 4)
            {
                VG.getInstance().rispostaJson.put("codice", 1);
            }

            // Transport and parse failures are checked before any server code, and in popup mode
            // they never invoke the callback.
            if(mostraPopup && error)
            {
                if(!noauth)
                {
                    Utility.dialogOption(context, context.getResources().getString(R.string.esitooper), context.getResources().getString(R.string.operprob), context.getResources().getString(R.string.OK), null, null, null, null);
                }
                else
                {
                    Utility.dialogOption(context, context.getResources().getString(R.string.esitooper), context.getResources().getString(R.string.noauth), context.getResources().getString(R.string.OK), null, null, null, null);
                }
                dialogVis = true;
            }
            else if(error)
            {
                // senza popup l'errore arriva al chiamante come codice 4, non la risposta precedente
                VG.getInstance().rispostaJson = new JSONObject().put("codice", 4);
                metodo.invoke(oggetto);
            }
            else if(VG.getInstance().rispostaJson.getInt("codice") == 4 && mostraPopup)
            {
                // With a popup, codice 4 shows the server's "messaggio"; if that key is missing,
                // the JSONException reaches the generic catch and the generic message is shown.
                Utility.dialogOption(context, context.getResources().getString(R.string.esitooper), VG.getInstance().rispostaJson.getString("messaggio"), context.getResources().getString(R.string.OK), null, null, null, null);
                dialogVis = true;
            }
            else if(VG.getInstance().rispostaJson.getInt("codice") == 5 && mostraPopup)
            {
                // Hands this task and the method name goToLogin to the dialog as its confirm
                // action.
                Utility.dialogOption(context, context.getResources().getString(R.string.esitooper), context.getResources().getString(R.string.sessionescaduta), context.getResources().getString(R.string.OK), null, this, "goToLogin", null);
                dialogVis = true;
            }
            else if(VG.getInstance().rispostaJson.getInt("codice") == 6 && mostraPopup)
            {
                Utility.dialogOption(context, context.getResources().getString(R.string.esitooper), context.getResources().getString(R.string.aggobbligatorio), context.getResources().getString(R.string.SCARICA), null, this, "goToStore", null);
                dialogVis = true;
            }
            else if(VG.getInstance().rispostaJson.getInt("codice") == 7 && mostraPopup)
            {
                // The optional update offers goToStore, or goToHome, which passes the response on
                // as a success.
                Utility.dialogOption(context, context.getResources().getString(R.string.esitooper), context.getResources().getString(R.string.aggopzionale), context.getResources().getString(R.string.SCARICA), context.getResources().getString(R.string.ANNULLA), this, "goToStore", "goToHome");
                dialogVis = true;
            }
            else if(VG.getInstance().rispostaJson.getInt("codice") == 1)
            {
                // A returned newtoken replaces VG's token, which later requests send in their
                // "token" field.
                if(VG.getInstance().rispostaJson.has("newtoken"))
                {
                    VG.getInstance().token = VG.getInstance().rispostaJson.getString("newtoken");
                }
                metodo.invoke(oggetto);

            }
            else if(!mostraPopup && VG.getInstance().rispostaJson.getInt("codice") != 1)
            {
                metodo.invoke(oggetto);
            }
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            e.getCause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(mostraPopup)
            {
                Utility.dialogOption(context, context.getResources().getString(R.string.esitooper), context.getResources().getString(R.string.operprob), context.getResources().getString(R.string.OK), null, null, null, null);
                dialogVis = true;
            }
            else
            {
                try {
                    VG.getInstance().rispostaJson.put("codice", 4);
                    metodo.invoke(oggetto);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities above
     * it are finished.
     */
    public void goToLogin()
    {
        Intent form_intent = new Intent(context, MainActivity.class);
        form_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(form_intent);
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when no app handles it.
     */
    public void goToStore()
    {
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Lets the user skip the optional update: the response is passed to the callback as if it had
     * succeeded.
     */
    public void goToHome()
    {
        try {
            // chi prosegue senza aggiornare riceve la risposta come esito positivo
            VG.getInstance().rispostaJson.put("codice", 1);
            metodo.invoke(oggetto);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the active network's connection state; if the check itself throws, it assumes online
     * and lets the request try.
     */
    private boolean isOnline(Context ctx)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
        catch(Exception e)
        {
            System.out.println(e);
        }
        return true;
    }

    /**
     * Concatenates the root string resource with the string resource for the given service id.
     */
    public static String getFullUrl(Context ctx, int service)
    {
        String fullUrl = ctx.getResources().getString(R.string.root) + ctx.getResources().getString(service);
        return fullUrl;
    }

    /**
     * Flags start cleared. Any exception in the try block, including a bad URL, a cast failure or
     * an empty body, ends with error set to true.
     */
    private void readJSONObject()
    {
        error = false;
        noauth = false;

        HttpURLConnection urlConnection = null;

        // URL senza i parametri (che contengono le credenziali), usato solo per il log
        String urlLog = urlFinale.toString();

        // The query is appended only now, so urlLog above still excludes the credentials; POST
        // keeps the URL as given.
        if(callMethod.equals(GET))
        {
            urlFinale.append(parametriBuilder.toString());
        }

        urlDef = urlFinale.toString() ;

        System.out.println("URL per la chiamata al servizio " + urlLog);

        InputStream inStream = null;

        URL url;
        try
        {
            url = new URL(urlDef);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty( "Content-Type", "application/json" );
            urlConnection.setRequestProperty( "charset", "utf-8");
            urlConnection.setRequestMethod(callMethod);
            // Enables a request body only for POST.
            urlConnection.setDoOutput(callMethod.equals(POST));
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // 30 seconds applies to establishing the connection only.
            urlConnection.setConnectTimeout(30000);

            if(callMethod.equals(POST))
            {
                // getOutputStream already opens the connection, so the connect() below has no
                // further effect for POST; the body must be fully written before getResponseCode.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(parametriBuilder.toString());
                writer.flush();
                writer.close();
                os.close();	
            }
            urlConnection.connect();

            int status = urlConnection.getResponseCode();

            // A 401 also falls into the else branch below, because it is at least 400.
            if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                noauth = true;
                error = true;
            }

            if (status < HttpURLConnection.HTTP_BAD_REQUEST)
            {
                inStream = urlConnection.getInputStream();

                BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));
                String response = "";
                String temp = "";
                // readLine drops line terminators, so the lines are joined with no separator.
                while((temp = bReader.readLine()) != null)
                {
                    response += temp;
                }

                // la risposta arriva racchiusa tra un carattere iniziale e uno finale da scartare
                String risposta = "";
                // Drops the first and last character. For example, a 12-character body keeps
                // characters 1 through 10, while a one-character body makes substring throw and
                // ends as an error.
                if(!response.equals(""))
                {
                    risposta = response.substring(1, response.length() - 1);
                }

                JSONObject oggettoJSON = null;
                if(!risposta.equals(""))
                {
                    // A reply that parses to something other than an object fails the cast, and
                    // the catch marks it as an error.
                    oggettoJSON = (JSONObject) new JSONTokener(risposta).nextValue();
                }

                // With an empty body, the previous shared response is kept, and error makes
                // onPostExecute ignore it.
                if(oggettoJSON == null)
                    error = true;
                else
                    VG.getInstance().rispostaJson = oggettoJSON;

                System.out.println("Json ricevuto dalla chiamata al servizio " + urlLog + ": " +  risposta);
            }
            else
            {
                inStream = urlConnection.getErrorStream();
                // Logs the status and the stream object, not the body's contents.
                Log.e("HTTP ERROR: ", status + " " + inStream.toString());
                error = true;
            }	
        }
        catch (Exception e)
        {
            e.printStackTrace();
            error = true;
        }
        finally
        {
            if(inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    // A failure while closing also counts as a request error.
                    error = true;
                }
            }
            if(urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }
}
