/*
 * Start screen fragment offering widget creation, a purchase entry and a privacy policy link. On
 * API 26 and later with launcher pin support, the add button opens a popup with two choices that
 * request pinning of either the MyProvider or the StackViewProvider widget and then finish the
 * activity. Otherwise the add button and arrow are hidden and a different prompt string is shown.
 * The purchase button hands off to the BaseActivity, and the policy link opens in any app that can
 * view it.
 */
package app.ui.fragment;

import android.app.Fragment;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.activity.BaseActivity;
import net.mivira.android.contacts.widget.MyProvider;
import net.mivira.android.contacts.widget.StackViewProvider;

public class WidgetHistoryFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and used as the anchor when the popup is shown.
	 */
	private Button addWidgetButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_dollar_button:
				// Skipped when detached, since getActivity is then null.
				if (getActivity() != null) {
					((BaseActivity) getActivity()).onPurchaseRequested();
				}
				break;
			case R.id.privacy_policy_btn:
				Uri webpage = Uri.parse("https://privacy.example/website/privacy-policy-contacts");
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				// resolveActivity guards startActivity, so with no viewer the tap does nothing
				// instead of throwing ActivityNotFoundException.
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
				}
				break;
			case R.id.add_button:
				// density converts dp to pixels for the popup offsets; e.g. at density 2.0 the
				// offsets become 140 by 100 px.
				float dip = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
				LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.popup_create_layout, null);
				final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				ImageButton addSimpleButton = popupView.findViewById(R.id.add_simple_button);
				addSimpleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Below API 26 the tap does nothing, but the add button is hidden there,
						// so this popup is only reached on 26 and above.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							AppWidgetManager appWidgetManager = getActivity().getSystemService(AppWidgetManager.class);
							ComponentName provider = new ComponentName(getActivity(), MyProvider.class);
							// If pinning is unsupported no request is made, yet the popup still
							// closes and the activity still finishes.
							if (appWidgetManager.isRequestPinAppWidgetSupported()) {
								Intent pinnedWidgetCallbackIntent = new Intent(getActivity(), MyProvider.class);
								Bundle extras = new Bundle();
								extras.putString("EXTRA_STRING", "extra");
								pinnedWidgetCallbackIntent.putExtras(extras);
								// The callback broadcast targets the provider with one string
								// extra; request code 0 with FLAG_UPDATE_CURRENT means repeated
								// taps reuse one PendingIntent and refresh its extras.
								PendingIntent successCallback = PendingIntent.getBroadcast(getActivity(), 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								appWidgetManager.requestPinAppWidget(provider, null, successCallback);
							}
							popupWindow.dismiss();
							getActivity().finish();
						}
					}
				});
				ImageButton addProButton = popupView.findViewById(R.id.add_pro_button);
				addProButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same flow as the simple button, but targeting StackViewProvider.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							AppWidgetManager appWidgetManager = getActivity().getSystemService(AppWidgetManager.class);
							ComponentName provider = new ComponentName(getActivity(), StackViewProvider.class);
							if (appWidgetManager.isRequestPinAppWidgetSupported()) {
								Intent pinnedWidgetCallbackIntent = new Intent(getActivity(), StackViewProvider.class);
								Bundle extras = new Bundle();
								extras.putString("EXTRA_STRING", "extra");
								pinnedWidgetCallbackIntent.putExtras(extras);
								PendingIntent successCallback = PendingIntent.getBroadcast(getActivity(), 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								appWidgetManager.requestPinAppWidget(provider, null, successCallback);
							}
							popupWindow.dismiss();
							getActivity().finish();
						}
					}
				});
				// A background drawable is set so the popup can be dismissed by touching outside
				// it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				// Positioned from the window's bottom-right corner, 70 dp left and 50 dp up;
				// addWidgetButton only supplies the window token.
				popupWindow.showAtLocation(addWidgetButton, Gravity.BOTTOM | Gravity.RIGHT, (int)(70*dip),(int)(50*dip));
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_history, container, false);
		v.findViewById(R.id.start_dollar_button).setOnClickListener(this);
		v.findViewById(R.id.privacy_policy_btn).setOnClickListener(this);
		addWidgetButton = v.findViewById(R.id.add_button);
		addWidgetButton.setOnClickListener(this);
		// The add button and arrow show only when the API is 26 or higher and the launcher
		// supports pinning; both other paths hide them and show the alternative prompt.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppWidgetManager appWidgetManager = getActivity().getSystemService(AppWidgetManager.class);
			if (appWidgetManager.isRequestPinAppWidgetSupported()) {
				addWidgetButton.setVisibility(View.VISIBLE);
				v.findViewById(R.id.create_arrow).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.select_or_create_tv)).setText(R.string.press_to_create_widget);
			} else {
				addWidgetButton.setVisibility(View.GONE);
				v.findViewById(R.id.create_arrow).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.select_or_create_tv)).setText(R.string.create_widget_from_home_screen_long_press_menu);
			}
		} else {
			addWidgetButton.setVisibility(View.GONE);
			v.findViewById(R.id.create_arrow).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.select_or_create_tv)).setText(R.string.create_widget_from_home_screen_long_press_menu);
		}
		return v;
	}
}
