/*
 * Fragment base that picks slide animator resources by screen width, measured in pixels in
 * onCreate; the four getters share the same width buckets, so enter and exit animations stay
 * matched.
 */
package app.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;

import net.mivira.android.contacts.R;

public abstract class BaseAnimFragment extends Fragment {
	/**
	 * 720 applies until onCreate replaces it with the real width.
	 */
	int screenWidth = 720;

	int getEnterLeftAnim() {
		// Buckets are up to 720, 721 to 1080, 1081 to 1440, and wider; e.g. 1080 px picks the 1080
		// set, 1200 px the 1440 set.
		if (screenWidth <= 720) {
			return R.animator.afl700;
		} else if (screenWidth <= 1080) {
			return R.animator.afl1080;
		} else if (screenWidth <= 1440) {
			return R.animator.afl1440;
		}
		return R.animator.afl2000;
	}

	int getEnterRightAnim() {
		if (screenWidth <= 720) {
			return R.animator.afr700;
		} else if (screenWidth <= 1080) {
			return R.animator.afr1080;
		} else if (screenWidth <= 1440) {
			return R.animator.afr1440;
		}
		return R.animator.afr2000;
	}

	int getExitLeftAnim() {
		if (screenWidth <= 720) {
			return R.animator.rl700;
		} else if (screenWidth <= 1080) {
			return R.animator.rl1080;
		} else if (screenWidth <= 1440) {
			return R.animator.rl1440;
		}
		return R.animator.rl2000;
	}

	int getExitRightAnim() {
		if (screenWidth <= 720) {
			return R.animator.rr700;
		} else if (screenWidth <= 1080) {
			return R.animator.rr1080;
		} else if (screenWidth <= 1440) {
			return R.animator.rr1440;
		}
		return R.animator.rr2000;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		// Needs the fragment attached, since getActivity must be non-null here.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}
}
