/*
 * Shared logic for the list and stack home-screen widgets, with the concrete provider choosing
 * which one through getWidgetType (0 list, 1 stack). On each update, updateWidget loads the
 * widget's WidgetSettings, styles the RemoteViews and draws its background bitmap, binds the
 * collection to MyService, and sets a click template. It then hands the views to the subclass's
 * postUpdate and pushes them to the AppWidgetManager. Item clicks come back as broadcasts to
 * onReceive, which reads the saved action and starts a call, an SMS or a contact view. onUpdate
 * also re-arms a midnight alarm for CallReactDelayReceiver, and onDeleted removes each widget's
 * prefs and table rows.
 */
package net.mivira.android.contacts.widget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.db.ContactsDbHelper;
import app.loader.ContactsLoader;
import app.prefs.WidgetSettings;
import app.widget.LabeledValue;

import java.util.Calendar;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.activity.SetupActivity;
import net.mivira.android.contacts.activity.SetupSVActivity;
import net.mivira.android.contacts.receiver.CallReactDelayReceiver;
import net.mivira.android.contacts.service.MyService;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

	/**
	 * Action used by onReceive when no widget id arrives: 0 call, 1 SMS, 2 open contact;
	 * applyStyle overwrites it with the widget's saved action.
	 */
	private int actionMode = 0;

	public BaseWidgetProvider() {
		// Runs in the constructor so the subclass's worker handler exists before any callback
		// reaches postUpdate.
		initWorker();
	}

	/**
	 * 0 selects the list layout, SetupActivity and MyProvider; any other value selects the stack
	 * layout, SetupSVActivity and StackViewProvider.
	 */
	abstract int getWidgetType();

	/**
	 * Called by updateWidget after the views are built and before they are pushed, so a subclass
	 * can schedule a later partial update.
	 */
	protected abstract void postUpdate(final RemoteViews views,
			final AppWidgetManager appWidgetManager, final int appWidgetId,
			final WidgetSettings settings);

	protected abstract void initWorker();

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// One writable connection serves every deleted id and is closed after the loop.
		ContactsDbHelper dbHelper = new ContactsDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		for (int id : appWidgetIds) {
			WidgetSettings.clearWidgetPrefs(context, id);
			try {
				// Each widget keeps its rows in a table named Table_ plus its id; the "1" clause
				// matches every row. A table that was never created throws SQLiteException, which
				// is only logged, so the loop goes on to the next id.
				db.delete("Table_" + id, "1", null);
				Log.i("MyProvider", "table Table_" + id + " was deleted");
			} catch (SQLiteException e) {
				Log.e("MyProvider", "table Table_" + id + " was NOT deleted");
			}
		}
		dbHelper.close();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.i("MyProvider", "onReceive");
		int position = 0;
		String number = "";
		String id = "";
		int appWidgetId = 0;

		if (intent.getAction() != null
				&& intent.getAction().equalsIgnoreCase(
						"net.mivira.android.contacts.widget.itemonclick"))// WIDGET ITEM
																// CLICK
		{
			// get position and tel number
			position = intent.getIntExtra("item_position", -1);
			// Together with item_position and contact_id, this is read from the clicked item's
			// fill-in extras, merged onto the template that bindItemClickIntent builds.
			number = intent.getStringExtra("tel_number");
			id = intent.getStringExtra("contact_id");
			appWidgetId = intent.getIntExtra("appWidgetId", 0);
			Log.i("MyProvider", "Received widget ID is "
					+ appWidgetId);
			// Id 0 is the "missing" default, and in that case the settings are not read and the
			// field's current actionMode is used.
			if (appWidgetId != 0) {
				WidgetSettings settings = new WidgetSettings(context,
						appWidgetId);
				settings.loadSettings(context);
				actionMode = settings.widgetAction;
			}
			// -1 is taken as a failed settings read and falls back to calling.
			if (actionMode == -1) {
				Log.i("MyProvider", "read ACTION failed");
				actionMode = 0;
			}

			// 0 - call, 1 - SMS, 2 - open contact
			switch (actionMode) {
			case 0:
				// A call or SMS needs both a real position (not -1) and a non-empty number;
				// opening a contact only needs the id.
				if (position != -1 && number != null && !number.equals(""))
					makeCall(context, "tel:" + number);
				break;
			case 1:
				if (position != -1 && number != null && !number.equals(""))
					sendSms(context, number);
				break;
			case 2:
				openContact(context, id);
				break;
			}
			// Click broadcasts stop here, so the settings-button branch below never sees them.
			return;

		} else if (intent.getExtras() != null)// EXTRAs FOR SETTINGS BUTTON
		{
			Bundle extras = intent.getExtras();
			appWidgetId = intent.getIntExtra("appWidgetId", 0);
			String extra = extras.getString("EXTRA_STRING");
			// Only a broadcast carrying EXTRA_STRING "extra" and a non-zero widget id opens the
			// setup screen; any other broadcast with extras is ignored.
			if (extra != null
					&& "extra".equalsIgnoreCase(extra)
					&& appWidgetId != 0) {
				Intent configIntent = new Intent(context, getWidgetType() == 0 ? SetupActivity.class
						: SetupSVActivity.class);
				// NEW_TASK is required because a broadcast receiver's context has no activity task
				// to start into.
				configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				configIntent.putExtra("appWidgetId", appWidgetId);
				// The id in the data URI makes each widget's intent distinct, so one widget's
				// setup intent is not mixed up with another's.
				Uri uri = Uri.withAppendedPath(Uri
						.parse("SomeText://widget/id/"),
						String.valueOf(appWidgetId));
				configIntent.setData(uri);
				context.startActivity(configIntent);
			}

			return;
		}
	}

	private void makeCall(Context context, String callUri) {
		try {
			Log.i("MyProvider", "make a call");
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(callUri));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Without the CALL_PHONE permission the call intent is built but never started, and
			// nothing is shown to the user.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				context.startActivity(intent);
			}

		} catch (ActivityNotFoundException activityException) {
			Log.e("MyProvider", "Call failed", activityException);
		}

	}

	/**
	 * Builds the Contacts content URI for the given id and views it; an ActivityNotFoundException
	 * here is not caught.
	 */
	private void openContact(final Context context, final String contactId) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		final Uri uri = Uri.withAppendedPath(
				ContactsContract.Contacts.CONTENT_URI, contactId + "");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(uri);
		context.startActivity(i);

	}

	private void sendSms(Context context, String number) {
		// The smsto: scheme with ACTION_SENDTO opens a messaging app with the recipient filled in.
		String uri = "smsto:" + number;
		try {
			Log.i("MyProvider", "call SMS");
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("compose_mode", true);
			context.startActivity(i);
		} catch (ActivityNotFoundException activityException) {
			Log.e("MyProvider", "SMS failed", activityException);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Every update re-arms the midnight alarm; the cancel inside keeps it to a single pending
		// alarm.
		scheduleDailyAlarm(context);

		for (int appWidgetId : appWidgetIds) // <--number of provider's
												// instances
		{
			Log.i("MyProvider", "ID is " + appWidgetId);
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * Order matters: the views are fully built before postUpdate takes them, and
	 * notifyAppWidgetViewDataChanged makes the factory reload its rows before updateAppWidget
	 * pushes the new views.
	 */
	void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		Log.i("MyProvider", "update widget " + appWidgetId);
		int layout = getWidgetType() == 0 ? R.layout.widget
				: R.layout.widget_stack_view;
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		WidgetSettings settings = new WidgetSettings(context, appWidgetId);
		settings.loadSettings(context);

		applyStyle(views, context, appWidgetId, settings);
		bindRemoteAdapter(views, context, appWidgetId);
		bindItemClickIntent(views, context, appWidgetId, settings);
		postUpdate(views, appWidgetManager, appWidgetId, settings);
		// Tell the AppWidgetManager to perform an update on the current app
		// widget
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
				getWidgetType() == 0 ? R.id.lvList
						: R.id.stackView);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private void scheduleDailyAlarm(Context context) {
		Intent intent = new Intent(context, CallReactDelayReceiver.class);

		// The same request code and target give the same PendingIntent every time, so cancel
		// removes the alarm set earlier and FLAG_UPDATE_CURRENT reuses it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				1012, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// to be sure
		alarmManager.cancel(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00);
		// Today's midnight plus one day is the next midnight: called at 15:30, the alarm is set
		// for 00:00 the following day.
		long alarmTime = calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;

		// From API 23 (M), setAndAllowWhileIdle lets the alarm fire during Doze; older versions
		// use plain set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime,
					pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		}

	}

	// Binds the service to the RemoteViewsFactory
	void bindRemoteAdapter(RemoteViews rv, Context context, int appWidgetId) {
		Log.i("MyProvider", "setList");
		Intent intent = new Intent(context, MyService.class);
		intent.putExtra("IS_STACK_VIEW", getWidgetType() == 1);
		intent.putExtra("appWidgetId", appWidgetId);
		// Storing the intent's own URI form as its data makes intents for different widget ids
		// unequal under filterEquals, so each widget gets its own factory instead of a shared one.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		rv.setRemoteAdapter(
				getWidgetType() == 0 ? R.id.lvList
						: R.id.stackView, intent);

	}

	// Binds the onClickFillInIntent to the listView
	void bindItemClickIntent(RemoteViews views, Context context,
			final int appWidgetId, WidgetSettings settings) {
		// The click broadcast goes back to the concrete provider class, whose onReceive handles
		// the itemonclick action.
		Intent clickIntent = new Intent(context,
				getWidgetType() == 0 ? MyProvider.class
						: StackViewProvider.class);
		clickIntent.setAction("net.mivira.android.contacts.widget.itemonclick");
		clickIntent.putExtra("widget_action",
				settings.widgetAction);
		clickIntent.putExtra("appWidgetId",
				appWidgetId);
		Uri uri = Uri.withAppendedPath(Uri.parse("SomeText://widget/id/"),
				String.valueOf(appWidgetId));
		clickIntent.setData(uri);

		// This is the template that each item's fill-in intent is merged into, which supplies the
		// item-specific extras that onReceive reads.
		PendingIntent clickPI = PendingIntent.getBroadcast(context,
				0, clickIntent,
				0);

		// Set the intent as the PendingIntent template
		views.setPendingIntentTemplate(
				getWidgetType() == 0 ? R.id.lvList
						: R.id.stackView, clickPI);
	}

	void applyStyle(RemoteViews views, Context context, int appWidgetId,
			WidgetSettings settings) {
		// DETERMINE STYLE: MANUAL OR AUTOMATIC
		if (settings.widgetColor != 0) // SEMI-AUTOMATIC
		{
			// A non-zero widgetColor is an index into the colors_int array. Indexes below 9 get
			// black icons and black text, and higher ones get white; this overwrites any textColor
			// saved in the settings.
			if (settings.widgetColor < 9) {
				if (settings.widgetAction == 0) {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.call_b);
				} else {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.sms_b);
				}
				views.setImageViewResource(R.id.widget_setup_button,
						R.drawable.setup_b);
				settings.textColor = Color.BLACK;
			} else {
				if (settings.widgetAction == 0) {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.call_w);
				} else {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.sms_w);
				}
				views.setImageViewResource(R.id.widget_setup_button,
						R.drawable.setup_w);
				settings.textColor = Color.WHITE;
			}

			// update background color (set transparency)
			int bgColor = context.getResources().getIntArray(
					R.array.colors_int)[settings.widgetColor]
					+ 0x7F000000;
			settings.bgTopColor = bgColor;
			settings.bgBottomColor = bgColor;
			settings.bgMiddleColor = bgColor;
		} else // MANUAL
		{
			// calculate luminance
			double luminance = (0.299 * Color.red(settings.textColor) + 0.587
					* Color.green(settings.textColor) + 0.114
					* Color.blue(settings.textColor));
			if (luminance < 150) {
				if (settings.widgetAction == 0) {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.call_b);
				} else {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.sms_b);
				}

				views.setImageViewResource(R.id.widget_setup_button,
						R.drawable.setup_b);
			} else {
				if (settings.widgetAction == 0) {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.call_w);
				} else {
					views.setImageViewResource(R.id.widget_action_img,
							R.drawable.sms_w);
				}
				views.setImageViewResource(R.id.widget_setup_button,
						R.drawable.setup_w);
			}

			// OR-ing in 0xFF000000 forces the tint fully opaque even when the text colour has
			// transparency.
			views.setInt(R.id.widget_setup_button, "setColorFilter",
					0xFF000000 | settings.textColor);
			views.setInt(R.id.widget_action_img, "setColorFilter",
					0xFF000000 | settings.textColor);

		}
		views.setInt(R.id.tvUpdate, "setTextColor", settings.textColor);

		if (getWidgetType() == 0) {
			// Title size in the list widget is 15 plus the addon, or 18 once the addon reaches 3:
			// an addon of 2 gives 17 and an addon of 5 gives 18.
			views.setFloat(R.id.tvUpdate,
					"setTextSize",
					settings.textSizeAddon < 3 ? settings.textSizeAddon
							+ 15
							: 18);
		} else {
			// Title size in the stack widget is 18 plus the addon, or 22 once the addon reaches 7:
			// an addon of 3 gives 21.
			views.setFloat(R.id.tvUpdate,
					"setTextSize",
					settings.textSizeAddon < 7 ? settings.textSizeAddon
							+ 18
							: 22);
		}
		// update group title
		if (settings.presetId == 0) {
			// custom title
			views.setTextViewText(R.id.tvUpdate, settings.showLabel);
		} else if (settings.presetId == 1
				|| settings.presetId == 2) {
			// set preset option
			views.setTextViewText(R.id.tvUpdate,
					context.getResources().getStringArray(R.array.presets)[settings.presetId]);
		} else {
			// The title stays empty when no group id matches; when several match, the last match
			// wins.
			String groupName = "";
			for (LabeledValue item : ContactsLoader.loadGroups(context)) {
				if (item.value.equalsIgnoreCase(settings.groupId)) {
					groupName = item.label;
				}
			}

			views.setTextViewText(R.id.tvUpdate, groupName);
		}

		// SETUP GRADIENT DRAWABLE
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						settings.bgTopColor, settings.bgMiddleColor,
						settings.bgBottomColor });
		// Multiplying by density turns 5 dp into pixels, for example 10 px at density 2.0.
		gd.setCornerRadius(5f * context.getResources().getDisplayMetrics().density);// dp
																					// to
																					// px

		// Determines orientation
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Separate layout parameters for building bitmap
		int minWidth = 111;
		// These fallback sizes in dp apply only when neither the launcher's options nor the
		// provider info are available.
		int maxWidth = 210;
		int minHeight = 21;
		int maxHeight = 62;

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo info = mgr.getAppWidgetInfo(appWidgetId);
		Bundle options = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Options from the launcher (API 16 and up) are used only when they carry a positive
			// minimum width.
			options = AppWidgetManager.getInstance(context).getAppWidgetOptions(
					appWidgetId);
		}
		// Check if options bundle has layout parameters
		if (options != null && options.getInt("appWidgetMinWidth") > 0) {
			// Get min width and height.
			minWidth = options.getInt("appWidgetMinWidth");
			// Get max width and height.
			maxWidth = options.getInt("appWidgetMaxWidth");
			// Get min width and height.
			minHeight = options.getInt("appWidgetMinHeight");
			// Get max width and height.
			maxHeight = options.getInt("appWidgetMaxHeight");
		} else if (info != null) {
			minWidth = info.minWidth;
			// Provider info has only minimum sizes, so those are used for both the minimum and the
			// maximum.
			maxWidth = info.minWidth;
			minHeight = info.minHeight;
			maxHeight = info.minHeight;
		}

		// Prepare bitmap
		int w = isPortrait ? minWidth : maxWidth;
		int h = isPortrait ? maxHeight : minHeight;
		float density = context.getResources().getDisplayMetrics().density;
		Bitmap background = Bitmap.createBitmap((int) (w * density), (int) (h * density),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		gd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		gd.draw(canvas);

		// SET BACKGROUND BITMAP
		views.setBitmap(R.id.widget_background, "setImageBitmap", background);

		// SETUP BUTTON
		Intent configIntent = new Intent(
				context,
				getWidgetType() == 0 ? SetupActivity.class
						: SetupSVActivity.class);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Uri uri = Uri.withAppendedPath(Uri.parse("SomeText://widget/id/"),
				String.valueOf(appWidgetId));
		configIntent.setData(uri);
		// PendingIntent for launching activity
		PendingIntent setupIntent = PendingIntent.getActivity(context, 0,
				configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Set onClickIntent
		views.setOnClickPendingIntent(R.id.widget_setup_button, setupIntent);

		// Saves the applied action in the field, which onReceive uses when a click arrives without
		// a widget id.
		actionMode = settings.widgetAction;

		Intent updateIntent = new Intent(
				context,
				getWidgetType() == 0 ? MyProvider.class
						: StackViewProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Tapping the action image re-runs onUpdate for this widget only. The request code
		// appWidgetId keeps each widget's refresh PendingIntent separate.
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		updateIntent.setData(uri);
		PendingIntent refreshIntent = PendingIntent
				.getBroadcast(context, appWidgetId, updateIntent, 0);
		// Set onClickIntent
		views.setOnClickPendingIntent(R.id.widget_action_img, refreshIntent);

	}

}
