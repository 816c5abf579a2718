/*
 * Dialog that sends the user to this app's store listing: one button opens the Amazon store, the
 * other the Samsung store, and cancel only closes it. openStoreUrl first tries the store's app URI
 * and falls back to a web page when no activity can handle that URI.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.mivira.android.contacts.R;

public class StoreDialog extends Dialog implements View.OnClickListener {

	private Activity activity;

	public StoreDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	private static void openAmazonStore(Context context, String packageName) {
		openStoreUrl("amzn://apps/android?p=", "http://www.amazon.com/gp/mas/dl/android?p=", context, packageName);
	}

	public static void openStoreUrl(String appUrl, String webUrl, Context context, String packageName) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl + packageName));
			// NEW_TASK lets this start from a non-activity Context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			// If the web URL also finds no handler, this second startActivity throws
			// ActivityNotFoundException to the caller.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl + packageName));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	public static void openSamsungStore(Context context, String packageName) {
		openStoreUrl("samsungapps://ProductDetail/", "http://www.samsungapps.com/appquery/appDetail.as?appId=",
				context, packageName);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
		if(activity == null){
			return;
		}
		switch (v.getId()) {
			case R.id.store1_btn:
				openAmazonStore(activity, activity.getPackageName());
				break;
			case R.id.store2_btn:
				openSamsungStore(activity, activity.getPackageName());
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_store);

		findViewById(R.id.store1_btn).setOnClickListener(this);
		findViewById(R.id.store2_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}
}
