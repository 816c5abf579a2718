/*
 * Modal color-picker dialog: configure stores the starting color, slider options and listener,
 * onCreate applies them to a ColorPickerView and a preview swatch, and picker events keep
 * selectedColor and the swatch in step. Tapping OK reports the last color to the listener, while
 * cancel only dismisses. configure must run before the dialog is first shown, because onCreate
 * reads these fields just once.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.mivira.android.contacts.R;

import top.defaults.colorpicker.ColorObserver;
import top.defaults.colorpicker.ColorPickerView;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * Starting color, replaced by configure and then by every color the picker reports.
	 */
	private int selectedColor = Color.MAGENTA;
	private boolean enabledBrightness;
	private boolean enabledAlpha;
	private boolean onlyUpdateOnTouchUp;
	private ColorSelectedListener listener;

	public interface ColorSelectedListener {
		void onColorSelected(int selectedColor);
	}

	public ColorPickerDialog(Context context) {
		super(context);
	}

	public void configure(int selectedColor, boolean enabledBrightness, boolean enabledAlpha, boolean onlyUpdateOnTouchUp, ColorSelectedListener listener){
		this.selectedColor = selectedColor;
		this.enabledBrightness = enabledBrightness;
		this.enabledAlpha = enabledAlpha;
		this.onlyUpdateOnTouchUp = onlyUpdateOnTouchUp;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismisses on either button; only the OK button, and only with a listener set, reports
		// selectedColor.
		dismiss();
		if(v.getId() == R.id.ok && listener != null){
			listener.onColorSelected(selectedColor);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_color_picker);
		Window window = getWindow();
		if(window != null) {
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setDimAmount(0.5f);
			window.setGravity(Gravity.CENTER);
		}
		final ColorPickerView pickerView = findViewById(R.id.colorPickerView);
		pickerView.setInitialColor(selectedColor);
		pickerView.setEnabledBrightness(enabledBrightness);
		pickerView.setEnabledAlpha(enabledAlpha);
		pickerView.setOnlyUpdateOnTouchEventUp(onlyUpdateOnTouchUp);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		final View colorIndicator = findViewById(R.id.colorIndicator);
		colorIndicator.setBackgroundColor(selectedColor);
		// fromUser and showing are ignored, so programmatic color changes also overwrite
		// selectedColor and the swatch.
		pickerView.subscribe(new ColorObserver() {
			@Override
			public void onColor(int currentColor, boolean fromUser, boolean showing) {
				selectedColor = currentColor;
				colorIndicator.setBackgroundColor(currentColor);
			}
		});
	}
}
