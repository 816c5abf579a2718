/*
 * Turns the end of a phone call or a date change into a widget refresh two seconds later. On
 * PHONE_STATE it registers a PhoneCallListener with the telephony service, and that listener
 * schedules the refresh and unregisters itself when the call state goes idle. On DATE_CHANGED it
 * schedules the refresh directly. The refresh is an alarm that fires CallReactDelayReceiver.
 */
package net.mivira.android.contacts.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class RefreshWidgetsReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive before a listener is registered or a refresh is scheduled; scheduleRefresh
     * relies on it.
     */
    Context context;

    /**
     * The fixed request code 1010 and identical intent make getBroadcast return a matching
     * PendingIntent, so cancel drops any alarm still pending. Several events within two seconds
     * therefore collapse into one refresh two seconds after the last.
     */
    private void scheduleRefresh() {
        Intent i = new Intent(context, CallReactDelayReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1010, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        // Refresh the widgets two seconds from now
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getAction() == null) {
            return;
        }

        // Actions are compared ignoring case; any other action is ignored.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
            try {
                // Stored before the listener exists because the listener reads it when the call
                // goes idle.
                this.context = context;
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                PhoneCallListener callListener = new PhoneCallListener();
                // A new listener is registered on every PHONE_STATE broadcast, until the call goes idle.
                telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                // Any exception from getting the service or registering the listener is only
                // logged.
                Log.e("CallBroadcastReceiver", " " + e);
            }
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.DATE_CHANGED")) {
            this.context = context;
            scheduleRefresh();
        }
    }

    /**
     * Non-static, so it reads the receiver's context field and calls scheduleRefresh on the
     * receiver instance that registered it.
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.e("MyPhoneStateListener", state + "   incoming no:" + incomingNumber);
            // Only a transition to idle schedules a refresh; the listener then unregisters itself.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                scheduleRefresh();
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }

    }
}
