/*
 * A dialog that cannot be cancelled lets the user enter an amount to boost a job and sends it to
 * the job web service. Each edit runs validateAmount, which enables the done button only for a
 * number that parses and is not zero. Pressing done shows the progress state and starts a
 * background thread that sends the raw amount text with the job id and screen name. The service
 * listener then reports the new job to the JobBoostDialogListener and dismisses, shows the error
 * text on failure, or starts a logout on forced logout. All progress and error changes go through
 * showHideProgress, which casts the context to Activity, so the dialog must be built with an
 * Activity.
 */
package com.torravan.courier.boost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.AJobBoostAction;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;

public class JobBoostDialog extends Dialog
{

    // Fields
    // ===========================================================
    private Context context;
    /**
     * Job being boosted; its quickReference becomes the title and its id is sent with the boost
     * request.
     */
    private AJobResponse jobResponse;
    /**
     * Supplies the done button's label and, when it is an AJobBoostAction, the currency shown next
     * to the amount.
     */
    private AJobAction jobAction;
    /**
     * Passed unchanged to doActionBoostJob together with the amount.
     */
    private String screenName;

    /**
     * Optional receiver of the outcome; every call on it is guarded by a null check.
     */
    private JobBoostDialogListener delegate;

    private EditText amountTxt;
    private TextView amountCurrency;
    private ImageButton cancelBtn;
    private TextView title;
    private Button doneBtn;
    private TextView errorLabel;
    private ProgressBar progress;
    /**
     * Made clickable while a request runs and non-clickable otherwise, so it consumes the touches
     * that reach it during a boost.
     */
    private View clickBlocker;
    // Constructors
    // ===========================================================

    public JobBoostDialog(Context context, AJobResponse job, AJobAction userLevelAction, String screenName, JobBoostDialogListener listener)
    {
        super(context);

        this.jobResponse = job;
        this.context = context;
        this.delegate = listener;
        this.jobAction = userLevelAction;
        this.screenName = screenName;

        // Back presses cannot close the dialog, so within this class it closes only through the
        // cancel button, which notifies the delegate, or through a successful boost.
        setCancelable(false);
    }

    // Declaration of enum, interface etc
    // ===========================================================
    /**
     * A delegate interface to communicate result
     */
    public interface JobBoostDialogListener
    {
        public void onBoostDone(AJobResponse job);

        public void onBoostCancel();
    }



    // Methods implementing interface, extending abstract class or overriding super class methods
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this line comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.job_boost_view);

        this.amountTxt = (EditText)this.findViewById(R.id.amount_text);
        this.amountCurrency = (TextView)this.findViewById(R.id.amount_currency);
        this.cancelBtn = (ImageButton)this.findViewById(R.id.cancel);
        this.doneBtn = (Button)this.findViewById(R.id.done);
        this.title = (TextView)this.findViewById(R.id.title);
        this.errorLabel = (TextView)this.findViewById(R.id.error_label);
        this.progress = (ProgressBar)this.findViewById(R.id.boost_progress);
        this.clickBlocker = this.findViewById(R.id.click_block_layer);

        // Both calls use the views found above, so they must run after the lookups.
        this.setupUIComponenets();
        this.initializeListeners();
    }

    // Other Methods
    // ===========================================================
    private void setupUIComponenets()
    {
        this.title.setText(jobResponse.quickReference);
        this.doneBtn.setText(jobAction.displayName);

        // Only a boost action carries a currency; for any other action the currency view keeps the
        // text from the layout.
        if(jobAction != null && jobAction instanceof AJobBoostAction)
        {
            this.amountCurrency.setText(((AJobBoostAction)jobAction).currency.denotation());
        }

        this.title.setVisibility(View.VISIBLE);
        this.cancelBtn.setVisibility(View.VISIBLE);
        this.doneBtn.setVisibility(View.VISIBLE);

        // Starts in the idle state, with progress hidden and the blocker not clickable; with no
        // error given, the error label is left as it is.
        this.showHideProgress(false);

        // Done stays disabled until the text watcher sees a valid amount, so an empty field cannot
        // be submitted.
        this.doneBtn.setEnabled(false);
    }

    private void initializeListeners()
    {
        this.doneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("Button Clicked!!!");
                boostAction();
            }
        });

        this.cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(JobBoostDialog.this.delegate != null)
                    JobBoostDialog.this.delegate.onBoostCancel();

                dismiss();
            }
        });

        this.amountTxt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, so clearing the field or typing 0 disables done again.
                JobBoostDialog.this.doneBtn.setEnabled(validateAmount(s.toString()));
            }
        });
    }

    /**
     * Accepts only a parseable, non-zero amount.
     */
    private boolean validateAmount(String text)
    {
        boolean result = false;

        if(!text.isEmpty())
        {
            try
            {
                // For example "12.5" gives true, "0" and "0.00" parse to zero and give false, and
                // "abc" throws and gives false; an empty string skips parsing and stays false.
                float value = Float.parseFloat(text);

                if(value != 0)
                    result = true;
                else
                    result = false;
            }
            catch (NumberFormatException e)
            {
                result = false;
                e.printStackTrace();

                Log.e(e.getMessage() + " At validateAmount(...) of JobBoostDialog");
            }
        }

        return result;
    }

    private void boostAction()
    {
        // Shows the progress state before the thread starts, which also hides and clears any
        // earlier error.
        this.showHideProgress(true);

        (new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The service call runs on this new thread, not on the UI thread.
                JobServices jobService = new JobServices(false);
                // The raw text is sent rather than the parsed float, so the server receives
                // exactly the string that passed validateAmount.
                String amount = JobBoostDialog.this.amountTxt.getText().toString();

                jobService.doActionBoostJob(context, jobResponse.id, amount, screenName, new JobServices.JobServiceListeners()
                {
                    // Only the success variant that returns a job is acted on; the other two
                    // success callbacks do nothing.
                    @Override
                    public void onSuccess()
                    {
                    }

                    @Override
                    public void onSuccess(AJobResponse newJob)
                    {
                        // The delegate receives the job returned by the server, not the one passed
                        // to the constructor.
                        if(delegate != null)
                            delegate.onBoostDone(newJob);

                        showHideProgress(false);
                        dismiss();
                    }

                    @Override
                    public void onSuccess(JQueryResults results)
                    {
                    }

                    @Override
                    public void onFailure(Exception exception)
                    {
                        Log.e(exception.getMessage() + " At boostAction() of JobBoostDialog");
                        // Falls back to the common error string when getMessage() returns null, so
                        // the label still gets readable text.
                        showHideProgress(false, (exception.getMessage() == null) ? context.getString(R.string.app_common_error_msg) : exception.getMessage());
                    }

                    @Override
                    public void onForceLogout(Exception exception)
                    {
                        Log.e(exception.getMessage() + " At boostAction() of JobBoostDialog");
                        showHideProgress(false);

                        // Casts the context to Activity, as every UI update in this class does.
                        MainActivity.sendLogoutRequest((Activity)context, exception);
                    }
                });
            }
        })).start();
    }

    private void showHideProgress(boolean show)
    {
        // With a null error, hiding the progress never changes the error label.
        showHideProgress(show, null);
    }

    /**
     * Toggles the progress state on the UI thread; a non-null error is shown when hiding.
     */
    private void showHideProgress(final boolean show, final String error)
    {
        ((Activity)this.context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to the Activity's UI thread so that the boost worker thread and the
                // service callbacks can call it.
                if(show)
                {
                    JobBoostDialog.this.progress.setVisibility(View.VISIBLE);
                    JobBoostDialog.this.clickBlocker.setClickable(true);

                    JobBoostDialog.this.errorLabel.setVisibility(View.GONE);
                    // Hiding and clearing the old error here means a later hide without an error
                    // leaves the label hidden and empty.
                    JobBoostDialog.this.errorLabel.setText(new String());
                }
                else
                {
                    JobBoostDialog.this.progress.setVisibility(View.INVISIBLE);
                    JobBoostDialog.this.clickBlocker.setClickable(false);

                    if(error != null)
                    {
                        JobBoostDialog.this.errorLabel.setText(error);
                        JobBoostDialog.this.errorLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void show()
    {
        super.show();

        // Opens the soft keyboard on the amount field once the dialog is showing.
        Utils.SoftKeyboard(this.context, this.amountTxt, true);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();

        // Hides the keyboard again; this happens on both cancel and success, since both paths call
        // dismiss.
        Utils.SoftKeyboard(this.context, this.amountTxt, false);
    }

}
