/*
 * Reacts to the delayed refresh alarm. It reloads the call log when its loader already exists,
 * then asks both widget providers to redraw every placed widget by sending each one an explicit
 * ACTION_APPWIDGET_UPDATE broadcast with its current ids.
 */
package net.mivira.android.contacts.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.loader2.CallLogLoader;

import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

public class CallReactDelayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("CallReactDelayReceiver", "onReceive");
        // Reload call log
        if (CallLogLoader.isCreated()) {
            // Reached only when isCreated returns true; otherwise the call log step is skipped and
            // the widgets are still updated.
            CallLogLoader callLogLoader = CallLogLoader.getInstance(context);
            callLogLoader.reload();
        }

        // Reload widget stack view
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, StackViewProvider.class));
        Intent updateIntent = new Intent(context, StackViewProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The ids belong to this provider only, so each provider is sent just its own widgets; the
        // array is empty when none are placed.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);

        // Reload widget my view
        ids = widgetManager.getAppWidgetIds(new ComponentName(context, MyProvider.class));
        updateIntent = new Intent(context, MyProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateIntent);
    }
}
