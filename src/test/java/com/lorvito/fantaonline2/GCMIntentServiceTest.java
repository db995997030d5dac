/*
 * Drives GCMIntentService directly with two intents after mario has logged in. A RECEIVE intent's
 * notifica extra must become a notification built on custom_notification whose tap opens
 * MainActivity; a REGISTRATION intent's new id must reach the server and replace mario's REG_ID
 * there.
 */
package com.lorvito.fantaonline2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** GCMIntentService started by the push host with a message and with a new registration id. */
public class GCMIntentServiceTest extends ProvaBase {

    @Test
    public void notificaENuovaRegistrazione() throws Exception {
        entra("mario", "mario123");
        attendiRete();
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notifica", "Formazioni in scadenza");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();

        // Takes the notification posted with id 0 and inflates its RemoteViews, so the check
        // covers the title and text actually shown.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(R.layout.custom_notification, n.contentView.getLayoutId());
        View vista = n.contentView.apply(app, null);
        assertEquals("FantaOnline", ((TextView) vista.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Formazioni in scadenza", ((TextView) vista.findViewById(R.id.notification_text)).getText().toString());
        Intent tocco = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tocco.getComponent().getClassName());

        Intent reg = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "ID-NUOVO");
        Robolectric.buildIntentService(GCMIntentService.class, reg).create().handleIntent();
        // The check reads the server state only after this second attendiRete, following the
        // registration intent.
        attendiRete();
        // Reads the state while holding the server's monitor; the first entry of UTENTI is taken
        // to be mario.
        synchronized (server) {
            JSONObject mario = server.stato().getJSONArray("UTENTI").getJSONObject(0);
            assertEquals("ID-NUOVO", mario.getString("REG_ID"));
        }
    }
}
