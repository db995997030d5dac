/*
 * Receives push messages through the GCM client library and turns each one into a notification.
 * When the device registers, onRegistered sends the registration id to the server through Network.
 * onMessage takes the "notifica" extra and passes it to generateNotification. That method builds a
 * custom-layout notification that opens MainActivity and posts it under id 0, so each new one
 * replaces the previous. The unregistration, deleted-message and error callbacks have empty
 * bodies.
 */
package com.lorvito.fantaonline2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.lorvito.fantaonline2.network.Network;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(VG.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The request body holds only the registration id under "regId". If put fails, the trace
		// is printed and the request still goes out with an empty object.
		JSONObject datiChiamata = new JSONObject();
		try {
			datiChiamata.put("regId", registrationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Network(context, Network.getFullUrl(context, R.string.registraDispositivoService), datiChiamata, "GET", getResources().getString(R.string.registraDispositivoMessage), this, "doNothing", false);

		Log.i(TAG, "Questo è l'id: " + registrationId);
	}
	
	/**
	 * Public with an empty body; its name is the string passed to Network in onRegistered.
	 */
	public void doNothing()
	{
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	protected void onMessage(Context context, Intent data) {
		Log.i(TAG, "Received message");

		// getString returns null when "notifica" is absent. generateNotification then skips the
		// block that sets the text, the target intent and auto-cancel.
		String message = data.getExtras().getString("notifica");
		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * Static, so it uses only the passed context. The defaults give no text, no target intent and
	 * no auto-cancel, and a non-null message fills in all three. The notification id is always 0,
	 * so a new message replaces the one still shown.
	 */
	private static void generateNotification(Context context, String message) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = null;
        
        Notification.Builder builder;
        
        int defaultflags = 0;
        
        String notificationTitle = context.getString(R.string.app_name);
        
        String notificationMessage = null;
        
        boolean autoCancel = false;
        
        boolean onGoing = false;
        
        int pendingIntentFlag = 0;
        
        if (message != null) {
			notificationMessage = message;
			autoCancel = true;
			pendingIntentFlag = 0;
			notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("message", message);
			// If MainActivity is already at the top, SINGLE_TOP reuses it, and it receives this
			// intent with its "message" extra through onNewIntent. CLEAR_TOP also closes any
			// activities above an existing MainActivity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Read only on the pre-Jelly Bean path, where flags are set directly; the builder path
			// uses setAutoCancel instead.
			defaultflags = Notification.FLAG_AUTO_CANCEL;
		}
        try {
        // The custom layout shows the launcher icon, the app name as title and the message as
        // text.
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification);
        contentView.setImageViewResource(R.id.notification_image, R.mipmap.ic_launcher );
        contentView.setTextViewText(R.id.notification_title, notificationTitle);
        contentView.setTextViewText(R.id.notification_text, notificationMessage);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, pendingIntentFlag);
        // Before Jelly Bean the notification comes from the old constructor with its fields set
        // directly. From Jelly Bean on, Notification.Builder and build() are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	Notification notification = new Notification(R.mipmap.ic_launcher,
                    notificationMessage, System.currentTimeMillis());
        	notification.contentView = contentView;
            notification.contentIntent = contentIntent;
            notification.flags = defaultflags;
            mNM.notify(0, notification);
        }
        else {
        	builder = new Notification.Builder(context);
	        builder.
        	setContentIntent(contentIntent).
	        setSmallIcon(R.mipmap.ic_launcher).
	        setContentIntent(contentIntent).
	        setAutoCancel(autoCancel).
	        setOngoing(onGoing).
	        setContent(contentView);
	        Notification notification = builder.build();
	        mNM.notify(0, notification);
        }
        } catch (NullPointerException npe) {
            // A NullPointerException while building or posting is printed. No notification is
            // posted, since notify is the last step on both paths.
            npe.printStackTrace();
        }
        
	}
}
