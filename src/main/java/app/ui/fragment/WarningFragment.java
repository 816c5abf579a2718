/*
 * Shows the warning screen of the setup flow. When its OK button is pressed, it saves that the
 * warning is turned off and moves on to the tutorial.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.prefs.WidgetSettings;

import net.mivira.android.contacts.R;

/**
 * Shows a warning; once confirmed, the warning is switched off and the next setup step is shown.
 */

public class WarningFragment extends BaseAnimFragment implements Button.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment itself is the click listener, and onClick tells buttons apart by view id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warning, container, false);
        Button okBtn = view.findViewById(R.id.warning_ok_btn);
        okBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warning_ok_btn: {
                // Settings are loaded fresh from the activity. Only showWarning is changed, and
                // saveShowWarning stores it.
                WidgetSettings settings = new WidgetSettings(getActivity());
                settings.showWarning = false;
                settings.saveShowWarning(getActivity());
                // replace swaps out whatever start_activity_holder holds. The pop animations are
                // 0, and the transaction is not added to the back stack.
                TutorialFragment fragment = new TutorialFragment();
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(getEnterLeftAnim(), getExitRightAnim(), 0, 0)
                        .replace(R.id.start_activity_holder, fragment).commit();
            }
            break;
        }
    }
}
