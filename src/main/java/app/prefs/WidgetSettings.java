/*
 * Holds the settings of one contacts widget and moves them to and from the private
 * "ContactsWidget" shared preferences file. Most keys are a setting name followed by the widget
 * id, e.g. "TextColor7" for widget 7, while ImageShape, RemoveLimit, ShowWarning, ShowTutorial and
 * DisableAd are shared by every widget. A caller builds an instance for a widget id, then
 * loadSettings or loadSettingsOrDefault replaces the defaults with stored values. saveSettings
 * writes the fields back and marks the widget present, and clearWidgetPrefs drops the per-widget
 * keys. The context-only constructor reads only the shared keys.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.List;

import net.mivira.android.contacts.R;

public class WidgetSettings {
    public String showLabel;
    public int widgetAction;
    public int imageShape;
    public int presetId;
    /**
     * An index into the limits of getRecentLimit rather than a count: 0 gives 10, 1 gives 20 and 2
     * gives 50.
     */
    public int recentCount;
    public int recentKind;
    public int sortOrder;
    public int widgetId;
    public int widgetColor;
    public int textColor;
    public int itemColor;
    public int bgTopColor;
    public int bgBottomColor;
    public int bgMiddleColor;
    public int textSizeAddon;
    public int itemHeight;
    public boolean disableAd;
    public boolean removeLimit;
    public boolean showWarning;
    public boolean showTutorial;
    public String groupId;

    /**
     * Starts from the same defaults that loadFromPrefs falls back to, takes the label from the
     * def_widget_name string and binds the instance to widgetId so the per-widget keys resolve;
     * nothing is read from storage until a load method runs.
     */
    public WidgetSettings(Context context, int widgetId) {
        this.widgetId = 0;
        this.widgetColor = 0;
        this.sortOrder = 0;
        this.recentCount = 0;
        this.recentKind = 0;
        this.presetId = 0;
        this.imageShape = 0;
        this.textColor = Color.BLACK;
        this.itemColor = 0x3fffffff;
        this.bgTopColor = 0xaf3fffff;
        this.bgBottomColor = 0xafffff3f;
        this.bgMiddleColor = 0xafcfcfcf;
        this.textSizeAddon = 0;
        this.groupId = "0";
        this.itemHeight = 0;
        this.disableAd = false;
        this.removeLimit = false;
        this.showWarning = true;
        this.showTutorial = true;
        this.showLabel = context.getResources().getString(R.string.def_widget_name);
        this.widgetAction = 0;
        this.widgetId = widgetId;
    }

    /**
     * Reads only the settings shared by all widgets; widgetId stays 0 and showLabel stays null, so
     * a later load reads the keys ending in 0 and keeps a null label when ShowLabel0 is absent.
     */
    public WidgetSettings(Context context) {
        this.widgetId = 0;
        this.widgetColor = 0;
        this.sortOrder = 0;
        this.recentCount = 0;
        this.recentKind = 0;
        this.presetId = 0;
        this.imageShape = 0;
        this.textColor = Color.BLACK;
        this.itemColor = 0x3fffffff;
        this.bgTopColor = 0xaf3fffff;
        this.bgBottomColor = 0xafffff3f;
        this.bgMiddleColor = 0xafcfcfcf;
        this.textSizeAddon = 0;
        this.groupId = "0";
        this.itemHeight = 0;
        this.disableAd = false;
        this.removeLimit = false;
        this.showWarning = true;
        this.showTutorial = true;
        // Mode 0 is Context.MODE_PRIVATE, and every method here opens this same file name, so all
        // of them see one store.
        SharedPreferences prefs = context.getSharedPreferences("ContactsWidget", 0);
        if (prefs != null) {
            this.imageShape = prefs.getInt("ImageShape", 0);
            this.removeLimit = prefs.getBoolean("RemoveLimit", false);
            this.showWarning = prefs.getBoolean("ShowWarning", true);
            this.showTutorial = prefs.getBoolean("ShowTutorial", true);
            this.disableAd = prefs.getBoolean("DisableAd", false);
        }
    }

    /**
     * Removes the per-widget keys of appWidgetId, WidgetPresent included, so a later load for that
     * id returns false and yields defaults; the shared keys such as ImageShape and DisableAd stay
     * because other widgets read them.
     */
    public static void clearWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ContactsWidget", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.remove("ShowLabel" + appWidgetId);
                editor.remove("WidgetAction" + appWidgetId);
                editor.remove("WidgetSorting" + appWidgetId);
                editor.remove("RecentCount" + appWidgetId);
                editor.remove("RecentKind" + appWidgetId);
                editor.remove("WidgetPreset" + appWidgetId);
                editor.remove("TextColor" + appWidgetId);
                editor.remove("ItemColor" + appWidgetId);
                editor.remove("ItemHeight" + appWidgetId);
                editor.remove("BgTopColor" + appWidgetId);
                editor.remove("BgBottomColor" + appWidgetId);
                editor.remove("BgMiddleColor" + appWidgetId);
                editor.remove("GroupID" + appWidgetId);
                editor.remove("TextSizeAddon" + appWidgetId);
                editor.remove("WidgetColor" + appWidgetId);
                editor.remove("WidgetPresent" + appWidgetId);
                editor.commit();
            }
        }

    }

    /**
     * Overwrites every field except widgetId from storage, using the given fallback for ItemColor
     * and the current showLabel as the label fallback, so the constructor's label survives when no
     * ShowLabel is stored. Returns the stored WidgetPresent flag, which only saveSettings sets, so
     * true means this widget was saved and not cleared since; returns false when no preferences
     * object is available.
     */
    private boolean loadFromPrefs(Context context, int defaultItemColor) {
        SharedPreferences prefs = context.getSharedPreferences("ContactsWidget", 0);
        if (prefs != null) {
            this.imageShape = prefs.getInt("ImageShape", 0);
            this.sortOrder = prefs.getInt("WidgetSorting" + this.widgetId, 0);
            this.recentCount = prefs.getInt("RecentCount" + this.widgetId, 0);
            this.recentKind = prefs.getInt("RecentKind" + this.widgetId, 0);
            this.presetId = prefs.getInt("WidgetPreset" + this.widgetId, 0);
            this.textColor = prefs.getInt("TextColor" + this.widgetId, Color.BLACK);
            this.itemColor = prefs.getInt("ItemColor" + this.widgetId, defaultItemColor);
            this.itemHeight = prefs.getInt("ItemHeight" + this.widgetId, 0);
            this.bgTopColor = prefs.getInt("BgTopColor" + this.widgetId, 0xaf3fffff);
            this.bgBottomColor = prefs.getInt("BgBottomColor" + this.widgetId, 0xafffff3f);
            this.bgMiddleColor = prefs.getInt("BgMiddleColor" + this.widgetId, 0xafcfcfcf);
            this.textSizeAddon = prefs.getInt("TextSizeAddon" + this.widgetId, 0);
            this.removeLimit = prefs.getBoolean("RemoveLimit", false);
            this.showWarning = prefs.getBoolean("ShowWarning", true);
            this.showTutorial = prefs.getBoolean("ShowTutorial", true);
            this.disableAd = prefs.getBoolean("DisableAd", false);
            this.groupId = prefs.getString("GroupID" + this.widgetId, "0");
            this.widgetAction = prefs.getInt("WidgetAction" + this.widgetId, 0);
            this.widgetColor = prefs.getInt("WidgetColor" + this.widgetId, 0);
            this.showLabel = prefs.getString("ShowLabel" + this.widgetId, this.showLabel);
            return prefs.getBoolean("WidgetPresent" + this.widgetId, false);
        } else {
            return false;
        }
    }

    /**
     * Recomputes both purchase flags from the purchased product ids, matched case-insensitively
     * against the remove_limit_id and disable_ad_id strings, and stores them. A null or empty list
     * returns early, leaving both the fields and the stored values unchanged.
     */
    public void applyAdSettings(Context context, List<String> purchasedIds) {
        if (purchasedIds != null && !purchasedIds.isEmpty()) {
            // Reset first so a flag ends true only if its id is in this list, e.g. a list holding
            // only the disable-ad id gives disableAd true and removeLimit false.
            this.removeLimit = false;
            this.disableAd = false;
            for (String id : purchasedIds) {
                if (id.equalsIgnoreCase(context.getString(R.string.remove_limit_id))) {
                    this.removeLimit = true;
                }

                if (id.equalsIgnoreCase(context.getString(R.string.disable_ad_id))) {
                    this.disableAd = true;
                }
            }

            SharedPreferences prefs = context.getSharedPreferences("ContactsWidget", 0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("DisableAd", this.disableAd);
                    editor.putBoolean("RemoveLimit", this.removeLimit);
                    editor.commit();
                }
            }
        }

    }

    /**
     * Maps the stored choice to a limit: 0 gives 10, 1 gives 20, 2 gives 50, and any other value,
     * such as 3 or a negative number, gives 100.
     */
    public int getRecentLimit() {
        int count = this.recentCount;
        return count == 0 ? 10 : (count == 1 ? 20 : (count == 2 ? 50 : 100));
    }

    public boolean loadSettings(Context context) {
        return this.loadFromPrefs(context, 0x3fffffff);
    }

    public boolean loadSettingsOrDefault(Context context, boolean whiteItemColor) {
        // White is used only when no ItemColor is stored for this widget.
        return this.loadFromPrefs(context, whiteItemColor ? Color.WHITE : 0x3fffffff);
    }

    /**
     * Writes every field back, the shared keys too, so saving one widget also changes ImageShape
     * and the purchase and hint flags for all widgets; it then sets WidgetPresent for this id so
     * later loads return true.
     */
    public void saveSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ContactsWidget", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("ShowLabel" + this.widgetId, this.showLabel);
                editor.putInt("WidgetAction" + this.widgetId, this.widgetAction);
                editor.putInt("WidgetSorting" + this.widgetId, this.sortOrder);
                editor.putInt("RecentCount" + this.widgetId, this.recentCount);
                editor.putInt("RecentKind" + this.widgetId, this.recentKind);
                editor.putInt("WidgetPreset" + this.widgetId, this.presetId);
                editor.putInt("TextColor" + this.widgetId, this.textColor);
                editor.putInt("ItemColor" + this.widgetId, this.itemColor);
                editor.putInt("ItemHeight" + this.widgetId, this.itemHeight);
                editor.putInt("BgBottomColor" + this.widgetId, this.bgBottomColor);
                editor.putInt("BgTopColor" + this.widgetId, this.bgTopColor);
                editor.putInt("BgMiddleColor" + this.widgetId, this.bgMiddleColor);
                editor.putInt("TextSizeAddon" + this.widgetId, this.textSizeAddon);
                editor.putString("GroupID" + this.widgetId, this.groupId);
                editor.putInt("ImageShape", this.imageShape);
                editor.putBoolean("RemoveLimit", this.removeLimit);
                editor.putBoolean("ShowWarning", this.showWarning);
                editor.putBoolean("ShowTutorial", this.showTutorial);
                editor.putBoolean("DisableAd", this.disableAd);
                editor.putInt("WidgetColor" + this.widgetId, this.widgetColor);
                editor.putBoolean("WidgetPresent" + this.widgetId, true);
                editor.commit();
            }
        }

    }

    /**
     * Stores only the shared ShowTutorial flag, leaving per-widget keys alone, so a caller can
     * change showTutorial without a full saveSettings.
     */
    public void saveShowTutorial(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ContactsWidget", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("ShowTutorial", this.showTutorial);
                editor.commit();
            }
        }

    }

    /**
     * Same pattern for the ShowWarning flag, which StartActivity reads to decide whether the
     * warning screen opens first.
     */
    public void saveShowWarning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ContactsWidget", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("ShowWarning", this.showWarning);
                editor.commit();
            }
        }

    }
}
