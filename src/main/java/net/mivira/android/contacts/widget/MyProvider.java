/*
 * The list-view widget provider. It reports type 0, so the base class uses the list layout and
 * list factory. After each full update it waits two seconds on its own background handler thread,
 * then resets the list scroll when required and pushes a partial update with the same views.
 */
package net.mivira.android.contacts.widget;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RemoteViews;

import app.prefs.WidgetSettings;

import net.mivira.android.contacts.R;

//implementation of ListView Widget
public class MyProvider extends BaseWidgetProvider
{
	private static HandlerThread workerThread;
	private static Handler workerHandler;

	@Override
	int getWidgetType()
	{
		return 0;
	}
	
	@Override
    protected void postUpdate(final RemoteViews views, final AppWidgetManager appWidgetManager,
			final int appWidgetId, final WidgetSettings settings)
    {
		// The two-second delay lets the factory reload after notifyAppWidgetViewDataChanged before
		// the scroll reset is applied.
		workerHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Reset to initial position
				if (settings.sortOrder == 2
						|| settings.presetId == 1)
				{
					views.setScrollPosition(R.id.lvList, 0);
				}
				appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
			}

		}, 2000);

    }

	@Override
	protected void initWorker()
	{
		// The thread and handler are static, so every instance shares the latest ones, and each
		// new instance starts a fresh thread.
		workerThread = new HandlerThread("MyProvider-worker");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
}
