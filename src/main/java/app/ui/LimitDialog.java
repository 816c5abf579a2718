/*
 * Title-less dialog with back and get-pro buttons; every tap dismisses it, and only the get-pro
 * button notifies the listener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.mivira.android.contacts.R;

public class LimitDialog extends Dialog implements View.OnClickListener {
	private LimitDialogListener listener;
	private Activity activity;

	public LimitDialog(Activity activity, LimitDialogListener listener){
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the listener check, so the dialog closes even when no listener is
		// set.
		dismiss();
		if(listener == null){
			return;
		}
		if(v.getId() == R.id.limit_get_pro_btn){
			listener.onGetProClicked();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_limit);
		findViewById(R.id.limit_back_btn).setOnClickListener(this);
		findViewById(R.id.limit_get_pro_btn).setOnClickListener(this);
	}

	/**
	 * Callback for the get-pro button; back taps produce no callback.
	 */
	public interface LimitDialogListener{
		void onGetProClicked();
	}
}
