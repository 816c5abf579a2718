/*
 * Loads a widget's contact list off the main thread for SetupActivity and hands the result to
 * subclass callbacks. doInBackground picks a loader from the settings' presetId and fills the
 * task's own list. onPreExecute calls showProgress and onPostExecute calls showResults, each only
 * while the activity still exists and is not finishing.
 */
package app.loader;

import android.content.Context;
import android.os.AsyncTask;

import app.prefs.WidgetSettings;
import app.widget.Contact;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.mivira.android.contacts.activity.SetupActivity;

public abstract class ContactsLoadTask extends AsyncTask<Void, Void, ArrayList<Contact>> {
    ArrayList<Contact> contacts = new ArrayList<Contact>();
    /**
     * Read through get() before each UI callback; get() returns null once the activity has been
     * collected.
     */
    WeakReference<SetupActivity> activityRef;
    private final int tableIndex;
    private Context context;
    public WidgetSettings settings;

    public ContactsLoadTask(SetupActivity activity, int tableIndex, WidgetSettings settings) {
        this.tableIndex = tableIndex;
        this.context = activity;
        this.settings = settings;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected ArrayList<Contact> doInBackground(Void... params) {
        // Preset 0 loads all contacts with filtering off. Preset 1 builds the list from the call
        // log, and buildList clears the list itself. Preset 2 loads starred contacts, and any
        // other value loads the members of settings.groupId. tableIndex is passed on as the widget
        // id.
        switch (this.settings.presetId) {
            case 0: {
                contacts.clear();
                ContactsLoader.prepareContacts(context, tableIndex, contacts, this.settings, true);
                break;
            }
            case 1:
                ContactListBuilder.buildList(context, contacts, tableIndex, this.settings);
            break;
            case 2: {
                contacts.clear();
                ContactsLoader.loadStarred(this.context, contacts, this.settings);
            }
            break;
            default: {
                contacts.clear();
                ContactsLoader.loadGroupMembers(context, this.settings.groupId, contacts, this.settings);
            }
        }
        return contacts;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SetupActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            showProgress(activity);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> result) {
        super.onPostExecute(result);
        // Skipping a finishing or collected activity avoids touching views that are being torn
        // down.
        SetupActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            showResults(activity, result);
        }
    }

    protected abstract void showProgress(SetupActivity activity);

    protected abstract void showResults(SetupActivity activity, ArrayList<Contact> result);
}
