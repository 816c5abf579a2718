/*
 * Picks the remote-views factory for a collection widget from the binding intent: when the
 * IS_STACK_VIEW extra is true it returns a stack factory, otherwise a list factory, and both get
 * the application context and the same intent.
 */
package net.mivira.android.contacts.service;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import app.widget.ListWidgetFactory;
import app.widget.StackWidgetFactory;

public class MyService extends RemoteViewsService
{
    private static final String TAG = "MyService";

	  @Override
	  public RemoteViewsFactory onGetViewFactory(Intent intent)
	  {
		   Log.i(TAG, "RemoteViewsFactory");
		   boolean isStackView = false;
		   if(intent != null)
		   {
			   // A null intent or a missing extra leaves isStackView false, so the list factory is
			   // the default.
			   isStackView = intent.getBooleanExtra("IS_STACK_VIEW", false);
		   }
	       return	isStackView ? new StackWidgetFactory(this.getApplicationContext(), intent) : new ListWidgetFactory(this.getApplicationContext(), intent);
	   }
}
