/*
 * Shows a notification-settings screen that edits a copy of control.preference: a frequency
 * spinner, and a do-not-disturb switch with date and time pickers for a future notification time.
 * onCreateView builds the frequency list, fills the widgets from that copy, then attaches
 * listeners that write each change back into the copy. On save, validatedReqNotifUpdates checks
 * the chosen time and requestNotifUpdates sends the copy as JSON on a background thread. The copy
 * is merged into control.preference only when the service reports success. The shared state is the
 * copy plus the views, and the listeners keep the two in step.
 */
package com.torravan.courier.update.profile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.profile.edit.ANotificationPreference;
import com.torravan.common.model.user.profile.edit.EditNotificationUIControl;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.UserServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTimeComparator;

public class ProfileNotificationFragment extends ProfileBaseFragment {

  /**
   * Must be assigned before the view is created, since setupUIComponent reads its title and
   * preference; a null control would throw there.
   */
  public com.torravan.common.model.user.profile.edit.EditNotificationUIControl control;
  private TextView titleTxt;
  private ImageButton settingBtn;
  private SwitchCompat dndSwitch;
  private Spinner freqSpinner;
  private RelativeLayout dndInfo;
  private Button datePicker, timePicker, saveBtn;
  /**
   * Working copy changed by the spinner, switch and both pickers, and the object that is
   * serialized and sent on save.
   */
  private ANotificationPreference localNotifPref;
  private ArrayAdapter<Long> adapter;
  /**
   * Frequencies in milliseconds, in spinner order, so a spinner position indexes straight into
   * this list.
   */
  private ArrayList<Long> freqList;

  @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);

    settingBtn = rootView.findViewById(R.id.settings);
    titleTxt = rootView.findViewById(R.id.title);
    freqSpinner = rootView.findViewById(R.id.freq_spinner);
    datePicker = rootView.findViewById(R.id.date_picker);
    timePicker = rootView.findViewById(R.id.time_picker);
    saveBtn = rootView.findViewById(R.id.done);
    dndSwitch = rootView.findViewById(R.id.dnd_switch);
    dndInfo = rootView.findViewById(R.id.dnd_info);

    // Order matters: the list must exist before the adapter and selection index use it, and
    // listeners are attached last so setChecked during setup does not run the switch listener.
    initializeFrequencyList();
    setupUIComponent(rootView);
    setupListener();
    return rootView;
  }

  private void initializeFrequencyList () {
    freqList = new ArrayList<Long>();
    freqList.add(0L); //off
    // 60 * 15 * 1000 = 900000 ms.
    freqList.add(60 * 15 * 1000L); //15 minutes
    freqList.add(60 * 30 * 1000L); //30 minutes
    freqList.add(60 * 60 * 1000L); //1 hour
  }


  private void setupUIComponent (View rootView) {
    ImageButton syncBtn = rootView.findViewById(R.id.sync);

    settingBtn.setImageResource(R.drawable.back);
    settingBtn.setVisibility(View.VISIBLE);
    syncBtn.setVisibility(View.INVISIBLE);
    titleTxt.setText(control.title);

    // Both overrides replace the default text, the Long's toString such as "900000", with the
    // getFreqString label for the same entry, in the closed spinner and in the drop-down rows.
    adapter = new ArrayAdapter<Long>(getActivity(), android.R.layout.simple_dropdown_item_1line, freqList) {
      @Override public View getView (int position, View convertView, ViewGroup parent) {
        View vu = super.getView(position, convertView, parent);
        updateText(vu, position);

        return vu;
      }

      @Override public View getDropDownView (int position, View convertView, ViewGroup parent) {
        View vu = super.getDropDownView(position, convertView, parent);
        updateText(vu, position);

        return vu;
      }

      private void updateText (View vu, int position) {
        TextView tv = vu.findViewById(android.R.id.text1);
        tv.setText(ANotificationPreference.getFreqString(freqList.get(position)));
      }
    };
    freqSpinner.setAdapter(adapter);

    /*
     * edits are made on a local copy of the preference; it is copied back to
     * control.preference once the update request succeeds
     * */
    localNotifPref = new ANotificationPreference(control.preference.toJson());
    // A stored frequency that is not in freqList falls back to index 0, the off entry.
    freqSpinner.setSelection(getFreqSelectionIndex(localNotifPref.frequency));

    // Alerts are suppressed here; the switch starts on only when the stored time still lies ahead.
    boolean dndStatus = isFutureTimeValid(localNotifPref.futureNotifTime, false);
    dndSwitch.setChecked(dndStatus);
    enableDisableDNDInfo(dndStatus);
  }

  /**
   * Alerts, when asked for, come from the first failing check only, because && skips the time
   * check once the date fails.
   */
  private boolean isFutureTimeValid (Calendar cal, boolean alert) {
    /*date & time shouldn't be older than current date & time*/
    return isDateValid(cal, alert) && isTimeValid(cal, alert);
  }

  private boolean isDateValid (Calendar cal, boolean alert) {
    // Compares date fields only, so >= 0 accepts any time on today's date.
    boolean isValid = (DateTimeComparator.getDateOnlyInstance().compare(cal, Calendar.getInstance()) >= 0);
    if (alert && !isValid) {
      Utils.alert(getActivity(), "Invalid Date");
    }
    return isValid;
  }

  private boolean isTimeValid (Calendar cal, boolean alert) {
    // Compares the full date and time strictly, so a value equal to now is rejected.
    boolean isValid = (DateTimeComparator.getInstance().compare(cal, Calendar.getInstance()) > 0);
    if (alert && !isValid) {
      Utils.alert(getActivity(), "Invalid Time");
    }
    return isValid;
  }

  private int getFreqSelectionIndex (long freq) {
    int index = 0;
    for (int i = 0; i < freqList.size(); i++) {
      // The Long is unboxed, so values are compared numerically and not by reference.
      if (freqList.get(i) == freq) {
        index = i;
        break;
      }
    }

    return index;
  }

  private void setupListener () {
    settingBtn.setOnClickListener(backListener);
    freqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
        // Only the local copy changes; nothing is sent until save.
        localNotifPref.frequency = freqList.get(position);
      }

      @Override public void onNothingSelected (AdapterView<?> parent) {

      }
    });

    datePicker.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        showDatePicker(getActivity(), localNotifPref.futureNotifTime);
      }
    });

    timePicker.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        showTimePicker(getActivity(), localNotifPref.futureNotifTime);
      }
    });

    saveBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        validatedReqNotifUpdates(getActivity());
      }
    });

    dndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          /*only when future-date-time is not valid otherwise it will overwrites values recently set by last user*/
          if (!isFutureTimeValid(localNotifPref.futureNotifTime, false)) {
            localNotifPref.setCurrentTime();
          }
        }

        enableDisableDNDInfo(isChecked);
      }
    });
  }

  private void enableDisableDNDInfo (boolean isChecked) {
    if (isChecked) {
      datePicker.setText(localNotifPref.getDateString());
      timePicker.setText(localNotifPref.getTimeString());
      dndInfo.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the panel's layout space, so the screen does not shift when toggled.
      dndInfo.setVisibility(View.INVISIBLE);
    }
  }

  private void showDatePicker (Context context, Calendar initialCal) {
    DatePickerDialog picker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The chosen date is applied to a clone and validated first; a rejected date leaves
        // futureNotifTime and the button text unchanged. set(year, month, day) keeps the stored
        // hour and minute.
        Calendar cal = (Calendar) localNotifPref.futureNotifTime.clone();
        cal.set(year, monthOfYear, dayOfMonth);
        if (isDateValid(cal, true)) {
          localNotifPref.futureNotifTime.set(year, monthOfYear, dayOfMonth);
          datePicker.setText(localNotifPref.getDateString());
        }
      }
    }, initialCal.get(Calendar.YEAR), initialCal.get(Calendar.MONTH), initialCal.get(Calendar.DAY_OF_MONTH));

    picker.show();
  }

  private void showTimePicker (Context context, Calendar initialCal) {
    // The false passed last shows a 12-hour clock.
    TimePickerDialog picker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
      @Override public void onTimeSet (TimePicker view, int hourOfDay, int minute) {
        // Same clone-then-commit as the date picker, changing only hour and minute, so 08:00 is
        // accepted at 20:00 today if the stored date is tomorrow.
        Calendar cal = (Calendar) localNotifPref.futureNotifTime.clone();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        if (isTimeValid(cal, true)) {
          localNotifPref.futureNotifTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
          localNotifPref.futureNotifTime.set(Calendar.MINUTE, minute);
          timePicker.setText(localNotifPref.getTimeString());
        }
      }
    }, initialCal.get(Calendar.HOUR_OF_DAY), initialCal.get(Calendar.MINUTE), false);

    picker.show();
  }

  private void validatedReqNotifUpdates (Context context) {
    // With the switch on, an invalid time only raises an alert and nothing is sent.
    if (dndSwitch.isChecked()) {
      if (isFutureTimeValid(localNotifPref.futureNotifTime, true)) {
        requestNotifUpdates(context);
      }
    } else { //set to current date & time so as to ignore dnd
      localNotifPref.setCurrentTime();
      requestNotifUpdates(context);
    }
  }

  private void requestNotifUpdates (final Context context) {
    // The dialog is dismissed on every outcome: success, forced logout, failure, and a false
    // return from setNotifPreferences.
    final ProgressDialog progress = Utils.getProgress(context, context.getString(R.string.updating_profile));
    // The service call runs off the UI thread, which is why the failure alert goes through
    // showAlertOnMainThread.
    Thread thrd = new Thread(new Runnable() {
      @Override public void run () {
        UserServices userService = new UserServices();
        boolean callStatus = userService.setNotifPreferences(context, localNotifPref.toJson(), new UserServices.UserServiceListeners() {
          @Override public void onSuccess (JsonObj model) {
            Log.e("before Update : " + control.preference.frequency);
            // Only here are the local values merged into control.preference; on failure it stays
            // as it was, while the local copy keeps the user's edits.
            control.preference.update(localNotifPref.toJson());
            Log.e("After Update : " + control.preference.frequency);
            progress.dismiss();
          }

          @Override public void onForceLogout (Exception error) {
            Log.e(error.getMessage() + " At requestNotifUpdates(...) of ProfileNotificationFragment Class");
            progress.dismiss();
            MainActivity.sendLogoutRequest(HomeActivity.getInstance(), error);
          }

          @Override public void onFailure (Exception error) {
            Log.e(error.getMessage() + " At requestNotifUpdates(...) of ProfileNotificationFragment Class");
            Utils.showAlertOnMainThread(context, error.getMessage());
            progress.dismiss();
          }
        });

        // A false return is handled by closing the dialog alone, with no alert.
        if (!callStatus) {
          progress.dismiss();
        }
      }
    });
    thrd.start();
  }
}
