package com.torravan.courier.feedback;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.manager.net.NetConnectivityManager;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.ZenDeskService;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

/**
 * This fragment send the feedback to zendesk
 */
public class FeedbackFragment extends Fragment implements NetConnectivityManager.NetConnectivityListener {

  private ImageButton menuBtn, doneBtn;
  private TextView titleTxt;
  private EditText feedbackTxt, subjectTxt;
  private TextWatcher textListener;
  private RelativeLayout connLayout;


  public FeedbackFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    //Obtain reference to root view
    View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
    //Obtain reference to all the components
    menuBtn = (ImageButton) rootView.findViewById(R.id.settings);
    doneBtn = (ImageButton) rootView.findViewById(R.id.sync);
    titleTxt = (TextView) rootView.findViewById(R.id.title);
    feedbackTxt = (EditText) rootView.findViewById(R.id.feedback);
    subjectTxt = (EditText) rootView.findViewById(R.id.subject);
    connLayout = (RelativeLayout) rootView.findViewById(R.id.internet_info);
    setupUIComponent(rootView);
    setupListener();
    return rootView;
  }

  @Override
  public void onResume() {
    // Registration here is paired with removal in onPause, so connectivity updates reach this
    // fragment only while it is resumed.
    super.onResume();
    //Register to receive net connection change notifications
    NetConnectivityManager.getInstance(getActivity()).registerNetConnectionListener(this);

  }

  /**
   * Deregister from receiving notifications
   */
  @Override
  public void onPause() {
    super.onPause();
    NetConnectivityManager.getInstance(getActivity()).
        removeNetConnectionListener(this);
    hideKeyboard();

  }

  /**
   * Set attribute of all the UI Controls
   *
   * @param v
   */
  private void setupUIComponent(View v) {
    menuBtn.setVisibility(View.VISIBLE);
    doneBtn.setImageResource(R.drawable.ic_send);
    //Set as disabled initially until the items are entered
    doneBtn.setAlpha(180);
    titleTxt.setText(getString(R.string.feedback));
    // This runs before setupListener, so clearing the fields here does not yet trigger validate.
    resetView();

  }

  /**
   * Set various listeners to all the UI items
   */
  private void setupListener() {
    menuBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideKeyboard();
        // The host activity must be a HomeActivity, or this cast throws.
        HomeActivity activity = ((HomeActivity) getActivity());
        activity.openSlider();
      }
    });
    // Listener to send feedback to zendesk
    doneBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideKeyboard();
        sendFeedback();
      }
    });

    // Both fields share one watcher, so an edit in either field re-checks both.
    textListener = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        validate();

      }
    };
    //Listener to enable disable send depending on if the fields are empty
    subjectTxt.addTextChangedListener(textListener);
    feedbackTxt.addTextChangedListener(textListener);

  }

  /**
   * Set the focus to first editbox and display keyboard
   */
  private void showKeyboard() {
    Utils.SoftKeyboard(getActivity(), subjectTxt, true);
  }

  /**
   * Hide any keyboard from the screen that is displayed
   */
  private void hideKeyboard() {
    // Only one field can hold focus, so the keyboard is hidden through whichever field has it.
    // With neither focused, the activity-wide hide is used.
    if (subjectTxt.hasFocus()) {
      Utils.SoftKeyboard(getActivity(), subjectTxt, false);
    } else if (feedbackTxt.hasFocus()) {
      Utils.SoftKeyboard(getActivity(), feedbackTxt, false);
    } else {
      Utils.hideKeyboard(getActivity());
    }
  }

  /**
   * Reset all  UI items to default state
   */
  private void resetView() {
    subjectTxt.setText("");
    feedbackTxt.setText("");
    //Send button diabled
    doneBtn.setVisibility(View.INVISIBLE);
    showKeyboard();
  }

  /**Validate if both the fields are entered
   * if so then make send button visible else hide it
   */
  private void validate() {

    //If both the fields are entered then make feedback visible else hide
    if (subjectTxt.getText().toString().trim().length() > 0 &&
        feedbackTxt.getText().toString().trim().length() > 0) {
      // Trimming makes whitespace-only input count as empty. A subject of "   " trims to length 0
      // and keeps send hidden.
      doneBtn.setVisibility(View.VISIBLE);
    } else {
      doneBtn.setVisibility(View.INVISIBLE);
    }

  }

  /**
   * Send feedback to zendesk
   */
  private void sendFeedback() {
    //Show progress so that user is aware on whats happening
    final ProgressDialog dialog = Utils.getProgress(getActivity(), "Sending Feedback");
    //Retrieve the user to display name and email id of user in zendesk
    AUserDetail user = StaticContext.getLoggedInUserDetail();
    // A logged-in user detail must be present because its name and email are read without a check.
    // Subject and message are sent as typed, without trimming.
    ZenDeskService service = new ZenDeskService();
    service.createFeedbackTicketSDK(getActivity(), subjectTxt.getText().toString(),
        feedbackTxt.getText().toString(),  user.getCompleteName(), user.email,
        new ZenDeskService.ZenDeskServiceListeners() {

      @Override
      public void onSuccess(final String value) {

        //Feedback sent display to user and reset all items
        if (getActivity() != null) {
          // This callback can arrive after the fragment has detached, when getActivity() returns
          // null, and possibly off the main thread, so the UI work is guarded and posted to the UI
          // thread.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Utils.alert(getActivity(), R.string.success, value);
              // Clearing the fields fires the text watcher, which hides send again until both
              // fields are filled.
              resetView();
            }
          });
        }
        // The dialog is dismissed outside the activity check, so the progress dialog closes even
        // when the fragment is already gone.
        dialog.dismiss();

      }

      @Override
      public void onFailure(final Exception error) {
        //Some error occurred update the user
        Utils.showAlertOnMainThread(getActivity(), error.getMessage());
        dialog.dismiss();

      }
    });

  }

  /**
   * Update ui when internet is connected
   *
   * @param isRegistrationCall
   */
  @Override
  public void onNetConnected(boolean isRegistrationCall) {
    // Posting to the view runs the change on the UI thread, whichever thread delivered the
    // connectivity event.
    connLayout.post(new Runnable() {
      @Override
      public void run() {
        connLayout.setVisibility(View.GONE);
      }
    });

  }

  /**
   * Update ui when internet is disconnected
   *
   * @param isRegistrationCall
   */
  @Override
  public void onNetDisconnected(boolean isRegistrationCall) {
    // Posted for the same reason as in onNetConnected.
    connLayout.post(new Runnable() {
      @Override
      public void run() {
        connLayout.setVisibility(View.VISIBLE);
      }
    });

  }
}
