/*
 * Runs the launch screen: it starts the splash animation, puts one of three fragments into the
 * holder view on a fresh start, and handles back navigation, exit and purchase requests with the
 * ad and billing helpers of BaseActivity. The views found in onCreate are used by setAdsLoading
 * and onPurchaseRequested, so those must not run before it.
 */
package net.mivira.android.contacts.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.prefs.WidgetSettings;
import app.ui.fragment.TutorialFragment;
import app.ui.fragment.WarningFragment;
import app.ui.fragment.WidgetHistoryFragment;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.view.SplashScreenView;

public class StartActivity extends BaseActivity implements SplashScreenView.AnimationEndListener {
    private LinearLayout progressView;
    private LinearLayout holderView;
    /**
     * Last background applied to the holder, or -1 for transparent; it starts at 0, so a first
     * call with 0 changes nothing.
     */
    private int currentBackground;

    public StartActivity() {
        this.currentBackground = 0;
    }

    @Override
    protected void setAdsLoading(final boolean visible) {
        this.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);

    }


    public void setHolderBackground(int background) {
        if (this.holderView != null && this.currentBackground != background) {
            // -1 clears to transparent and is recorded too, so a later resource is applied again.
            if (background == -1) {
                this.holderView.setBackgroundColor(Color.TRANSPARENT);
                this.currentBackground = background;
            }
            else {
                this.holderView.setBackgroundResource(background);
                this.currentBackground = background;
            }
        }
    }


    @Override
    protected void onExitConfirmed() {
        Log.e("StartActivity", "btnBackPressed");
        // Reads the purchase flag fresh from storage; every branch below ends by finishing the
        // activity.
        final WidgetSettings s = new WidgetSettings(this.baseActivity);
        if (!s.disableAd) {
            if (!this.adManager.isInterstitialReady()) {
                this.finish();
                return;
            }
            this.finish();
        }
        else {
            this.finish();
        }
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onSplashHidden() {
        this.updateAdBanner();
    }

    @Override
    public void onPurchaseRequested() {
        // Shows the progress view while billing setup runs; setAdsLoading hides it when called
        // with false.
        new BaseActivity.BillingSetupTask().execute();
        this.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, or with the history fragment in the holder, the default
        // handling runs; otherwise the top back stack entry is popped and the activity stays open.
        if (this.getFragmentManager().getBackStackEntryCount() < 1) {
            super.onBackPressed();
        }
        else if (this.getFragmentManager().findFragmentById(R.id.start_activity_holder) instanceof WidgetHistoryFragment) {
            super.onBackPressed();
        }
        else {
            this.getFragmentManager().popBackStack();
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start);
        this.progressView = this.findViewById(R.id.progress);
        this.adHolder = this.findViewById(R.id.advertisement_holder);
        this.holderView = this.findViewById(R.id.start_activity_holder);
        final SplashScreenView view = this.findViewById(R.id.start_splash);
        view.setListener(this);
        // Only a fresh start picks the first screen from the shared flags: the warning if
        // showWarning is set, else the tutorial if showTutorial is set, else the history list,
        // each given the launch intent's extras. On recreation the fragment manager restores the
        // earlier fragment, so only the ad banner is refreshed.
        if (savedInstanceState == null) {
            view.startSplash();
            final WidgetSettings s = new WidgetSettings(this.baseActivity);
            Fragment fr;
            if (s.showWarning) {
                fr = new WarningFragment();
                fr.setArguments(this.getIntent().getExtras());
                this.getFragmentManager().beginTransaction().replace(R.id.start_activity_holder, fr).commit();
            }
            else if (s.showTutorial) {
                fr = new TutorialFragment();
                fr.setArguments(this.getIntent().getExtras());
                this.getFragmentManager().beginTransaction().replace(R.id.start_activity_holder, fr).commit();
            }
            else {
                fr = new WidgetHistoryFragment();
                fr.setArguments(this.getIntent().getExtras());
                this.getFragmentManager().beginTransaction().replace(R.id.start_activity_holder, fr).commit();
            }
        }
        else {
            this.updateAdBanner();
        }
    }
}
