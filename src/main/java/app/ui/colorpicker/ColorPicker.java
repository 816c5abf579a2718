/*
 * Builder-configured launcher for ColorPickerDialog: Builder collects the context and picker
 * options, build copies them into a ColorPicker, and each show call creates a fresh dialog
 * configured with those values and the given listener.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.ui.ColorPickerDialog;

public class ColorPicker {
	private Context context = null;
	private int initialColor;
	private boolean enabledBrightness;
	private boolean enabledAlpha;
	private boolean onlyUpdateOnTouchUp;
	private ColorPickerDialog dialog;

	/**
	 * Copies the builder's values, so later builder changes do not affect this picker.
	 */
	private ColorPicker(Builder b) {
		context = b.context;
		initialColor = b.initialColor;
		enabledBrightness = b.enabledBrightness;
		enabledAlpha = b.enabledAlpha;
		onlyUpdateOnTouchUp = b.onlyUpdateOnTouchUp;
	}
	/**
	 * Each call builds and shows a new dialog, overwriting the field that held any earlier one.
	 */
	public void show(View v, ColorPickerDialog.ColorSelectedListener listener) {
		dialog = new ColorPickerDialog(context);
		dialog.configure(initialColor, enabledBrightness, enabledAlpha, onlyUpdateOnTouchUp, listener);
		dialog.show();
	}

	public static class Builder {
		private Context context;
		/**
		 * Default is opaque magenta; brightness and alpha sliders start enabled and updates are not
		 * limited to touch-up.
		 */
		private int initialColor = Color.MAGENTA;
		private boolean enabledBrightness = true;
		private boolean enabledAlpha = true;
		private boolean onlyUpdateOnTouchUp = false;

		/**
		 * Only context is required; every other option keeps its default unless a setter changes
		 * it.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setInitialColor(int initialColor) {
			this.initialColor = initialColor;
			return this;
		}

		public Builder setEnabledBrightness(boolean enabledBrightness) {
			this.enabledBrightness = enabledBrightness;
			return this;
		}

		public Builder setEnabledAlpha(boolean enabledAlpha) {
			this.enabledAlpha = enabledAlpha;
			return this;
		}

		public ColorPicker build() {
			return new ColorPicker(this);
		}
	}
}
