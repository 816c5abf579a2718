/*
 * Fills in the stack-view variant of the SetupActivity hooks: its own layout, a true isStackView
 * flag, a bordered background for both preview items, and preview images plus check markers for
 * the chosen image shape.
 */
package net.mivira.android.contacts.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import net.mivira.android.contacts.R;

public class SetupSVActivity extends SetupActivity {

	@Override
	void applyItemBackground( int color ) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape( GradientDrawable.RECTANGLE );
		shape.setColor( color );
		// The corner radius is 3dp and the stroke 1dp in pixels; the stroke width is truncated, so
		// density 1.5 gives a 1 px border and 2.0 gives 2 px.
		shape.setCornerRadius( ( 3 * getResources().getDisplayMetrics().density ) );
		shape.setStroke( ( int ) getResources().getDisplayMetrics().density, Color.BLACK );
		findViewById( R.id.whole_item1 ).setBackgroundDrawable( shape );
		findViewById( R.id.whole_item2 ).setBackgroundDrawable( shape );
	}
	
	@Override
	boolean isStackView() {
		return true;
	}
	
	@Override
	void applyImageShape() {
		// Shape 0 marks the boxed option and shows framed portraits; any other value marks the
		// rounded option and shows round portraits.
		if ( adPreferences.imageShape == 0 ) { 
			boxedButton.setImageResource( R.drawable.checker );
			roundedButton.setImageResource( R.drawable.unchecker );
			( ( ImageView ) findViewById( R.id.tvItemImage1 ) ).setImageResource( R.drawable.framed_portrait );
			( ( ImageView ) findViewById( R.id.tvItemImage2 ) ).setImageResource( R.drawable.framed_portrait );
		} else {
			boxedButton.setImageResource( R.drawable.unchecker );
			roundedButton.setImageResource( R.drawable.checker );
			( ( ImageView ) findViewById( R.id.tvItemImage1 ) ).setImageResource( R.drawable.round_portrait );
			( ( ImageView ) findViewById( R.id.tvItemImage2 ) ).setImageResource( R.drawable.round_portrait );

		}
	}
	
	@Override
	int getLayoutResId() {
		return R.layout.colors_sv_layout;
	}
}
