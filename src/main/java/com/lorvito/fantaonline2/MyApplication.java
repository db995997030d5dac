/*
 * Application class that lazily loads a JSON object from the local database and caches it.
 */
package com.lorvito.fantaonline2;

import android.app.Application;

import com.lorvito.fantaonline2.database.DbManager;

import org.json.JSONObject;

public class MyApplication extends Application {

    private JSONObject arrayImmagini = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public JSONObject getArrayImmagini() {
        // A null or key-less cache triggers a fresh database read, so an empty result is fetched
        // again on the next call.
        if (arrayImmagini==null || arrayImmagini.length()==0) {
            DbManager dbm = new DbManager(getApplicationContext());
            arrayImmagini = dbm.getAllImgSquadre();
        }
        return arrayImmagini;
    }

}
