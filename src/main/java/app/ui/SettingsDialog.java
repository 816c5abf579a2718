/*
 * Settings dialog offering remove-ads, remove-limit and rate-us actions, each forwarded to a
 * SettingsListener after the dialog closes. In onCreate the two removal buttons are hidden when
 * the matching WidgetSettings flag is set. Then the activity's list of h records is scanned: a
 * record whose b equals a product id string makes the matching button visible again and appends
 * its p to the label.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import c.b.a.a.a.h;

import java.util.List;

import app.prefs.WidgetSettings;
import net.mivira.android.contacts.R;
import net.mivira.android.contacts.activity.BaseActivity;

public class SettingsDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private SettingsListener listener;
	private WidgetSettings settings;
	private Button disableAdButton;
	private Button disableLimitButton;

	public SettingsDialog(Activity activity, SettingsListener listener, WidgetSettings settings) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.settings = settings;
	}

	public interface SettingsListener {
		void onDisableAdClicked();
		void onDisableLimitClicked();
		void onRateUsClicked();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener == null) {
			return;
		}
		// The back button has no case here, so it only dismisses.
		switch (v.getId()) {
			case R.id.settings_disable_ad_btn:
				listener.onDisableAdClicked();
				break;
			case R.id.settings_disable_limit_btn:
				listener.onDisableLimitClicked();
				break;
			case R.id.settings_rate_us_btn:
				listener.onRateUsClicked();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_settings);
		disableAdButton = findViewById(R.id.settings_disable_ad_btn);
		// A button hidden here can reappear below when a matching record is found.
		if (settings.disableAd) {
			disableAdButton.setVisibility(View.GONE);
		}
		disableAdButton.setOnClickListener(this);
		disableLimitButton = findViewById(R.id.settings_disable_limit_btn);
		if (settings.removeLimit) {
			disableLimitButton.setVisibility(View.GONE);
		}
		disableLimitButton.setOnClickListener(this);
		findViewById(R.id.settings_rate_us_btn).setOnClickListener(this);
		findViewById(R.id.settings_back_btn).setOnClickListener(this);
		// The cast throws ClassCastException unless the dialog was built with a BaseActivity; a
		// null or empty list leaves the buttons as set above.
		List<h> list = ((BaseActivity) activity).getPurchasedItems();
		if (list != null && !list.isEmpty()) {
			for (h record : list) {
				Log.e("SettingsDialog", record.toString());
				// Comparison ignores case, and each record is checked against both ids
				// independently.
				if (record.b.equalsIgnoreCase(activity.getString(R.string.disable_ad_id))) {
					disableAdButton.setVisibility(View.VISIBLE);
					disableAdButton.setText(activity.getString(R.string.remove_ad) + " " + record.p);
				}
				if (record.b.equalsIgnoreCase(activity.getString(R.string.remove_limit_id))) {
					disableLimitButton.setVisibility(View.VISIBLE);
					disableLimitButton.setText(activity.getString(R.string.remove_limit) + " " + record.p);
				}
			}
		}
	}
}
