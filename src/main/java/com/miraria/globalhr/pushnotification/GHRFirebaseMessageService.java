/*
 * Handles Firebase Cloud Messaging events. Each new token is saved in Preferences. The data map of
 * each incoming message is passed to GHRMessageNotification for display, but only after a push
 * token has been saved.
 */
package com.miraria.globalhr.pushnotification;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miraria.globalhr.GHRMessageNotification;
import com.miraria.globalhr.utils.Preferences;
import com.garteno.utilities.utils.Debug;

public class GHRFirebaseMessageService extends FirebaseMessagingService {
    private static final String TAG = "GHRFirebaseMessageService";

    private static String validateStringWithString(String value, String check) {
        if (TextUtils.isEmpty(value) || value.length() < 2)
            return value;

        String firstChar = value.substring(0, 1);
        String lastChars = value.substring(value.length() - 1, value.length());
        if (firstChar.equals(check) && lastChars.equals(check)) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Debug.d(TAG, "onNewToken = "+token);
        // Saved so that onMessageReceived can tell that a token has been registered.
        Preferences.setPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Debug.d(TAG, "onMessageReceived");
        if (remoteMessage == null) return;

        // Without a saved token, no notification is shown, so messages that arrive before
        // onNewToken has run are dropped.
        if (TextUtils.isEmpty(Preferences.getPushToken()))
            return;
        Debug.d(TAG, "From: " + remoteMessage.getFrom() + "    Message:" + remoteMessage.getData().toString());

        // Only the data map is passed on; any notification payload of the RemoteMessage is not
        // read here.
        GHRMessageNotification.showMessage(this, remoteMessage.getData());
    }

}
