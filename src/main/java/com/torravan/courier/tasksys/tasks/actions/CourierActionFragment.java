/*
 * Hosts one task action screen: a title, a cancel button and a done button wrapped around a child
 * fragment that is chosen by the action's runtime type. The caller sets the public fields before
 * the view is created, because onCreateView reads taskAction at once. Through the visitor,
 * taskAction picks a getActionFragment overload. That overload builds a TSBaseActionFragment
 * subclass and hands it the shared task, target value and ids, with this fragment as its listener.
 * The child reports changes and busy periods back so the buttons follow its state. Done asks the
 * child to submit only after the location validator reports success, and a finished submission is
 * passed to listener before the screen closes.
 */
package com.torravan.courier.tasksys.tasks.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torravan.common.location.LocationValidator;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.tasksys.actions.ATaskAction;
import com.torravan.common.model.tasksys.actions.ATaskActionResponse;
import com.torravan.common.model.tasksys.actions.ATaskCSAction;
import com.torravan.common.model.tasksys.actions.ATaskConfirmAction;
import com.torravan.common.model.tasksys.actions.ATaskCustomPropertyAction;
import com.torravan.common.model.tasksys.actions.ATaskExceptionAction;
import com.torravan.common.model.tasksys.actions.ATaskInputTextAction;
import com.torravan.common.model.tasksys.actions.ATaskMultiAction;
import com.torravan.common.model.tasksys.actions.ATaskOtherAction;
import com.torravan.common.model.tasksys.actions.ATaskPhotoAction;
import com.torravan.common.model.tasksys.actions.ATaskResSelAction;
import com.torravan.common.model.tasksys.actions.ATaskSignAction;
import com.torravan.common.model.tasksys.actions.ATaskUndefinedAction;
import com.torravan.common.model.tasksys.actions.iTaskFragmentVisitor;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.tasks.actions.confirm.TaskConfirmActionFragment;
import com.torravan.courier.tasksys.tasks.actions.customprop.TaskCustomPropertyFragment;
import com.torravan.courier.tasksys.tasks.actions.custsatisfact.TaskCSActionFragment;
import com.torravan.courier.tasksys.tasks.actions.exception.TaskExceptionActionFragment;
import com.torravan.courier.tasksys.tasks.actions.input.TaskInputActionFragment;
import com.torravan.courier.tasksys.tasks.actions.photo.TaskPhotoActionFragment;
import com.torravan.courier.tasksys.tasks.actions.sign.TaskSignActionFragment;

import org.json.JSONArray;

/**
 * Plays two roles: it listens to the child fragment's notifications, and it acts as the visitor
 * that maps each action type to a child fragment.
 */
public class CourierActionFragment extends FragmentX
                                   implements TSBaseActionFragment.TSChildActionFragmentListener,
                                              iTaskFragmentVisitor
{
    /**
     * Callbacks to the owner of this screen: onActionCancel fires from the cancel button, and
     * onActionDone fires with the child's response once a submission finishes.
     */
    @SuppressWarnings("unused")
    public interface CourierActionFragmentListener
    {
        void onActionCancel();

        void onActionDone(ATaskActionResponse response);
    }

    /**
     * Set directly by the caller before onCreateView; taskAction must be non-null by then because
     * setupUIComponents and openFragment dereference it.
     */
    public ATSCombinedTask combinedTask;
    public int actionFor;
    public JSONArray ids;
    public ATaskAction taskAction;
    public CourierActionFragmentListener listener;

    private TextView title;
    private Button cancelBtn, doneBtn;
    /**
     * Built by the visitor in openFragment and null for action types whose overload returns null;
     * done then stays disabled, since only child callbacks ever re-enable it.
     */
    private TSBaseActionFragment childFragment;

    public CourierActionFragment()
    {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.ts_fragment_action, container, false);

        cancelBtn = v.findViewById(R.id.cancel);
        doneBtn = v.findViewById(R.id.done);
        title = v.findViewById(R.id.title);

        // Views are bound before setup runs, and openFragment comes last so the child is attached
        // only after the buttons already have their listeners.
        setupUIComponents();
        setupListeners();

        openFragment();

        return v;
    }

    private void setupUIComponents()
    {
        title.setText(taskAction.title);
        cancelBtn.setText(taskAction.cancelText);
        cancelBtn.setVisibility(View.VISIBLE);

        doneBtn.setText(taskAction.confirmText);
        doneBtn.setVisibility(View.VISIBLE);
        // Done starts disabled and turns on only when a child callback finds
        // taskAction.isCompleted true.
        doneBtn.setEnabled(false);
    }

    private void setupListeners()
    {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner is told first, then the screen closes through FragmentX's back
                // handling.
                if(listener != null) listener.onActionCancel();
                CourierActionFragment.this.onBackButtonPressed();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // location must be switched on before the action is submitted
                LocationValidator locationValidator = new LocationValidator(getActivity(), LocationValidator.LocationValidationType.OnOff);
                // Only onSuccedded acts; if validation fails or is still configuring, nothing is
                // submitted.
                locationValidator.validate(new LocationValidator.LocationValidatorListener() {
                    @Override
                    public void onConfiguring() {

                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onSuccedded() {
                        // The child performs the real submission; the base implementation is
                        // empty, so a child that does not override it submits nothing.
                        childFragment.requestActionSubmission();
                    }
                });
            }
        });
    }

    // region | Fragment Open Method |
    private void openFragment()
    {
        // Double dispatch: the action calls back the overload that matches its runtime type, which
        // returns a configured child or null.
        childFragment = (TSBaseActionFragment)taskAction.iVisitFragment(this);
        if(childFragment != null)
        {
            // Null comes from the ATaskMultiAction, ATaskResSelAction, ATaskUndefinedAction and
            // ATaskOtherAction overloads, and leaves the content area empty.
            requestReplaceChildFragment(R.id.action_content, childFragment);
        }
    }

    // ENDREGION

    // region | NotifyTaskUpdate |

    private void notifyTaskUpdated()
    {
        // Reads the flag from taskAction when the callback arrives, so done follows the action's
        // state rather than any value the child passes.
        doneBtn.setEnabled(taskAction.isCompleted);
    }

    private void notifyViewUpdateBegin()
    {
        // Both buttons are locked while the child is busy, so neither a cancel nor a second submit
        // can start mid-update.
        cancelBtn.setEnabled(false);
        doneBtn.setEnabled(false);
    }

    private void notifyViewUpdateEnd()
    {
        // Cancel always comes back, but done returns only if the action is completed.
        cancelBtn.setEnabled(true);

        notifyTaskUpdated(); // check for done-btn enability
    }

    // ENDREGION

    // region | Common

    private void configureFragment(TSBaseActionFragment fragment)
    {
        // Every child built by the visitor gets the same task, target value and ids as this screen
        // and reports back here.
        fragment.setCombinedTask(combinedTask);

        fragment.setActionFor(this.actionFor);
        fragment.setIds(this.ids);
        fragment.setListener(this);
    }

    // ENDREGION

    // region | TSBaseActionFragment.TSChildActionFragmentListener

    @Override
    public void onTaskFragmentChanged()
    {
        notifyTaskUpdated();
    }

    @Override
    public void onTaskFragmentDone(ATaskActionResponse response)
    {
        // The owner gets the response first; the close is posted to the UI thread because the
        // child may call this from a worker thread, as the confirm child does.
        if(listener != null) listener.onActionDone(response);

        // Skipped when detached, so a response that arrives after the screen is gone does not try
        // to close it.
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CourierActionFragment.this.onBackButtonPressed();
                }
            });
        }
    }

    /**
     * Auto-navigation requests from the child are ignored here.
     */
    @Override
    public void onTaskFragmentNavigateRequest() {

    }

    @Override
    public void onTaskFragmenViewUpdateBegin()
    {
        notifyViewUpdateBegin();
    }

    @Override
    public void onTaskFragmenViewUpdateEnd()
    {
        notifyViewUpdateEnd();
    }

    // ENDREGION

    // region | iTaskFragmentVisitor

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskConfirmAction action)
    {
        // Each building overload follows the same steps: create the child, give it the typed
        // action, then apply the shared configuration.
        TaskConfirmActionFragment fragment = new TaskConfirmActionFragment();
        fragment.setConfirmAction(action);

        configureFragment(fragment);

        return fragment;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskMultiAction action)
    {
        // Returning null leaves the content area empty and done disabled.
        return null;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskResSelAction action)
    {
        return null;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskSignAction action)
    {
        TaskSignActionFragment fragment = new TaskSignActionFragment();
        fragment.setTaskAction(action);

        configureFragment(fragment);

        return fragment;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskUndefinedAction action)
    {
        return null;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskInputTextAction action)
    {
        TaskInputActionFragment fragment = new TaskInputActionFragment();
        fragment.setTaskAction(action);

        configureFragment(fragment);

        return fragment;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskExceptionAction action)
    {
        TaskExceptionActionFragment fragment = new TaskExceptionActionFragment();
        fragment.setExceptionAction(action);

        configureFragment(fragment);

        return fragment;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskPhotoAction action)
    {
        TaskPhotoActionFragment fragment = new TaskPhotoActionFragment();
        fragment.setPhotoAction(action);

        configureFragment(fragment);

        return fragment;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskCustomPropertyAction action)
    {
        TaskCustomPropertyFragment fragment = new TaskCustomPropertyFragment();
        fragment.setCustomPropertyAction(action);

        configureFragment(fragment);

        return fragment;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskCSAction action)
    {
        TaskCSActionFragment fragment = new TaskCSActionFragment();
        fragment.setCSAction(action);

        configureFragment(fragment);

        return fragment;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Fragment getActionFragment(ATaskOtherAction action)
    {
        return null;
    }

    // ENDREGION
}
