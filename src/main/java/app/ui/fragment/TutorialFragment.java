/*
 * One page of a tutorial with steps 0 to 14: setStep picks the text, background, image, back-stack
 * tag and OK-button alignment, and onCreateView applies them and sets the StartActivity holder
 * background. setStep must be called before the view is created. Each OK tap on steps 0 to 13
 * replaces this page with a new fragment for the next step, animated by the width-based animators
 * and pushed on the back stack under this page's tag, so Back walks the pages in reverse. Past
 * step 13 the show-tutorial flag is cleared and the widget history screen replaces the tutorial.
 */
package app.ui.fragment;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mivira.android.contacts.R;
import net.mivira.android.contacts.activity.StartActivity;
import app.prefs.WidgetSettings;

public class TutorialFragment extends BaseAnimFragment implements View.OnClickListener {
	/**
	 * These defaults match step 0, so a fragment never given setStep shows the intro page.
	 */
	private int textRes = R.string.tutorial0;
	/**
	 * 0 means no drawable; onCreateView then clears the root background.
	 */
	private int backgroundRes = 0;
	private int imageRes = R.drawable.tut0;
	private String backStackTag = "tut0";
	private int step = 0;
	/**
	 * RelativeLayout rule added to the OK button's existing layout params on every page except 0
	 * and 5.
	 */
	private int alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;

	/**
	 * Any step outside 1 to 14, negatives included, falls to the default and shows step-0 content
	 * while keeping the given step number.
	 */
	public void setStep(int step) {
		this.step = step;
		switch (step) {
			case 1:
				textRes = R.string.tutorial1;
				backgroundRes = R.drawable.tut11;
				imageRes = R.drawable.tut1;
				backStackTag = "tut1";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case 2:
				textRes = R.string.tutorial2;
				backgroundRes = R.drawable.tut12;
				imageRes = R.drawable.tut1;
				backStackTag = "tut2";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case 3:
				textRes = R.string.tutorial3;
				backgroundRes = R.drawable.tut13;
				imageRes = R.drawable.tut1;
				alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
				backStackTag = "tut3";
				break;
			case 4:
				textRes = R.string.tutorial4;
				backgroundRes = R.drawable.tut14;
				imageRes = R.drawable.tut1;
				backStackTag = "tut4";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case 5:
				textRes = R.string.tutorial5;
				backgroundRes = R.drawable.tut15;
				imageRes = R.drawable.tut1;
				backStackTag = "tut5";
				alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
				break;
			case 6:
				textRes = R.string.tutorial6;
				backgroundRes = R.drawable.tut16;
				imageRes = R.drawable.tut1;
				backStackTag = "tut6";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case 7:
				textRes = R.string.tutorial7;
				backgroundRes = R.drawable.tut17;
				imageRes = R.drawable.tut1;
				backStackTag = "tut7";
				alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
				break;
			case 8:
				textRes = R.string.tutoria21;
				backgroundRes = R.drawable.tut21;
				imageRes = R.drawable.tut2;
				backStackTag = "tut8";
				alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
				break;
			case 9:
				textRes = R.string.tutoria22;
				backgroundRes = R.drawable.tut22;
				imageRes = R.drawable.tut2;
				backStackTag = "tut9";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case 10:
				textRes = R.string.tutoria23;
				backgroundRes = R.drawable.tut23;
				imageRes = R.drawable.tut2;
				backStackTag = "tut10";
				alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
				break;
			case 11:
				textRes = R.string.tutoria24;
				backgroundRes = R.drawable.tut24;
				imageRes = R.drawable.tut2;
				backStackTag = "tut11";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case 12:
				textRes = R.string.tutoria25;
				backgroundRes = R.drawable.tut25;
				imageRes = R.drawable.tut2;
				backStackTag = "tut12";
				alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
				break;
			case 13:
				textRes = R.string.tutoria26;
				backgroundRes = R.drawable.tut26;
				imageRes = R.drawable.tut2;
				backStackTag = "tut13";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			case 14:
				// Reuses step 13's background drawable, but onCreateView replaces it with a solid
				// dark color for step 14.
				textRes = R.string.tutoria3;
				backgroundRes = R.drawable.tut26;
				imageRes = R.drawable.tut2;
				backStackTag = "tut14";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
			default:
				textRes = R.string.tutorial0;
				backgroundRes = 0;
				imageRes = R.drawable.tut0;
				backStackTag = "tut0";
				alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tutorial_ok_btn:
				// E.g. step 13 creates step 14, while step 14 or any larger step ends the
				// tutorial.
				if (step <= 13) {
					TutorialFragment fragment = new TutorialFragment();
					fragment.setStep(step + 1);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					// Enter and exit animators for the forward move, then the pair used when Back
					// pops to this page; they are set before replace so they apply to it.
					transaction.setCustomAnimations(getEnterLeftAnim(),
							getExitRightAnim(),
							getEnterRightAnim(),
							getExitLeftAnim())
							.addToBackStack(backStackTag)
							.replace(R.id.start_activity_holder, fragment).commit();
				} else {
					// A settings object is built from the activity, and the flag is cleared and
					// saved before leaving.
					WidgetSettings settings = new WidgetSettings(getActivity());
					settings.showTutorial = false;
					settings.saveShowTutorial(getActivity());
					((StartActivity) getActivity()).setHolderBackground(0XFFFFFFFF);
					// Committed without addToBackStack, so this replacement itself is not recorded
					// for Back.
					WidgetHistoryFragment historyFragment = new WidgetHistoryFragment();
					getFragmentManager().beginTransaction().replace(R.id.start_activity_holder, historyFragment).commit();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
		Button okButton = v.findViewById(R.id.tutorial_ok_btn);
		okButton.setOnClickListener(this);
		TextView tv = v.findViewById(R.id.fragment_tutorial_text);
		tv.setText(getString(textRes));
		// Step 0 uses red 16sp text on white at alpha 0xAF; other steps use white 20sp text.
		if (step == 0) {
			tv.setTextColor(Color.RED);
			tv.setBackgroundColor(0XAFFFFFFF);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		} else {
			tv.setTextColor(Color.WHITE);
			// 0XFFFFFF has alpha 0, so the text background is fully transparent.
			tv.setBackgroundColor(0XFFFFFF);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		}
		// Step 0 pins the text to the bottom with the button above it on the right; step 5 puts
		// the text above a vertically centered right-aligned button; other steps keep the XML
		// layout and add alignRule.
		if (step == 0) {
			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			tv.setLayoutParams(tvParams);
			// Padding and margins here are raw pixels, not dp.
			tv.setPadding(30, 30, 30, 30);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ABOVE, R.id.fragment_tutorial_text);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(20, 20, 20, 20);
			okButton.setLayoutParams(params);
		} else if(step == 5) {
			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tvParams.addRule(RelativeLayout.ABOVE, R.id.tutorial_ok_btn);
			tv.setLayoutParams(tvParams);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(20, 120, 20, 20);
			okButton.setLayoutParams(params);
		} else {
			// The cast requires the button's parent in the inflated layout to be a RelativeLayout;
			// addRule edits that params object before it is set back.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)okButton.getLayoutParams();
			params.addRule(alignRule);
			okButton.setLayoutParams(params);
		}
		// Step 14 gets a solid dark gray root instead of a drawable.
		if(step == 14) {
			v.findViewById(R.id.fragment_tutorial_root).setBackgroundColor(0XFF2F2F2F);
		} else {
			// Also reached on step 0, where backgroundRes 0 removes the root background.
			v.findViewById(R.id.fragment_tutorial_root).setBackgroundResource(backgroundRes);
		}
		((StartActivity) getActivity()).setHolderBackground(imageRes);
		return v;
	}
}
