/*
 * Runs the configuration screen for one home-screen contacts widget, identified by the app widget
 * id in the launching intent. onCreate loads that widget's WidgetSettings into adPreferences,
 * wires the spinners, buttons and seek bar, and starts GroupsLoader. GroupsLoader's result leads
 * to applyPreset, which starts a SetupContactsLoadTask that fills selectedContacts for the list
 * adapter. The colour, text-size and image-shape controls write into adPreferences and repaint a
 * two-item preview in place. The OK button copies the auto-selected contacts into a per-widget
 * SQLite table, saves the settings, returns RESULT_OK and broadcasts an update to the widget
 * provider before exiting.
 */
package net.mivira.android.contacts.activity;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.db.ContactsDbHelper;
import app.loader.ContactsLoadTask;
import app.loader.ContactsLoader;
import app.loader2.IconCache;
import app.prefs.WidgetSettings;
import app.setup.SetupItemAdapter;
import app.ui.ColorPickerDialog;
import app.ui.LimitDialog;
import app.ui.StoreDialog;
import app.ui.colorpicker.ColorPicker;
import app.widget.Contact;
import app.widget.ContactInfo;
import app.widget.LabeledValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.view.SplashScreenView;
import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

/**
 * Acts as its own listener for clicks, spinner selections, splash end and seek bar changes, so
 * each shared callback tells its sources apart by view id.
 */
public class SetupActivity extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        SplashScreenView.AnimationEndListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Self reference assigned in onCreate and passed to the dialogs. The delayed runnable in
     * applyTextSize returns early while it is null.
     */
    private SetupActivity activity;
    private EditText nameEdit;
    private TextView nameLabel;
    private Spinner presetSpinner;
    private Spinner actionSpinner;
    private Spinner sortingSpinner;
    private Spinner recentCountSpinner;
    private Spinner recentKindSpinner;
    ImageButton boxedButton;
    ImageButton roundedButton;
    /**
     * Stays 0 when the intent has no extras. Otherwise it is read from EXTRA_APPWIDGET_ID with
     * INVALID_APPWIDGET_ID as the default. It also keys the settings, the loader and the table
     * name.
     */
    int widgetId = 0;
    /**
     * Built in onCreate as "Table_" plus the widget id, so widget 42 uses Table_42. Each widget
     * has its own table, which is emptied and refilled on every save.
     */
    private String tableName;

    /**
     * The same list instance is handed to SetupItemAdapter in onCreate, so showResults refills it
     * with clear and addAll rather than replacing it. The OK handler saves from it.
     */
    public ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
    public SetupItemAdapter itemAdapter;

    private ListView setupList;
    private SeekBar textSizeBar;
    private LinearLayout wholeSetup;
    private LinearLayout progressView;
    private TextView okButton;
    private ImageButton colorsButton;
    private ImageButton dollarButton;

    private ArrayAdapter<LabeledValue> presetAdapter;

    private ContactsDbHelper dbHelper;
    /**
     * Backs presetAdapter. It first holds the fixed labels from R.array.presets, each with value
     * "0", then the groups appended by GroupsLoader. A presetId therefore indexes this combined
     * list, and the entry's value becomes groupId.
     */
    private List<LabeledValue> presets = new ArrayList<LabeledValue>();

    private ContactsLoadTask currentLoader;

    /**
     * Opens the colour picker with brightness and alpha enabled, starting at the current colour
     * and shown over the whole_setup view. Each caller's listener stores the chosen colour and
     * repaints the matching part of the preview.
     */
    private void showColorPicker(int color, final ColorPickerDialog.ColorSelectedListener listener) {
        ColorPicker.Builder builder = new ColorPicker.Builder(this);
        builder.setInitialColor(color);
        builder.setEnabledBrightness(true);
        builder.setEnabledAlpha(true);
        builder.build().show(findViewById(R.id.whole_setup), listener);
    }


    /**
     * Layout inflated into the swappable_layouts_holder stub in onCreate, before any preview view
     * is looked up.
     */
    int getLayoutResId() {
        return R.layout.colors_layout;
    }

    /**
     * Returns false here. That selects the MyProvider update target on save, the translucent item
     * colour on reset and the delayed portrait-size check in applyTextSize. It is also passed to
     * loadSettingsOrDefault.
     */
    boolean isStackView() {
        return false;
    }

    /**
     * Paints the colour on both preview items' text and the update label, then picks dark or light
     * icon bitmaps from the colour's brightness. The icons are tinted with the same colour made
     * opaque by OR-ing in 0xFF000000.
     */
    private void applyTextColor(int color) {
        ((TextView) findViewById(R.id.tvUpdate)).setTextColor(color);


        ((TextView) findViewById(R.id.tvItemName1)).setTextColor(color);
        ((TextView) findViewById(R.id.tvItemName2)).setTextColor(color);
        ((TextView) findViewById(R.id.tvItemTel1)).setTextColor(color);
        ((TextView) findViewById(R.id.tvItemTel2)).setTextColor(color);
        ((TextView) findViewById(R.id.item_last_call_status_text1)).setTextColor(color);
        ((TextView) findViewById(R.id.item_last_call_status_text2)).setTextColor(color);


        // Weighted luma 0.299 R + 0.587 G + 0.114 B, in the range 0 to 255. Alpha is ignored, so
        // black gives 0 and white gives 255.
        double grayValue = (.299 * Color.red(color) + .587 * Color.green(color) + .114 * Color.blue(color));

        // Below 150 the _b icons are used, otherwise the _w ones. Pure red gives 0.299 × 255 ≈ 76,
        // so it takes the _b set; white at 255 takes the _w set.
        if (grayValue < 150) {

            ((ImageView) findViewById(R.id.widget_action_img)).setImageResource(R.drawable.call_b);
            ((ImageView) findViewById(R.id.widget_setup_button)).setImageResource(R.drawable.setup_b);

        } else {

            ((ImageView) findViewById(R.id.widget_action_img)).setImageResource(R.drawable.call_w);
            ((ImageView) findViewById(R.id.widget_setup_button)).setImageResource(R.drawable.setup_w);

        }

        ((ImageView) findViewById(R.id.widget_action_img)).setColorFilter(color | 0xFF000000);
        ((ImageView) findViewById(R.id.widget_setup_button)).setColorFilter(color | 0xFF000000);
    }

    /**
     * Restarts the contacts load. The loader receives adPreferences, where onItemSelected has
     * already stored the new sortOrder.
     */
    private void applySorting(int sortOrder) {
        Log.e("SetupActivity", "applySorting");
        startLoader();
    }

    /**
     * Rebuilds the preview's main background as a top-to-bottom gradient through the three stored
     * colours, with rounded corners.
     */
    private void applyBackground() {
        GradientDrawable mainBg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{adPreferences.bgTopColor, adPreferences.bgMiddleColor, adPreferences.bgBottomColor});

        // The 5 dp radius is converted to pixels, so on a density-2 screen it becomes 10 px.
        mainBg.setCornerRadius(5.0f * getResources().getDisplayMetrics().density);

        findViewById(R.id.widget_main_layout).setBackgroundDrawable(mainBg);
    }


    /**
     * Loads contact groups on a background thread, then on the UI thread appends them to the
     * presets list that the preset spinner shows and restores the saved preset.
     */
    private static class GroupsLoader extends AsyncTask<Void, Void, ArrayList<LabeledValue>> {
        private final SetupActivity activity;
        private List<LabeledValue> groups;
        private final WidgetSettings settings;

        public GroupsLoader(SetupActivity activity, List<LabeledValue> groups, WidgetSettings settings) {
            this.activity = activity;
            this.groups = groups;
            this.settings = settings;
        }

        @Override
        protected ArrayList<LabeledValue> doInBackground(Void... params) {
            // Runs off the UI thread. loadGroups only starts this task after checking
            // READ_CONTACTS.
            return ContactsLoader.loadGroups(activity);
        }

        @Override
        protected void onPostExecute(ArrayList<LabeledValue> groups) {
            super.onPostExecute(groups);
            // Appends to the list that presetAdapter wraps, which is why the adapter is notified
            // further down.
            for (LabeledValue group : groups)
                this.groups.add(group);

            if (activity != null) {
                activity.findViewById(R.id.progress).setVisibility(View.GONE);

                // The selection is restored before the listener is attached, and applyPreset is
                // then called explicitly. Both rely on the groups already being in presets, since
                // a saved presetId can point past the fixed entries.
                activity.presetSpinner.setSelection(settings.presetId, false);
                activity.presetSpinner.setOnItemSelectedListener(activity);
                activity.presetAdapter.notifyDataSetChanged();

                activity.applyPreset();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (activity != null) {
                activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Maps presetId to a group id, updates the name controls and reloads the contacts. Preset 0
     * keeps the editable name, and preset 1 opens StoreDialog and puts the spinner back on 0. Any
     * other preset shows its label in place of the edit box.
     */
    private void applyPreset() {
        // For the fixed entries the value is "0"; for appended groups it is the group's own value.
        adPreferences.groupId = presets.get(adPreferences.presetId).value;
        sortingSpinner.setEnabled(true);
        nameLabel.setText(presets.get(adPreferences.presetId).label);
        // Listeners are detached before a reload and reattached in
        // SetupContactsLoadTask.showResults, so selections made or restored while a load runs
        // cannot start a second overlapping load.
        sortingSpinner.setOnItemSelectedListener(null);
        recentCountSpinner.setOnItemSelectedListener(null);
        recentKindSpinner.setOnItemSelectedListener(null);

        // Every preset shows the sorting row and hides both recent-calls rows.
        findViewById(R.id.sorting_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.recent_count_layout).setVisibility(View.GONE);
        findViewById(R.id.recent_kind_layout).setVisibility(View.GONE);

        if (adPreferences.presetId == 0) {
            nameLabel.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
        } else if (adPreferences.presetId == 1) {
            Dialog dialog = new StoreDialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
            // adPreferences.presetId is not changed here, so the load below runs with the value
            // the caller set.
            presetSpinner.setSelection(0, false);
        } else {
            nameLabel.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.GONE);
        }

        startLoader();
    }

    /**
     * Builds one layered drawable: the flat item colour, then a dark fade from the bottom edge and
     * one from the top edge, all with 3 dp corners. The same instance is set on both preview
     * items.
     */
    void applyItemBackground(int color) {
        GradientDrawable topShade = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x2F000000, 0x00FFFFFF, 0x00FFFFFF});
        // Placing the gradient centre at 20% of the length makes the 0x2F000000 shade fade to
        // transparent near the edge instead of at the middle.
        topShade.setGradientCenter(0.5f, 0.2f);
        topShade.setCornerRadius(3.0f * getResources().getDisplayMetrics().density);

        GradientDrawable bottomShade = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0x2F000000, 0x00FFFFFF, 0x00FFFFFF});
        bottomShade.setGradientCenter(0.5f, 0.2f);
        bottomShade.setCornerRadius(3.0f * getResources().getDisplayMetrics().density);

        GradientDrawable baseColor = new GradientDrawable();
        baseColor.setShape(GradientDrawable.RECTANGLE);
        baseColor.setColor(color);
        baseColor.setCornerRadius(3.0f * getResources().getDisplayMetrics().density);

        // Layers draw in array order, so the base colour is painted first and the two shades over
        // it.
        LayerDrawable mainBg = new LayerDrawable(new GradientDrawable[]{baseColor, bottomShade, topShade});

        findViewById(R.id.whole_item1).setBackgroundDrawable(mainBg);
        findViewById(R.id.whole_item2).setBackgroundDrawable(mainBg);
    }

    /**
     * Sizes are in sp. Names and the update label start at 15, and phone and call-status lines at
     * 12, each shifted by textSizeAddon. An addon of -3 (seek bar at 0) gives 12 and 9.
     */
    private void applyTextSize() {

        ((TextView) findViewById(R.id.tvUpdate)).setTextSize(15 + adPreferences.textSizeAddon);

        ((TextView) findViewById(R.id.tvItemName1)).setTextSize(15 + adPreferences.textSizeAddon);
        ((TextView) findViewById(R.id.tvItemName2)).setTextSize(15 + adPreferences.textSizeAddon);
        ((TextView) findViewById(R.id.tvItemTel1)).setTextSize(12 + adPreferences.textSizeAddon);
        ((TextView) findViewById(R.id.tvItemTel2)).setTextSize(12 + adPreferences.textSizeAddon);
        ((TextView) findViewById(R.id.item_last_call_status_text1)).setTextSize(12 + adPreferences.textSizeAddon);
        ((TextView) findViewById(R.id.item_last_call_status_text2)).setTextSize(12 + adPreferences.textSizeAddon);

        // Requests a relayout so the new text sizes reach the height that the delayed runnable
        // reads 100 ms later.
        findViewById(R.id.whole_item1).requestLayout();

        // List-style preview only. After the delay it measures the text holder and swaps between
        // the default and larger portrait views.
        if (!isStackView())
            findViewById(R.id.whole_item1).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity == null)
                        return;
                    // Pixel height divided by density gives dp, so 198 px at density 3 is 66 dp.
                    int height = (int) (findViewById(R.id.item_text_holder).getHeight() / getResources().getDisplayMetrics().density);
                    Log.e("SetupActivity", "height: " + height);
                    // A height of 0 means the holder is not laid out yet. The value saved by OK or
                    // the colours toggle is then used, or 60 dp if none is stored.
                    if (height == 0)
                        height = adPreferences.itemHeight;
                    if (height == 0)
                        height = 60;

                    // At 66 dp or more the larger portrait views replace the default ones; 65 dp
                    // keeps the defaults.
                    if (height >= 66) {
                        findViewById(R.id.tvItemImage1).setVisibility(View.GONE);
                        findViewById(R.id.tvItemImage61).setVisibility(View.VISIBLE);

                        findViewById(R.id.tvItemImage2).setVisibility(View.GONE);
                        findViewById(R.id.tvItemImage62).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.tvItemImage1).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvItemImage61).setVisibility(View.GONE);

                        findViewById(R.id.tvItemImage2).setVisibility(View.VISIBLE);
                        findViewById(R.id.tvItemImage62).setVisibility(View.GONE);
                    }
                }
            }, 100);
    }

    /**
     * Opened by the OK handler when isWithinWidgetLimit rejects this widget id. The window
     * background is made transparent and the dialog is centred, so only its own layout shows.
     */
    private void showInfoDialog() {
        Dialog dialog = new LimitDialog(activity, activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Uses the current system wallpaper as the colours screen's background, so the preview is seen
     * against it. Nothing happens until READ_EXTERNAL_STORAGE is granted;
     * onRequestPermissionsResult calls this again.
     */
    private void loadWallpaper() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            findViewById(R.id.colors_layout).setBackgroundDrawable(wallpaperDrawable);
        }
    }

    /**
     * Starts GroupsLoader only when READ_CONTACTS is granted. Without it the preset spinner keeps
     * only the fixed presets, and onRequestPermissionsResult retries.
     */
    private void loadGroups() {
        Log.e("SetupActivity", "loadGroups");
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            new GroupsLoader(this, presets, adPreferences).execute();
    }

    /**
     * Each call creates a new SetupContactsLoadTask with the current settings and keeps it in
     * currentLoader. Without READ_CONTACTS nothing is started.
     */
    private void startLoader() {
        Log.e("SetupActivity", "startLoader");
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            currentLoader = new SetupContactsLoadTask(this, widgetId, adPreferences);
            currentLoader.execute();
        }
    }

    @Override
    public void onFinished() {

        finish();
    }

    /**
     * Reuses R.id.progress, the same view the contacts and groups loaders toggle, as the
     * ad-loading indicator.
     */
    @Override
    protected void setAdsLoading(boolean loading) {
        progressView.setVisibility((loading) ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onSplashHidden() {
        updateAdBanner();
    }

    @Override
    public void onExitConfirmed() {
        // Ends the activity. Both the cancel button and a successful save route here.
        if (!new WidgetSettings(activity).disableAd)
            if (!adManager.isInterstitialReady())
                finish();
            else
                finish();

        else
            finish();
    }

    @Override
    public void onPurchaseRequested() {
        new BillingSetupTask().execute();
        progressView.setVisibility(View.VISIBLE);
    }


    /**
     * Connects the shared contacts loader to this screen. showProgress locks the OK, colours and
     * purchase buttons during a load, and showResults publishes the contacts and unlocks them.
     */
    private static class SetupContactsLoadTask extends ContactsLoadTask {
        SetupContactsLoadTask(SetupActivity activity, int widgetId, WidgetSettings settings) {
            super(activity, widgetId, settings);
        }

        @Override
        protected void showProgress(SetupActivity activity) {
            // Disabling the three buttons keeps the user from saving, switching panels or starting
            // a purchase until the new list arrives.
            activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);

            activity.findViewById(R.id.setup_ok_button).setEnabled(false);
            activity.findViewById(R.id.setup_colors_button).setEnabled(false);
            activity.findViewById(R.id.setup_dollar_button).setEnabled(false);
        }

        @Override
        protected void showResults(SetupActivity activity, ArrayList<Contact> selectedContacts) {
            if (activity != null) {
                // Using clear and addAll keeps the list instance the adapter was built with.
                activity.selectedContacts.clear();
                activity.selectedContacts.addAll(selectedContacts);
                // The adapter is given the settings the load ran with before it redraws.
                activity.itemAdapter.setState(settings);
                activity.itemAdapter.notifyDataSetChanged();

                activity.findViewById(R.id.setup_ok_button).setEnabled(true);
                activity.findViewById(R.id.setup_colors_button).setEnabled(true);
                activity.findViewById(R.id.setup_dollar_button).setEnabled(true);
                activity.findViewById(R.id.progress).setVisibility(View.GONE);

                // Reattaching these listeners here ends the window opened when applyPreset
                // detached them.
                activity.sortingSpinner.setOnItemSelectedListener(activity);
                activity.recentCountSpinner.setOnItemSelectedListener(activity);
                activity.recentKindSpinner.setOnItemSelectedListener(activity);
            }
        }


    }

    /**
     * Dispatches every button click by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.setup_bg_color1_btn:
                // Each colour change sets widgetColor to 0, switching the widget from a palette
                // colour to the custom colours stored in the settings.
                showColorPicker(adPreferences.bgTopColor, new ColorPickerDialog.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        adPreferences.widgetColor = 0;
                        adPreferences.bgTopColor = color;
                        applyBackground();
                    }
                });
                break;
            case R.id.setup_bg_color3_btn:
                showColorPicker(adPreferences.bgMiddleColor, new ColorPickerDialog.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        adPreferences.widgetColor = 0;
                        adPreferences.bgMiddleColor = color;
                        applyBackground();
                    }
                });
                break;
            case R.id.setup_bg_color2_btn:
                showColorPicker(adPreferences.bgBottomColor, new ColorPickerDialog.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        adPreferences.widgetColor = 0;
                        adPreferences.bgBottomColor = color;
                        applyBackground();
                    }
                });
                break;
            case R.id.setup_item_color_btn:
                showColorPicker(adPreferences.itemColor, new ColorPickerDialog.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        adPreferences.widgetColor = 0;
                        adPreferences.itemColor = color;
                        applyItemBackground(color);
                    }
                });
                break;
            case R.id.setup_text_color_btn:
                showColorPicker(adPreferences.textColor, new ColorPickerDialog.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        adPreferences.widgetColor = 0;
                        adPreferences.textColor = color;
                        applyTextColor(color);
                    }
                });
                break;
            case R.id.setup_ok_button:

                // Over the limit, nothing is saved and the info dialog is shown instead.
                if (!isWithinWidgetLimit(widgetId)) {
                    showInfoDialog();
                } else {

                    // Stores the preview item's height in dp for later layout. A height of 0,
                    // meaning the item is not laid out, leaves the saved value unchanged.
                    int height = (int) (findViewById(R.id.whole_item1).getHeight() / getResources().getDisplayMetrics().density);

                    if (height > 0)
                        adPreferences.itemHeight = height;

                    IconCache.getInstance(this).reset();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        // If createTable throws SQLException, a toast is shown and the handler
                        // returns before any row, setting or result is written.
                        ContactsDbHelper.createTable(db, tableName);
                    } catch (SQLException e) {
                        Log.e("SetupActivity", "table not created in DB");
                        Toast.makeText(this, R.string.not_saved, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The where clause "1" matches every row, so the widget's old contacts are
                    // removed before the new ones are inserted.
                    db.delete(tableName, "1", null);

                    ContentValues values;
                    Cursor c = db.query(tableName, null, null, null, null, null, null);

                    // Only contacts whose isAutoSelect() is true are inserted, each as its contact
                    // id and preferred phone. The other entries in the list are skipped.
                    for (ContactInfo contact : selectedContacts) {
                        values = new ContentValues();
                        values.put("ContactID", contact.getId());
                        values.put("PreferredPhone", contact.getPhoneNumber());

                        if (contact.isAutoSelect()) {
                            Log.i("SetupActivity", "id - " + contact.getId() + ", position - " + contact.getPreferredIndex() + ", phone - " + contact.getPhoneNumber());
                            db.insert(tableName, null, values);
                        }
                    }

                    c.close();
                    db.close();

                    // The text in the name box becomes the saved label before saveSettings writes
                    // everything.
                    adPreferences.showLabel = nameEdit.getText().toString();
                    adPreferences.saveSettings(getApplicationContext());

                    Log.i("SetupActivity", "widget ID is " + widgetId);

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

                    // RESULT_OK with the widget id reports successful configuration back to the
                    // host that launched this screen.
                    setResult(RESULT_OK, resultValue);

                    // An explicit ACTION_APPWIDGET_UPDATE broadcast for this single id goes to the
                    // provider class chosen by isStackView, so the new widget draws with the saved
                    // settings.
                    Intent update = new Intent(this, (isStackView()) ? StackViewProvider.class : MyProvider.class);
                    update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                    sendBroadcast(update);


                    onExitConfirmed();
                }
                break;
            case R.id.setup_colors_button:
                // Toggles between the contacts list and the colours panel. The button icon shows
                // which panel the next press opens.
                if (findViewById(R.id.contacts_list_layout).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.contacts_list_layout).setVisibility(View.GONE);
                    findViewById(R.id.colors_layout).setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.setup_colors_button)).setImageResource(R.drawable.checklist);

                } else {

                    // The preview height is measured before colors_layout is hidden, with the same
                    // dp rule and zero check as the OK handler.
                    int height = (int) (findViewById(R.id.whole_item1).getHeight() / getResources().getDisplayMetrics().density);

                    if (height > 0)
                        adPreferences.itemHeight = height;


                    findViewById(R.id.colors_layout).setVisibility(View.GONE);
                    findViewById(R.id.contacts_list_layout).setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.setup_colors_button)).setImageResource(R.drawable.colors);
                }
                break;
            case R.id.setup_dollar_button:
                onPurchaseRequested();
                break;
            case R.id.setup_reset_all:

                // Restores the boxed shape, the default gradient, black text and the default item
                // colour, repainting each one.
                adPreferences.imageShape = 0;
                applyImageShape();

                adPreferences.bgTopColor = 0xaf3fffff;
                adPreferences.bgBottomColor = 0xafffff3f;
                adPreferences.bgMiddleColor = 0xafcfcfcf;

                applyBackground();

                adPreferences.textColor = Color.BLACK;

                applyTextColor(adPreferences.textColor);

                // The stack view uses opaque white items, and the list view white with alpha 0x3f.
                adPreferences.itemColor = (isStackView()) ? Color.WHITE : 0x3fffffff;

                applyItemBackground(adPreferences.itemColor);

                break;

            case R.id.setup_cancel_button:
                onExitConfirmed();
                break;

            case R.id.rounded_image_btn:
                // applyImageShape draws any non-zero imageShape as rounded.
                adPreferences.imageShape = 1;
                applyImageShape();
                break;

            case R.id.boxed_image_btn:
                adPreferences.imageShape = 0;
                applyImageShape();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);

        Bundle extras = getIntent().getExtras();
        // Without extras widgetId stays 0. With extras, a missing id becomes INVALID_APPWIDGET_ID.
        if (extras != null)
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.e("SetupActivity", "There's INVALID_APPWIDGET_ID");
            finish();
        }

        activity = this;


        // The stub is replaced by the layout from getLayoutResId, before applyImageShape and the
        // apply calls look up preview views.
        ViewStub stub = findViewById(R.id.swappable_layouts_holder);
        stub.setLayoutResource(getLayoutResId());
        stub.inflate();

        requestPermissions();


        SplashScreenView splashScreenView = findViewById(R.id.start_splash);

        splashScreenView.setListener(this);

        // The splash plays only when there is no saved state. After recreation the banner is
        // updated at once instead of waiting for onSplashHidden.
        if (savedInstanceState == null)
            splashScreenView.startSplash();
        else {
            updateAdBanner();
        }

        nameEdit = findViewById(R.id.widget_name_edit);
        nameLabel = findViewById(R.id.widget_name_tv);

        progressView = findViewById(R.id.progress);
        wholeSetup = findViewById(R.id.whole_setup);

        // All preview and spinner state below is restored from this object, so it must be loaded
        // before any of it.
        adPreferences = new WidgetSettings(this, widgetId);
        adPreferences.loadSettingsOrDefault(this, isStackView());

        nameEdit.setText(adPreferences.showLabel);

        dbHelper = new ContactsDbHelper(this);
        tableName = "Table_" + widgetId;


        okButton = findViewById(R.id.setup_ok_button);
        colorsButton = findViewById(R.id.setup_colors_button);
        dollarButton = findViewById(R.id.setup_dollar_button);

        presetSpinner = findViewById(R.id.main_preset_spinner);
        actionSpinner = findViewById(R.id.main_action_spinner);
        sortingSpinner = findViewById(R.id.main_sorting_spinner);
        recentCountSpinner = findViewById(R.id.main_recent_count_spinner);
        recentKindSpinner = findViewById(R.id.main_recent_kind_spinner);

        boxedButton = findViewById(R.id.boxed_image_btn);
        roundedButton = findViewById(R.id.rounded_image_btn);

        textSizeBar = findViewById(R.id.text_size_seekBar);

        adHolder = findViewById(R.id.advertisement_holder);

        applyImageShape();


        findViewById(R.id.setup_cancel_button).setOnClickListener(this);

        findViewById(R.id.setup_bg_color1_btn).setOnClickListener(this);
        findViewById(R.id.setup_bg_color2_btn).setOnClickListener(this);
        findViewById(R.id.setup_text_color_btn).setOnClickListener(this);
        findViewById(R.id.setup_item_color_btn).setOnClickListener(this);
        findViewById(R.id.setup_reset_all).setOnClickListener(this);

        findViewById(R.id.setup_bg_color3_btn).setOnClickListener(this);

        okButton.setOnClickListener(this);
        colorsButton.setOnClickListener(this);
        dollarButton.setOnClickListener(this);

        boxedButton.setOnClickListener(this);
        roundedButton.setOnClickListener(this);

        setupList = findViewById(R.id.setup_list);
        setupList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        itemAdapter = new SetupItemAdapter(this, this, selectedContacts);
        setupList.setEmptyView(findViewById(R.id.setup_empty_list));
        setupList.setAdapter(itemAdapter);

        List<String> presetsList = Arrays.asList(getResources().getStringArray(R.array.presets));
        // Fixed presets get the value "0"; GroupsLoader later appends group entries after them.
        for (String p : presetsList)
            presets.add(new LabeledValue("0", p));

        presetAdapter = new ArrayAdapter<LabeledValue>(this, R.layout.spinner_item, presets);
        presetAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        presetSpinner.setAdapter(presetAdapter);

        ArrayAdapter<String> actionsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.actions));
        actionsAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionsAdapter);

        ArrayAdapter<String> sortingsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.sorting_type));
        sortingsAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        sortingSpinner.setAdapter(sortingsAdapter);

        // Selections are restored with animation off. The sorting spinner gets no listener here
        // and first receives one in showResults, while the action, recent-count and recent-kind
        // spinners are listened to from now on.
        actionSpinner.setSelection(adPreferences.widgetAction, false);
        sortingSpinner.setSelection(adPreferences.sortOrder, false);
        actionSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> recentCountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.recent_counts));
        recentCountAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        recentCountSpinner.setAdapter(recentCountAdapter);
        recentCountSpinner.setSelection(adPreferences.recentCount);
        recentCountSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<String> recentKindAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.recent_kinds));
        recentKindAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        recentKindSpinner.setAdapter(recentKindAdapter);
        recentKindSpinner.setSelection(adPreferences.recentKind);
        recentKindSpinner.setOnItemSelectedListener(this);


        // widgetColor 0 means the custom colours in the settings. A non-zero value indexes the
        // R.array.colors_int palette.
        if (adPreferences.widgetColor == 0) {
            applyTextColor(adPreferences.textColor);
            applyItemBackground(adPreferences.itemColor);

        } else {
            // Palette indexes below 9 get the _b icons and black text; 9 and above get the _w
            // icons and white text.
            if (adPreferences.widgetColor < 9) {
                ((ImageView) findViewById(R.id.widget_action_img)).setImageResource(R.drawable.call_b);
                ((ImageView) findViewById(R.id.widget_setup_button)).setImageResource(R.drawable.setup_b);

                adPreferences.textColor = Color.BLACK;
            } else {
                ((ImageView) findViewById(R.id.widget_action_img)).setImageResource(R.drawable.call_w);
                ((ImageView) findViewById(R.id.widget_setup_button)).setImageResource(R.drawable.setup_w);

                adPreferences.textColor = Color.WHITE;
            }
            applyTextColor(adPreferences.textColor);

            // Adds 0x7f000000 to the palette entry, so an entry whose alpha byte is 0 gets alpha
            // 0x7f. All three gradient stops receive the same colour, so the background comes out
            // flat.
            adPreferences.bgTopColor = 0x7f000000 + getResources().getIntArray(R.array.colors_int)[adPreferences.widgetColor];
            adPreferences.bgBottomColor = 0x7f000000 + getResources().getIntArray(R.array.colors_int)[adPreferences.widgetColor];
            adPreferences.bgMiddleColor = 0x7f000000 + getResources().getIntArray(R.array.colors_int)[adPreferences.widgetColor];
        }


        // The seek bar position is textSizeAddon + 3, the inverse of onProgressChanged, so an
        // addon of 0 shows as 3. It is set before the listener is attached, and applyTextSize is
        // called explicitly below.
        textSizeBar.setProgress(3 + adPreferences.textSizeAddon);
        textSizeBar.setOnSeekBarChangeListener(this);


        applyTextSize();
        applyBackground();

        // Both calls depend on runtime permissions and do nothing without them.
        // onRequestPermissionsResult repeats them.
        loadGroups();
        loadWallpaper();

    }

    /**
     * Each spinner writes its position into the matching setting. Sorting, preset, recent count
     * and recent kind also start a reload; the action choice is only stored until OK saves it.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
        Log.e("SetupActivity", "onItemSelected");
        switch (adapter.getId()) {
            case R.id.main_action_spinner:
                adPreferences.widgetAction = pos;
                break;
            case R.id.main_sorting_spinner:
                adPreferences.sortOrder = pos;
                applySorting(pos);
                break;
            case R.id.main_preset_spinner:
                // When pos is 1, applyPreset opens the store dialog and moves the spinner back to
                // 0.
                adPreferences.presetId = pos;
                applyPreset();
                break;
            case R.id.main_recent_count_spinner:
                adPreferences.recentCount = pos;
                startLoader();
                break;
            case R.id.main_recent_kind_spinner:
                adPreferences.recentKind = pos;
                startLoader();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps position to addon as progress - 3, so position 5 adds 2 sp to every preview text.
        adPreferences.textSizeAddon = progress - 3;
        applyTextSize();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * imageShape 0 checks the boxed button and uses framed portraits. Any other value checks the
     * rounded button and uses round portraits, on both the default and larger image views of each
     * preview item.
     */
    void applyImageShape() {

        if (adPreferences.imageShape == 0) {
            boxedButton.setImageResource(R.drawable.checker);
            roundedButton.setImageResource(R.drawable.unchecker);

            ((ImageView) findViewById(R.id.tvItemImage1)).setImageResource(R.drawable.framed_portrait);
            ((ImageView) findViewById(R.id.tvItemImage2)).setImageResource(R.drawable.framed_portrait);

            ((ImageView) findViewById(R.id.tvItemImage61)).setImageResource(R.drawable.framed_portrait);
            ((ImageView) findViewById(R.id.tvItemImage62)).setImageResource(R.drawable.framed_portrait);

        } else {

            boxedButton.setImageResource(R.drawable.unchecker);
            roundedButton.setImageResource(R.drawable.checker);

            ((ImageView) findViewById(R.id.tvItemImage1)).setImageResource(R.drawable.round_portrait);
            ((ImageView) findViewById(R.id.tvItemImage2)).setImageResource(R.drawable.round_portrait);

            ((ImageView) findViewById(R.id.tvItemImage61)).setImageResource(R.drawable.round_portrait);
            ((ImageView) findViewById(R.id.tvItemImage62)).setImageResource(R.drawable.round_portrait);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 104 is handled. Both loads are retried whatever was granted, because
        // each checks its own permission again.
        if (requestCode == 104) {
            loadWallpaper();
            loadGroups();
        }
    }
}
