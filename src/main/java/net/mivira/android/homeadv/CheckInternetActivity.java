/*
 * Opens the store listing for the app named by the "AdvPackage" intent extra when a network is
 * connected, and otherwise shows a dialog offering cancel, Wi-Fi settings or a retry. onCreate
 * checks connectivity once, the dialog's buttons are handled in onClick, and any dismissal of the
 * dialog ends the activity through onDismiss. Retry starts a fresh copy of this activity with the
 * same extra, so the check runs again from the start.
 */
package net.mivira.android.homeadv;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import net.mivira.android.contacts.R;

public class CheckInternetActivity extends Activity implements OnClickListener, OnDismissListener {
	
	private Dialog dialog;
	private Intent launchIntent;

	private boolean isNetworkConnected(){
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo gives null when no network is active, so the null test must come
	    // before isConnected.
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    
	    if (ni == null || !ni.isConnected()) 
		      // There is no connected network.
		      return false;
		  else
		      return true;
	}//isNetworkConnected() method ends

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_internet);
		launchIntent = getIntent();
		
		if (isNetworkConnected()) {
			try {
	            // The market: link is tried first; if no activity can handle it, the web link
	            // below is opened instead.
	            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+launchIntent.getStringExtra("AdvPackage"))));
	        } catch (ActivityNotFoundException anfe) {
	            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+launchIntent.getStringExtra("AdvPackage"))));
	        }
			// Ends this screen so it does not stay behind the store page.
			finish();
			
		} else {
			// Custom Android Dialog
			dialog = new Dialog(this);
			//build the dialog
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle("");
			dialog.show();
			// Dismissing the dialog in any way, including back or an outside tap, finishes the
			// activity.
			dialog.setOnDismissListener(this);
			//call the specific buttons to setOnClickListener
			Button cancel = dialog.findViewById(R.id.int_check_cancel);
			Button settings = dialog.findViewById(R.id.int_check_settings);
			Button yesTryAgain = dialog.findViewById(R.id.try_again);
			
			cancel.setOnClickListener(this);
			settings.setOnClickListener(this);
			yesTryAgain.setOnClickListener(this);
			
		}//else ends
	}//onCreate ends

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.int_check_cancel : dialog.dismiss();
									 finish();
									 break;
		
		// The dialog stays open, so the user can return from settings and press try again.
		case R.id.int_check_settings : startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
									 break;
		
		// Passes the same package on so the new copy builds the same link.
		case R.id.try_again : Intent i = new Intent(this,CheckInternetActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("AdvPackage", launchIntent.getStringExtra("AdvPackage"));
								startActivity(i);
								dialog.dismiss();
								finish();
								break;
		}//switch ends
	}//onClick ends

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
		
	}

}//class ends
