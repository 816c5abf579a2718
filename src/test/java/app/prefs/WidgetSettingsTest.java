/*
 * Reads the app's "ContactsWidget" preferences directly to check where WidgetSettings stores each
 * field: per-widget keys end in the widget id, shared keys have no suffix. It also checks how
 * applyAdSettings turns purchased ids into the DisableAd and RemoveLimit flags, and how
 * getRecentLimit maps recentCount.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("ContactsWidget", 0);

    /** Per-widget keys carry the id, shared ones don't; other ids get defaults; clearing removes only that id. */
    @Test
    public void perWidgetAndSharedKeys() {
        // Widget 8 saved with defaults gives an id whose keys must survive clearing 7, and writes
        // the unsuffixed ImageShape key checked later.
        new WidgetSettings(ctx, 8).saveSettings(ctx);
        WidgetSettings s = new WidgetSettings(ctx, 7);
        s.textColor = 0xFF00FF00;
        s.itemColor = 0xFF0000FF;
        s.presetId = 2;
        s.imageShape = 1;
        s.disableAd = true;
        s.saveSettings(ctx);
        assertEquals(0xFF00FF00, prefs.getInt("TextColor7", 0));
        assertEquals(2, prefs.getInt("WidgetPreset7", 0));
        assertFalse(prefs.contains("TextColor"));

        WidgetSettings other = new WidgetSettings(ctx, 9);
        // With no keys for id 9, loadSettings reports false and the defaults stay: textColor
        // 0xFF000000, itemColor 0x3FFFFFFF.
        assertFalse(other.loadSettings(ctx));
        assertEquals(-16777216, other.textColor);
        assertEquals(1073741823, other.itemColor);
        assertEquals(0, other.presetId);
        assertEquals(1, other.imageShape);
        assertTrue(other.disableAd);
        WidgetSettings white = new WidgetSettings(ctx, 9);
        // Passing true makes an unsaved widget's itemColor -1 (0xFFFFFFFF) instead of the plain
        // default.
        white.loadSettingsOrDefault(ctx, true);
        assertEquals(-1, white.itemColor);

        WidgetSettings.clearWidgetPrefs(ctx, 7);
        assertFalse(prefs.contains("TextColor7") || prefs.contains("WidgetPresent7"));
        // Clearing widget 7 leaves widget 8's keys and the shared ImageShape key.
        assertTrue(prefs.contains("TextColor8") && prefs.contains("ImageShape"));
        WidgetSettings seven = new WidgetSettings(ctx, 7);
        // Once cleared, widget 7 loads like an unsaved id and gets the same -1 item colour.
        seven.loadSettingsOrDefault(ctx, true);
        assertEquals(-1, seven.itemColor);
    }

    /** Purchased ids set and store DisableAd/RemoveLimit; an empty list changes nothing. */
    @Test
    public void adSettingsFromPurchases() {
        WidgetSettings s = new WidgetSettings(ctx);
        // Only the known ids change anything; "other" is ignored, and the flag is also written to
        // the preferences.
        s.applyAdSettings(ctx, Arrays.asList("disable_ad", "other"));
        assertTrue(s.disableAd);
        assertFalse(s.removeLimit);
        assertTrue(prefs.getBoolean("DisableAd", false));
        s.applyAdSettings(ctx, Collections.singletonList("remove_limit"));
        // A list holding only remove_limit also stores DisableAd as false, so each call sets both
        // flags from the list it gets.
        assertTrue(prefs.getBoolean("RemoveLimit", false) && !prefs.getBoolean("DisableAd", true));
        s.applyAdSettings(ctx, Collections.emptyList());
        // An empty list leaves both the field and the stored value alone, which a fresh
        // WidgetSettings shows by reading removeLimit true.
        assertTrue(s.removeLimit && new WidgetSettings(ctx).removeLimit);
    }

    /** Recent count 0..2 gives 10, 20, 50; anything else 100. */
    @Test
    public void recentLimit() {
        WidgetSettings s = new WidgetSettings(ctx, 1);
        // Indexed by count + 1: -1 gives 100, 0 gives 10, 1 gives 20, 2 gives 50, and 3 and 4 give
        // 100.
        int[] limits = {100, 10, 20, 50, 100, 100};
        for (int count = -1; count <= 4; count++) {
            s.recentCount = count;
            assertEquals(limits[count + 1], s.getRecentLimit());
        }
    }
}
