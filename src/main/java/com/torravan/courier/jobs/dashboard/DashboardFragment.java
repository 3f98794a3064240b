/*
 * Builds a tabbed dashboard from the logged-in user's tab list. onCreateView inflates a tab host
 * under a dark no-title theme and wires it to the child fragment manager, then adds one
 * JobListFragment tab per user tab, each receiving that tab's JSON in a Bundle. Each tab also gets
 * a badge on the tab widget whose view id is the tab's index, so updateBadge can later find it by
 * that id and show a zero-padded count or hide it. pendingBadges maps the same index to the tab's
 * Bundle; it is recreated on every view creation and exposed to callers through get, set and
 * remove.
 */
package com.torravan.courier.jobs.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.readystatesoftware.viewbadger.BadgeView;
import com.torravan.common.context.StaticContext;
import com.torravan.common.customwidget.FragmentTabHostX;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserTab;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.jobs.JobListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardFragment extends Fragment {



    private FragmentTabHostX tabHost;

    private TabWidget tabs;

    public static final int PUBLIC_QUEUE_BADGE_ID = 101;

    public static final int ASSIGNED_BADGE_ID = 102;

    public static final int QUEUE_BADGE_ID = 103;


    /**
     * Keyed by each tab's index and holding the very Bundle handed to that tab's fragment; null
     * until onCreateView has run.
     */
    private HashMap<Integer,Bundle> pendingBadges;

    /**
     * The constant's name is the Bundle key, since an enum's toString returns its name, so
     * renaming it changes the key the tab fragments receive.
     */
    public enum BundleKeys {
        user_tab
    }

    public DashboardFragment() {


    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a cloned inflater makes the tab layout use Theme_Black_NoTitleBar
        // whatever the host activity's theme is.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Black_NoTitleBar);
        View mainView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.home_tabhost, container, false);
        Log.d("ash_nav", "Home onCreate View Called ===>>> " + savedInstanceState);
        tabHost = (FragmentTabHostX) mainView.findViewById(android.R.id.tabhost);
        // setup must come before any addTab; tab fragments then live in tabFrameLayout under this
        // fragment's child manager rather than the activity's.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.tabFrameLayout);
        tabs = (TabWidget) mainView.findViewById(android.R.id.tabs);
        // Created before setupTabComponents because createTabs writes into it; a new map per view
        // build drops entries left from an earlier view.
        pendingBadges = new HashMap<Integer,Bundle>();
        setupTabComponents();
        return mainView;
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("Dashboard Fragment OnPause Module Called ===>>> ");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ash_nav", "Home Fragment On Destroy Called ===>>>");
    }

    private void setupTabComponents() {
        // With no logged-in user detail no tabs are built and the tab host stays empty; userTabs
        // itself is not checked for null.
        AUserDetail userInfo = StaticContext.getLoggedInUserDetail();

        if (userInfo != null) {
            createTabs(userInfo.userTabs);
        }
    }


    private void createTabs(ArrayList<AUserTab> userTabs) {

        // The loop position picks which tab-widget child the badge is drawn on, while
        // userTab.index becomes the badge id and map key; for tabs with indices 101 and 102 at
        // positions 0 and 1, the badges sit on tabs 0 and 1 with ids 101 and 102. A repeated index
        // makes the later put replace the earlier Bundle.
        for(int i=0;i<userTabs.size();i++) {
            AUserTab userTab = userTabs.get(i);
            Bundle userTabsBundle = getBundleForTab(userTab);
            addTab(userTab.title, getTabIcon(userTab.category), JobListFragment.class, userTabsBundle);
            // Must follow addTab, because the badge targets the tab at position i of the widget,
            // which exists only once that tab has been added.
            BadgeView newBadge = addBadge(i);
            newBadge.setId(userTab.index);
            pendingBadges.put(userTab.index, userTabsBundle);
        }

    }




    private Bundle getBundleForTab(AUserTab tab) {
        Bundle bundle = new Bundle();
        // The whole tab travels to its fragment as JSON text under the user_tab key.
        bundle.putString(BundleKeys.user_tab.toString(), tab.toJson().toString());

        return bundle;
    }


    /**
     * RESOLD and EXTERNAL both end on the sub-contract icon (RESOLD through the initial value),
     * other known categories get their own icon, and any unknown category gets the default; a null
     * category throws because equals is called on it.
     */
    public int getTabIcon(String tabCategory) {
        int icon = R.drawable.ic_tab_sub_contract;
        if(!tabCategory.equals(AUserTab.Categories.RESOLD.toString())){
            if(tabCategory.equals(AUserTab.Categories.RECEIVABLE.toString())){
                icon = R.drawable.ic_tab_receivable;
            }else{
                if(tabCategory.equals(AUserTab.Categories.PUBLIC.toString())){
                    icon = R.drawable.ic_tab_public_queue;
                }else{
                    if(tabCategory.equals(AUserTab.Categories.QUEUE.toString())){
                        icon = R.drawable.ic_tab_queue;
                    }else{
                        if(tabCategory.equals(AUserTab.Categories.ASSIGNED.toString())){
                            icon = R.drawable.ic_tab_assigned;
                        }else{
                            if(tabCategory.equals(AUserTab.Categories.INPROCESS.toString())){
                                icon = R.drawable.ic_tab_in_process;
                            }else{
                                if(tabCategory.equals(AUserTab.Categories.EXTERNAL.toString())){
                                    icon = R.drawable.ic_tab_sub_contract;
                                }else{
                                    icon = R.drawable.ic_tab_default;
                                }
                            }
                        }
                    }
                }
            }
        }
        return icon;
    }

    private void addTab(String label, int drawableId, Class tabClass, Bundle args) {
        TabHost.TabSpec spec = tabHost.newTabSpec(label);
        spec.setIndicator(label, getResources().getDrawable(drawableId));
        tabHost.addTab(spec, tabClass, args);
    }

    /**
     * currentTab is the position within the tab widget the badge attaches to; the badge starts
     * with the text "00" and the shared background and top-right placement.
     */
    private BadgeView addBadge(int currentTab) {

        BadgeView badge = new BadgeView(getActivity(), tabs, currentTab);
        badge.setBackgroundResource(R.drawable.badge_view_bg);
        badge
            .setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setBadgeMargin(5, 0);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(16);
        badge.setText("00");

        return badge;



    }


    public HashMap<Integer, Bundle> getPendingBadges() {
        return pendingBadges;
    }

    public void setPendingBadges(HashMap<Integer, Bundle> pendingBadges) {
        this.pendingBadges = pendingBadges;
    }

    /**
     * Returns the removed tab Bundle, or null when no entry had that id.
     */
    public Bundle removePendingBadge(int badgeId){
       return pendingBadges.remove(badgeId);
    }



    /**
     * Looks the badge up by id inside this fragment's view and does nothing once the view is gone;
     * the text change is posted to the UI thread, so callers may be on any thread. Counts 1 to 9
     * are padded: 7 shows "07", 12 shows "12"; zero or negative hides the badge.
     */
    public synchronized void updateBadge(int badgeId,final int count) {

        try {
            View mainView = getView();
            if (mainView != null) {
                final BadgeView badge = (BadgeView) mainView.findViewById(badgeId);

                getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (badge != null) {
                                                        if (count > 0) {
                                                            badge
                                                                    .setText((count < 10 ? "0" : "") + String.valueOf(count));
                                                            badge.show();
                                                        } else {
                                                            badge.hide();
                                                        }

                                                    }
                                                }

                                            }

                );

            }
        }catch (NullPointerException e){
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateBadge module of DashboardFragment class");
        }



    }

}
