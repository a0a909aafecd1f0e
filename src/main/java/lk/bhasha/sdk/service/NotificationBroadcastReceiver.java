/*
 * Handles the text a user types into a notification's inline reply box. On a "reply_action"
 * broadcast it reads the "reply_message" remote input and sends it through AppHandler. When
 * SupportActivity.chatHandler is set, the text also goes to that handler as an app-user message.
 * Otherwise the send carries the notification's push id instead.
 */
package lk.bhasha.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.RemoteInput;
import android.util.Log;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.util.AppHandler;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("reply_action".equals(intent.getAction())) {
            CharSequence message = getReplyMessage(intent);
            if (message != null) {
                Log.d(NotificationBroadcastReceiver.class.getSimpleName(), "Support Message sending : " + message);
                // The static chatHandler decides the route: when it is non-null the text is also
                // posted there so the chat view can add it.
                if(SupportActivity.chatHandler != null){
                    AppHandler.sendNewMessage(context, message.toString());
                    Message msg = new Message();
                    msg.obj = message.toString();
                    msg.arg1 = SupportActivity.APP_USER;
                    SupportActivity.chatHandler.sendMessage(msg);
                } else {
                    // A missing "notification_push_id" extra gives 0.
                    AppHandler.sendNewMessage(context, message.toString(), intent.getIntExtra("notification_push_id", 0));
                }
            }
        }
    }

    /**
     * Obtain the intent and extracts the remote input
     */
    private CharSequence getReplyMessage(Intent intent) {
        // Returns null when the intent carries no remote-input results, and onReceive then sends
        // nothing.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("reply_message");
        }
        return null;
    }

}
