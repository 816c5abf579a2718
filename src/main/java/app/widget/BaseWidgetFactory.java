/*
 * Supplies the items of an app widget collection; each item is a contact with a name, a number, a
 * photo, its last call and a click intent. onCreate creates the contact list. onDataSetChanged
 * reloads the widget's settings and lets the subclass build its item drawable, which
 * renderBackground turns into the shared background bitmap. It then refills the list from the
 * source the preset selects. getViewAt reads contacts, background and the photo cache for each
 * item, so it relies on onDataSetChanged having run first.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.loader.ContactListBuilder;
import app.loader.ContactsLoader;
import app.loader2.IconCache;
import app.prefs.DateFormatter;
import app.prefs.WidgetSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.mivira.android.contacts.R;

public abstract class BaseWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    Context context;
    ArrayList<Contact> contacts;
    int widgetId;

    public BaseWidgetFactory(Context context, Intent intent) {
        this.context = context;
        BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.empty);
        bd.getBitmap();

        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        Log.i("BaseFactory", "widgetID is " + widgetId);

        WidgetSettings conf = new WidgetSettings(this.context, widgetId);
        conf.loadSettings(this.context);
    }

    @Override
    public void onCreate() {
        contacts = new ArrayList<>();
    }

    /**
     * Renders the drawable into a bitmap sized to the widget width and the given height, both in
     * dp. Portrait uses the minimum width and landscape the maximum, each minus 4 dp. For example,
     * min 250, max 320 and height 60 at density 2 give a 492 by 120 px bitmap in portrait. Both
     * sizes are truncated to whole pixels.
     */
    void renderBackground(Drawable d, float height) {
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        AppWidgetProviderInfo appInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);

        Bundle options = null;
        // Widget options exist only from API 16. Below that, or when the options report no minimum
        // width, both widths come from the provider info's minWidth, so orientation makes no
        // difference.
        if (Build.VERSION.SDK_INT >= 16)
            options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId);

        int minW;
        int maxW;
        if (options != null &&  options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
            minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            maxW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        }
        else {
            minW = appInfo.minWidth;
            maxW = appInfo.minWidth;
        }

        float density = context.getResources().getDisplayMetrics().density;
        int width = isPortrait ? minW - 4 : maxW - 4;

        Bitmap b = Bitmap.createBitmap((int)(width*density), (int)(height*density), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        d.setBounds(0,0,c.getWidth(),c.getHeight());
        d.draw(c);

        background = b;
    }

    /**
     * Set by renderBackground during applySettings, and null until onDataSetChanged has run.
     */
    Bitmap background;

    abstract void applyTextSize(RemoteViews view,int sizeAddon);

    abstract void applyImage(RemoteViews view,Bitmap bitmap,String uri);

    abstract void applySettings(WidgetSettings settings);

    abstract int getLayoutId();

    @Override
    public void onDataSetChanged() {
        WidgetSettings conf = new WidgetSettings(this.context, widgetId);
        conf.loadSettings(this.context);

        // Must run before the list is refilled and before any getViewAt, since it sets the
        // background that each item uses.
        applySettings(conf);

        int preset = conf.presetId;

        // Preset 0 uses ContactsLoader.prepareContacts, 1 uses ContactListBuilder.buildList, 2
        // loads starred contacts, and any other value loads the members of conf.groupId. Every
        // branch except preset 1 clears the list here first.
        if(preset == 0){
            contacts.clear();
            ContactsLoader.prepareContacts(context,widgetId,contacts,conf,false);
        } else if(preset == 1){
            ContactListBuilder.buildList(context,contacts,widgetId,conf);
        } else if(preset == 2){
            contacts.clear();
            ContactsLoader.loadStarred(context,contacts,conf);
        } else {
            contacts.clear();
            ContactsLoader.loadGroupMembers(context,conf.groupId,contacts,conf);
        }

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Returning null from getLoadingView lets the host use its default loading view for an
        // out-of-range position.
        if (position >= getCount()) return getLoadingView();

        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId());

        // Settings are read again for every item, so setting changes show even between
        // onDataSetChanged calls.
        WidgetSettings conf = new WidgetSettings(context, widgetId);
        Contact c = contacts.get(position);
        conf.loadSettings(context);

        // Preset 1 items show the nickname, else the display name, else the unknown label. They
        // also show the Contact number, or a hidden-number label when it is null. Other presets
        // use the ContactInfo name and preferred phone.
        if (conf.presetId == 1) {
            String name = c.getDisplayName();
            String nick = c.getNickname();
            String phone = c.getNumber();

            String showName;
            if (nick != null && !nick.isEmpty()) showName = nick;
            else {
                if (name != null && !name.isEmpty())
                    showName = name;
                else
                    showName = context.getResources().getString(R.string.unknown);

            }

            rv.setTextViewText(R.id.tvItemName, showName);

            if (phone == null) {
                phone = context.getResources().getString(R.string.hidden_number);
            }

            rv.setTextViewText(R.id.tvItemTel, phone);
        }
        else {
            rv.setTextViewText(R.id.tvItemName, c.getName());
            rv.setTextViewText(R.id.tvItemTel, c.getPhoneNumber());
        }

        if (conf.widgetColor < 9) {
            rv.setInt(R.id.tvItemName, "setTextColor", Color.BLACK);
            rv.setInt(R.id.tvItemTel, "setTextColor", Color.BLACK);
            rv.setInt(R.id.item_last_call_status_text, "setTextColor", Color.BLACK);
        }
        else {
            rv.setInt(R.id.tvItemName, "setTextColor", Color.WHITE);
            rv.setInt(R.id.tvItemTel, "setTextColor", Color.WHITE);
            rv.setInt(R.id.item_last_call_status_text, "setTextColor", Color.WHITE);
        }

        applyTextSize(rv,conf.textSizeAddon);

        // A widgetColor of 0 keeps the stored textColor. Any other value forces black below 9 and
        // white from 9 up; for example, 12 gives white. These calls set the same methods as the
        // block above and come later, so their colors are what the item shows.
        if ( conf.widgetColor != 0 ) {
            if ( conf.widgetColor < 9) conf.textColor = Color.BLACK;
            else conf.textColor = Color.WHITE;
        }

        rv.setInt(R.id.tvItemName, "setTextColor", conf.textColor);
        rv.setInt(R.id.tvItemTel, "setTextColor", conf.textColor);
        rv.setInt(R.id.item_last_call_status_text, "setTextColor", conf.textColor);

        rv.setBitmap(R.id.item_background, "setImageBitmap", background);

        // Only the first entry in insertion order is shown, so whichever status was added to the
        // contact first counts as its last call.
        LinkedHashMap<Long, CallType> statuses = c.getCallStatuses();
        if (statuses != null && !statuses.isEmpty()) {
            Map.Entry<Long,CallType> first = statuses.entrySet().iterator().next();
            long timeMillis = first.getKey();
            rv.setTextViewText(R.id.item_last_call_status_text,
                    DateFormatter.formatDate(context,timeMillis));
            rv.setViewVisibility(R.id.item_last_call_status_layout, View.VISIBLE);
            switch (first.getValue()) {
                case INCOMING:
                    rv.setImageViewResource(R.id.item_last_call_status_image, R.drawable.incomming_call_s);
                    break;
                case OUTGOING:
                    rv.setImageViewResource(R.id.item_last_call_status_image, R.drawable.outgoing_call_s);
                    break;
                case MISSED:
                    rv.setImageViewResource(R.id.item_last_call_status_image, R.drawable.missed_call_s);
                    break;
                case VOICEMAIL:
                    rv.setImageViewResource(R.id.item_last_call_status_image, R.drawable.voice_message_s);
                    break;
                case REJECTED:
                    rv.setImageViewResource(R.id.item_last_call_status_image, R.drawable.blocked_call_s);
                    break;
                case BLOCKED:
                    rv.setImageViewResource(R.id.item_last_call_status_image, R.drawable.blocked_call_s);
                    break;
                // Resource 0 clears the status icon, leaving only the formatted time.
                case ANSWERED_EXTERNALLY:
                    rv.setImageViewResource(R.id.item_last_call_status_image, 0);
                    break;
                case UNKNOWN:
                    rv.setImageViewResource(R.id.item_last_call_status_image, 0);
                    break;
            }
        }
        else {
            rv.setViewVisibility(R.id.item_last_call_status_layout, View.GONE);
        }

        // Only reads the cache. A photo not yet loaded gives null, and the subclass then hides the
        // image.
        Bitmap b = IconCache.getInstance(context).getBitmap(c.getPhotoUri());

        applyImage(rv,b,c.getPhotoUri());

        String number = null;
        // Preset 1 prefers the Contact number and falls back to the preferred phone. Without any
        // number, no fill-in intent is set, so the item gets no click intent.
        if (conf.presetId == 1 && c.getNumber() != null) {
            number = c.getNumber();
        }
        else if (c.getPhoneNumber() != null)
            number = c.getPhoneNumber();

        if (number != null) {
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("item_position", position);
            fillInIntent.putExtra("tel_number", number);
            fillInIntent.putExtra("contact_id", c.getId());
            fillInIntent.putExtra("widget_id", widgetId);
            fillInIntent.putExtra("widget_action",conf.widgetAction);

            rv.setOnClickFillInIntent(R.id.whole_item, fillInIntent);
        }

        return(rv);
    }

    @Override
    public RemoteViews getLoadingView() {
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    @Override
    public long getItemId(int position) {
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }
}
