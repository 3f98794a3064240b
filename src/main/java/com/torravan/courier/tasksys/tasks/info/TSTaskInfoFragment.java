/*
 * Shows one task's information in a full-screen dialog, where a toolbar spinner picks the page
 * shown in a non-swipeable pager. A caller first passes the task and its bundle to
 * setupPickupDropOff, which derives the pickup and dropoff lists. onCreate builds the page titles,
 * and onCreateView wires the views, applies an optional starting page from the arguments and calls
 * refreshUI, which builds a TSTaskInfoAdapter from the stored task and lists. Spinner selections
 * move the pager, and network events are registered only between onResume and onPause.
 */
package com.torravan.courier.tasksys.tasks.info;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.torravan.common.bluetoothspp.BTServiceManager;
import com.torravan.common.customwidget.ViewPagerX;
import com.torravan.common.manager.DialogFragmentX;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.courier.R;
import com.torravan.courier.jobs.scanner.status.BtScannerStatusLayout;

import java.util.ArrayList;

public class TSTaskInfoFragment extends DialogFragmentX {
    /**
     * Argument key for the page to open first; it is read once in setupUIComponents.
     */
    public final static String INITIAL_PAGE_INDEX = "initial_page_index";

    private Toolbar toolbar;
    private Spinner infoSpinner;
    private ViewPagerX infoPager;

    private TextView screenTitle;
    private BtScannerStatusLayout scannerStatusLayout;

    private String[] screenTitles;
    private ATSTask task;
    private ArrayList<ATSTask> pickupTasks;
    private ArrayList<ATSTask> dropoffTasks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // Built here, where a Context is available, so the titles exist before onCreateView hands
        // them to the spinner and the pager adapter.
        screenTitles = new String[]{
                getString(R.string.general),
                getString(R.string.parcels),
                getString(R.string.messages)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ts_fragment_info, container, false);

        infoPager = (ViewPagerX) view.findViewById(R.id.info_pager);
        infoSpinner = (Spinner) view.findViewById(R.id.info_list);
        screenTitle = (TextView) view.findViewById(R.id.screen_title);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        scannerStatusLayout = (BtScannerStatusLayout) view.findViewById(R.id.scanner_info);

        setupUIComponents();
        setupListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkEvent();
    }

    @Override
    public void onBackButtonPressed() {
        dismiss();
    }

    /**
     * get pickup and dropoff tasks
     * @param aBundle the bundle that holds the related tasks
     * @param task the task to show
     */
    public void setupPickupDropOff(final ABundle aBundle, final ATSTask task){
        // Must run before the view is created, since refreshUI reads task.quickReferenceId, and
        // the task's dependency lists must be non-null. Example: a task with tasksDependingOnThis
        // = [x] becomes the only pickup, and its dropoffs are aBundle.getTasks(x). A task with
        // only dependsOnTasks = [y] becomes the only dropoff, with pickups aBundle.getTasks(y). A
        // task with neither gets an empty pickup list and itself as dropoff. Only the first
        // dependency entry is used.
        this.task = task;
        if (!task.tasksDependingOnThis.isEmpty()) {
            setPickupTasks(task);
            setDropoffTasks(aBundle.getTasks(task.tasksDependingOnThis.get(0)));
        } else if (!task.dependsOnTasks.isEmpty()){
            setDropoffTasks(task);
            setPickupTasks(aBundle.getTasks(task.dependsOnTasks.get(0)));
        } else {
            setPickupTasks(new ArrayList<ATSTask>());
            setDropoffTasks(task);
        }
    }

    public ATSTask getTask() {
        return task;
    }

    private void setupUIComponents() {
        toolbar.setNavigationIcon(R.drawable.nav_back);

        scannerStatusLayout.registerBTService(BTServiceManager.getInstance());

        setupInfoSelector();

        Bundle bundle = getArguments();
        if (bundle != null) {
            int initialPageIndex = bundle.getInt(INITIAL_PAGE_INDEX, 0);
            // Only indexes 1 through count-1 are applied, because 0 is already the spinner's
            // default. With three titles, a value of 2 opens messages and 5 leaves page 0.
            if (initialPageIndex > 0 && initialPageIndex < infoSpinner.getAdapter().getCount()) {
                infoSpinner.setSelection(initialPageIndex);
            }
        }
        // Runs after the selection above so the pager opens on the selected page.
        refreshUI();
    }

    public void refreshUI() {
        if (getActivity() != null) {
            // Posted to the UI thread so refreshUI can be called from any thread; it does nothing
            // while the fragment has no activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screenTitle.setText(getString(R.string.info_screen_title, task.quickReferenceId));
                    // A new adapter on each call rebuilds every page from the current task, pickup
                    // and dropoff lists.
                    TSTaskInfoAdapter adapter = new TSTaskInfoAdapter(getChildFragmentManager(), screenTitles, task, pickupTasks, dropoffTasks);
                    infoPager.setAdapter(adapter);
                    infoPager.setSwipeable(false);
                    // Puts the freshly adapted pager back on the page the spinner shows.
                    infoPager.setCurrentItem(infoSpinner.getSelectedItemPosition());
                }
            });
        }
    }

    private void setupInfoSelector() {
        // The closed spinner shows the upper-cased title in white text, and dropdown rows get a
        // white background; both pass through updateText for bold, medium-size text.
        ArrayAdapter<String> infoAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, screenTitles){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vu = super.getView(position, convertView, parent);
                TextView tv = (TextView) vu;
                updateText(tv, position);
                tv.setTextColor(Color.WHITE);
                return vu;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View vu = super.getDropDownView(position, convertView, parent);
                updateText((TextView)vu, position);
                vu.setBackgroundColor(Color.WHITE);
                return vu;
            }

            private void updateText(TextView tv, int position) {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);

                // It always shows title in caps
                tv.setText(screenTitles[position].toUpperCase());
            }
        };
        infoSpinner.setAdapter(infoAdapter);
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        infoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Swiping is turned off in refreshUI, so this listener is the only way the page
                // changes after creation.
                infoPager.setCurrentItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Wraps a single task in a new one-element list.
     */
    private void setPickupTasks(ATSTask pickupTask) {
        ArrayList<ATSTask> pickupTasks = new ArrayList<>();
        pickupTasks.add(pickupTask);
        setPickupTasks(pickupTasks);
    }

    private void setPickupTasks(ArrayList<ATSTask> pickupTasks) {
        this.pickupTasks = pickupTasks;
    }

    private void setDropoffTasks(ATSTask dropoffTask) {
        ArrayList<ATSTask> dropoffTasks = new ArrayList<>();
        dropoffTasks.add(dropoffTask);
        setDropoffTasks(dropoffTasks);
    }

    private void setDropoffTasks(ArrayList<ATSTask> dropoffTasks) {
        this.dropoffTasks = dropoffTasks;
    }

    public ArrayList<ATSTask> getPickupTasks(){
        return pickupTasks;
    }

    public ArrayList<ATSTask> getDropoffTasks(){
        return dropoffTasks;
    }
}
