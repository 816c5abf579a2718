/*
 * Abstract base activity that ties together the banner ad, in-app purchases, a limit on how many
 * widgets can be configured, runtime permission requests and a press-back-twice exit. Purchase
 * state flows from the billing callbacks: when b() finds c_2.a(this) true, it sets billingReady
 * and starts PurchaseLoadTask. That task calls applyAdSettings and getPurchasedItems in the
 * background, then refreshAfterPurchase updates the banner, clears the loading state and opens the
 * settings dialog on the UI thread. Subclasses supply setAdsLoading, onPurchaseRequested and
 * onExitConfirmed. onCreate must run first, because it creates adManager, which onPause, onResume
 * and onDestroy use without null checks.
 */
package net.mivira.android.contacts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ads.mediation.AdManager;

import app.db.ContactsDbHelper;
import app.prefs.WidgetSettings;

import c.b.a.a.a.c_2;
import c.b.a.a.a.h;
import c.b.a.a.a.i;

import app.ui.LimitDialog;
import app.ui.SettingsDialog;

import java.util.ArrayList;
import java.util.List;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

public abstract class BaseActivity extends Activity implements SettingsDialog.SettingsListener,
        c_2.c_3,
        LimitDialog.LimitDialogListener,
        AdManager.Callback {
    /**
     * When non-null, refreshAfterPurchase copies a stored true for disableAd or removeLimit into
     * it; nothing here ever resets those flags to false.
     */
    public WidgetSettings adPreferences;
    /**
     * Same object as this, set in onCreate so the anonymous Runnables and inner tasks can pass the
     * activity around.
     */
    BaseActivity baseActivity;
    AdManager adManager;
    /**
     * True for two seconds after the first back press; a second press inside that window calls
     * onExitConfirmed.
     */
    boolean backPressedOnce = false;
    View adHolder;
    // Billing utils
    private c_2 billingClient;
    /**
     * Set only in b() after c_2.a(this) returns true; until then purchaseItem does nothing and
     * getPurchasedItems returns null.
     */
    private boolean billingReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = this;
        adManager = new AdManager();
    }

    /**
     * Runs the purchase refresh off the UI thread; onPostExecute ignores the returned list and
     * only calls refreshAfterPurchase, which also happens when doInBackground returned null.
     */
    private static class PurchaseLoadTask extends AsyncTask<Void, Void, List<h>> {
        BaseActivity activity;

        PurchaseLoadTask(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<h> doInBackground(Void... voids) {
            if (activity == null) {
                return null;
            }
            // Only when f() on billingClient returns true are the settings updated from the list
            // e() returns; otherwise the task yields null but the UI is still refreshed.
            if (activity.billingClient.f()) {
                List<String> subscriptions = activity.billingClient.e();
                WidgetSettings widgetSettings = new WidgetSettings(activity);
                // refreshAfterPurchase later builds its own WidgetSettings, so whatever
                // applyAdSettings records must be readable through a fresh instance.
                widgetSettings.applyAdSettings(activity, subscriptions);
                return activity.getPurchasedItems();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<h> purchaseRecords) {
            if (activity != null) {
                // Refresh ads and show the dialog once purchases are loaded
                activity.refreshAfterPurchase();
            }
        }
    }

    /**
     * Inner task that builds billingClient on a background thread, passing the activity twice;
     * BaseActivity implements c_2.c_3, whose b(), a(...) and e() are overridden below.
     */
    class BillingSetupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            billingClient = new c_2(baseActivity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", baseActivity);
            return null;
        }
    }

    private void showAdDialog() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so b() can call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog adDialog = new SettingsDialog(baseActivity, baseActivity, new WidgetSettings(baseActivity));
                // A transparent window background removes the default backdrop behind the dialog's
                // own layout.
                adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                adDialog.getWindow().setGravity(Gravity.CENTER);
                adDialog.show();
            }
        });
    }

    private void refreshAfterPurchase() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WidgetSettings ad = new WidgetSettings(baseActivity);
                // Flags only move from false to true here: a stored true is copied into
                // adPreferences, and a stored false leaves adPreferences untouched.
                if (ad.disableAd) {
                    // If ad is disabled remove it.
                    if (adPreferences != null) {
                        adPreferences.disableAd = true;
                    }
                }
                if (ad.removeLimit) {
                    if (adPreferences != null) {
                        adPreferences.removeLimit = true;
                    }
                }
                // updateAdBanner rereads WidgetSettings itself, so the banner follows the stored
                // flag even when adPreferences is null.
                updateAdBanner();
                setAdsLoading(false);
                showAdDialog();
            }
        });
    }

    private boolean isBillingReady() {
        // All three conditions are required: a constructed billingClient, billingReady set by b(),
        // and d() on the client returning true.
        return billingClient != null && billingReady && billingClient.d();
    }

    private void loadPurchases() {
        // Get the purchases
        new PurchaseLoadTask(baseActivity).execute();
    }

    protected abstract void setAdsLoading(final boolean loading);

    // Billing initialized
    @Override
    public void b() {
        Log.e("BaseActivity", "onBillingInitialized");
        // When c_2.a(this) is false, billingReady stays false, so purchases stay inactive; the
        // loading state is cleared and the dialog opens without purchase data.
        if (c_2.a(this)) {
            billingReady = true;
            loadPurchases();
        } else {
            // No billing
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAdsLoading(false);
                }
            });
            BaseActivity.this.showAdDialog();
        }
    }

    // Item purchased
    @Override
    public void a(String itemId, i purchaseInfo) {
        // Any completed purchase triggers a full reload rather than using itemId or purchaseInfo,
        // and the reload ends by reopening the settings dialog.
        loadPurchases();
    }

    // Billing error
    @Override
    public void a(int errorCode, Throwable error) {
        Log.e("BaseActivity", "Billing Error:" + errorCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAdsLoading(false);
            }
        });
    }

    @Override
    public void onRateUsClicked() {
        // Opens the store page for this app's own package through whichever app handles
        // ACTION_VIEW on that URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    // Purchase history restored
    @Override
    public void e() {
        Log.e("BaseActivity", "Purchase History Restored");
    }

    @Override
    public void onDisableAdClicked() {
        purchaseDisableAd();
    }

    @Override
    public void onDisableLimitClicked() {
        purchaseRemoveLimit();
    }

    @Override
    public void onGetProClicked() {
        onPurchaseRequested();
    }

    public abstract void onPurchaseRequested();

    /**
     * Does nothing, with no message, when isBillingReady is false; otherwise passes this activity
     * and the product id to billingClient.a.
     */
    public void purchaseItem(String itemId) {
        if (isBillingReady()) {
            billingClient.a(this, itemId);
        }
    }

    void purchaseDisableAd() {
        purchaseItem(getString(R.string.disable_ad_id));
    }

    void purchaseRemoveLimit() {
        purchaseItem(getString(R.string.remove_limit_id));
    }

    /**
     * Counts other widgets that are placed on the home screen by either provider and also have a
     * Table_<id> table. Returns true when removeLimit is stored or fewer than two such widgets
     * exist. Example: tables Table_5, Table_7 and Table_9, widgetId 7, placed ids {5, 9, 12}: 7 is
     * dropped, 5 and 9 match, so widgetsUsed is 2 and the result is false.
     */
    boolean isWithinWidgetLimit(int widgetId) {
        if (new WidgetSettings(baseActivity).removeLimit) {
            return true;
        } else {
            SQLiteDatabase sqLiteDatabase = new ContactsDbHelper(this).getReadableDatabase();
            // get all tables
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            ArrayList<String> tables = new ArrayList<>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Only tables prefixed Table_ count; the prefix is stripped so the rest
                        // can be compared with widget ids as text.
                        if (cursor.getString(0).startsWith("Table_")) {
                            tables.add(cursor.getString(0).replace("Table_", ""));
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            sqLiteDatabase.close();

            // Finds the entry for the widget being checked and removes it, so that widget is not
            // counted against itself.
            int ifNotinWidget = -1;
            for (int i = 0; i < tables.size(); i++) {
                if (("" + widgetId).equalsIgnoreCase(tables.get(i))) {
                    ifNotinWidget = i;
                }
            }
            if (ifNotinWidget != -1) {
                tables.remove(ifNotinWidget);
            }

            // get all widgets:
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, MyProvider.class));
            int[] ids2 = appWidgetManager.getAppWidgetIds(new ComponentName(this, StackViewProvider.class));

            int widgetsUsed = 0;

            // Each provider's ids are compared with the remaining table names, so a table whose
            // widget is no longer placed is not counted.
            for (int i = 0; i < ids.length; i++) {
                for (String tableId : tables) {
                    if (("" + ids[i]).equalsIgnoreCase(tableId)) {
                        widgetsUsed++;
                    }
                }
            }
            for (int i = 0; i < ids2.length; i++) {
                for (String tableId : tables) {
                    if (("" + ids2[i]).equalsIgnoreCase(tableId)) {
                        widgetsUsed++;
                    }
                }
            }
            // Check if we exceed limit
            return widgetsUsed >= 2 ? false : true;
        }
    }

    /**
     * Collects whichever of the four permissions are not yet granted and asks for them in one
     * system request with code 104; nothing is requested when all are granted.
     */
    void requestPermissions() {
        List<String> list = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_CONTACTS);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_CALL_LOG);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.CALL_PHONE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!list.isEmpty()) {
            String[] array = list.toArray(new String[list.size()]);
            // we have interesting permissions
            ActivityCompat.requestPermissions(this, array, 104);
        }
    }

    /**
     * Details of the in-app items that are not owned yet.
     *
     * @return A list of items still available for purchase or null
     */
    public List<h> getPurchasedItems() {
        // Stays null when billing is not ready or billingClient.a returns null or an empty list,
        // so callers must handle null.
        List<h> availablePurchases = null;

        if (billingReady) {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.disable_ad_id));
            items.add(getString(R.string.remove_limit_id));

            billingClient.f(); // Force refresh of in app purchases
            List<String> allPurchases = billingClient.e();
            List<h> purchaseCheck = billingClient.a(items);
            if (purchaseCheck != null && !purchaseCheck.isEmpty()) {
                availablePurchases = new ArrayList<>();
                availablePurchases.addAll(purchaseCheck);
                // Each entry of the copy whose b field equals, ignoring case, a string in
                // allPurchases is removed. For example, if allPurchases holds only the first
                // item's id, the result holds just the second item.
                for (int i = 0; i < purchaseCheck.size(); i++) {
                    for (String purchase : allPurchases) {
                        if (purchase.equalsIgnoreCase(purchaseCheck.get(i).b)) {
                            // remove items that are already owned.
                            availablePurchases.remove(purchaseCheck.get(i));
                        }
                    }
                }
            }

        } else {
            Log.e("BaseActivity", "Billing NOT available");
        }
        return availablePurchases;
    }

    void updateAdBanner() {
        // Reads disableAd from a fresh WidgetSettings rather than adPreferences. When ads are
        // allowed, adManager.init is called again with the advertisement_holder id.
        if (!new WidgetSettings(baseActivity).disableAd) {
            adManager.init(this, R.id.advertisement_holder, true, this);
        } else {
            adManager.pause();
            if (adHolder != null) {
                adHolder.setVisibility(View.GONE);
            }
        }
    }

    protected abstract void onExitConfirmed();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // billingClient.a sees the activity result first; the framework gets it only when that
        // call returns false.
        if (!billingClient.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            onExitConfirmed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, getString(R.string.please_click_BACK_again_to_exit), Toast.LENGTH_SHORT).show();
            // The Handler is bound to the UI thread's looper, so the flag is reset there 2000 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adManager.destroy();

        // The null check covers the case where billingClient was never built; adManager is
        // destroyed either way.
        if (billingClient != null) {
            billingClient.g();
        }
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause and resumed after super.onResume.
        adManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adManager.resume();
    }
}
