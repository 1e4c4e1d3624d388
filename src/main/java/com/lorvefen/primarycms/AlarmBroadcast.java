/*
 * Shows a short "Alarm is ticking" toast for every broadcast it receives, whatever the intent
 * carries.
 */
package com.lorvefen.primarycms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Alarm is ticking", Toast.LENGTH_SHORT).show();
    }
}
