/*
 * Opens ConferenceActivity whenever this receiver gets a broadcast, whatever the intent's content.
 */
package com.alvoria.phone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvoria.phone.activity.ConferenceActivity;

/**
 * 通知栏点击事件
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent goToConferenceIntent = new Intent(context, ConferenceActivity.class);
        // NEW_TASK is required because a receiver's context has no activity task to start into.
        goToConferenceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goToConferenceIntent);

    }

}
