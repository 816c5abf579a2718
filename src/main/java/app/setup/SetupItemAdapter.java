/*
 * Binds a list of contacts to setup rows, one per contact. Each row shows the name, one number or
 * a spinner of numbers, the date and icon of the call stored first, a cached photo and a selection
 * checkbox. The preset id in the settings chooses between two row modes. The checkbox and spinner
 * listeners write the user's choices back into the Contact objects, using the row position stored
 * in each view's tag. setState must be called before the first getView, because getView reads the
 * state without a null check.
 */
package app.setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.loader2.IconCache;
import app.prefs.DateFormatter;
import app.prefs.WidgetSettings;
import app.widget.CallType;
import app.widget.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.mivira.android.contacts.R;

public class SetupItemAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<Contact> entries;
	Context context;
	Activity activity;
	WidgetSettings state;

	/**
	 * Shared by every row, so the row's own Contact is found from the position that getView puts
	 * in the checkbox tag.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			getEntry((Integer)buttonView.getTag()).setAutoSelect(isChecked);
		}
	};

	/**
	 * The selected spinner position is an index into the contact's phone number list, so it is
	 * stored as the preferred index.
	 */
	AdapterView.OnItemSelectedListener phoneSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Like the checkbox, the spinner's tag holds its row position.
			getEntry((Integer)parent.getTag()).setPreferredIndex(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Only the list reference is kept, so the caller's Contact objects receive the changes made
	 * through the listeners.
	 */
	public SetupItemAdapter(Context context, Activity activity, ArrayList<Contact> entries){
		this.context = context;
		this.entries = entries;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}

	Contact getEntry(int position){
		return (Contact)getItem(position);
	}

	public void setState(WidgetSettings state){
		this.state = state;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they stay stable only while the list is not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row keeps the visibility and text from an earlier contact, so every view
		// below is set or hidden on each call.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.setup_item, parent, false);
		}

		Contact item = getEntry(position);

		TextView name = convertView.findViewById(R.id.setup_item_name);
		Spinner phoneSpinner = convertView.findViewById(R.id.setup_item_tel_spinner);

		// preset 1: prefer the name, then the display name, then "unknown"
		if (state.presetId == 1) {
			String displayName = item.getDisplayName(); // get it as a fallback

			// For example, a null name with an empty display name shows the "unknown" string,
			// while the name "Ann" is shown whatever the display name is.
			if ((item.getName() == null) || (item.getName().isEmpty())) {
				if ((displayName == null) || (displayName.isEmpty())) {
					displayName = context.getResources().getString(R.string.unknown);
				}
			}	else {
				displayName = item.getName();
			}

			name.setText(displayName);
		} else {
			name.setText(item.getName());
		}

		// The spinner appears only in preset 0 when the contact has several numbers; every other
		// case uses the single number text.
		if (item.hasMultiplePhones() && state.presetId == 0) {
			convertView.findViewById(R.id.setup_item_tel).setVisibility(View.GONE);
			phoneSpinner.setVisibility(View.VISIBLE);
			ArrayAdapter<String> ad = new ArrayAdapter<String>(context,
																												 R.layout.spinner_item,
																												 item.getPhoneNumbers());
			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			phoneSpinner.setAdapter(ad);
			// Starts the spinner at the stored preferred index, so the earlier choice shows again.
			phoneSpinner.setSelection(item.getPreferredIndex(), false);
			phoneSpinner.setOnItemSelectedListener(phoneSelectedListener);
		} else {
			convertView.findViewById(R.id.setup_item_tel).setVisibility(View.VISIBLE);
			phoneSpinner.setVisibility(View.GONE);

			// preset 1 shows the number, or a placeholder when it is hidden
			if (state.presetId == 1) {
				String hiddenNumber = item.getNumber();

				// if hidden number, then show "Hidden Number"
				if (hiddenNumber == null) {
					hiddenNumber = context.getResources().getString(R.string.hidden_number);
				}

				((TextView)convertView.findViewById(R.id.setup_item_tel)).setText(hiddenNumber);
			} else {
				((TextView)convertView.findViewById(R.id.setup_item_tel)).setText(item.getPhoneNumber());
			}
		}

		// A LinkedHashMap keeps insertion order, so the first entry is taken as the last call: its
		// key is the time that gets formatted and its value picks the icon.
		LinkedHashMap<Long, CallType> map = item.getCallStatuses();
		if (map != null && !map.isEmpty()) {
			Map.Entry<Long, CallType> lastCall = map.entrySet().iterator().next();
			long time = lastCall.getKey();

			((TextView)convertView.findViewById(R.id.item_last_call_status_text)).setText(DateFormatter.formatDate(context, time));
			convertView.findViewById(R.id.item_last_call_status_layout).setVisibility(View.VISIBLE);
			ImageView statusImage = convertView.findViewById(R.id.item_last_call_status_image);

			switch (lastCall.getValue()) {
				case INCOMING: {
					statusImage.setImageResource(R.drawable.incomming_call_s);
					break;
				}
				case OUTGOING: {
					statusImage.setImageResource(R.drawable.outgoing_call_s);
					break;
				}
				case MISSED: {
					statusImage.setImageResource(R.drawable.missed_call_s);
					break;
				}
				case VOICEMAIL: {
					statusImage.setImageResource(R.drawable.voice_message_s);
					break;
				}
				case REJECTED:
				case BLOCKED: {
					statusImage.setImageResource(R.drawable.blocked_call_s);
					break;
				}
				case ANSWERED_EXTERNALLY:
				case UNKNOWN: {
					// Resource id 0 clears the icon, so a recycled row does not keep an earlier
					// contact's icon.
					statusImage.setImageResource(0);
					break;
				}
				default:
					break;
			}

		} else {
			convertView.findViewById(R.id.item_last_call_status_layout).setVisibility(View.GONE);
		}

		// With no cached bitmap for the photo URI, the image view is hidden instead of showing an
		// empty frame.
		Bitmap bitmap = IconCache.getInstance(context).getBitmap(item.getPhotoUri());
		if (bitmap != null){
			convertView.findViewById(R.id.setup_item_image).setVisibility(View.VISIBLE);
			((ImageView)convertView.findViewById(R.id.setup_item_image)).setImageBitmap(bitmap);
		}else{
			convertView.findViewById(R.id.setup_item_image).setVisibility(View.GONE);
		}

		// Set on every bind so that a recycled spinner reports the position of its current row.
		phoneSpinner.setTag(position);

		CheckBox checkBoxSelect = convertView.findViewById(R.id.setup_item_check);
		if (state.presetId == 0) {
			checkBoxSelect.setVisibility(View.VISIBLE);
			// The tag must be set before setChecked, because the listener attached from an earlier
			// bind fires on that call and would otherwise write this row's value into the previous
			// row's contact.
			checkBoxSelect.setTag(position);
			checkBoxSelect.setEnabled(true);
			checkBoxSelect.setOnCheckedChangeListener(checkedListener);
			checkBoxSelect.setChecked(item.isAutoSelect());
		} else {
			// In other presets the checkbox is only hidden. A listener attached earlier stays on
			// it but has no clicks to handle.
			checkBoxSelect.setVisibility(View.GONE);
		}

		return convertView;
	}
}
