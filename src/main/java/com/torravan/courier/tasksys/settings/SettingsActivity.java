/*
 * Shows a settings screen with a back-arrow toolbar above a list of three fixed entries: Profile,
 * Language and Notifications. Tapping Language stacks a LocaleFragment into the screen's
 * container. The toolbar's home arrow is sent to the activity's normal back handling.
 */
package com.torravan.courier.tasksys.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.manager.AppCompatActivityManager;
import com.torravan.courier.R;
import com.torravan.courier.tasksys.settings.language.LocaleFragment;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivityManager {

    private Toolbar toolBar;
    private RecyclerViewX settingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_activity_settings);
        toolBar = findViewById(R.id.toolbar);
        settingList = findViewById(R.id.settings_list);
        // The views must be looked up first because setupUIComponents uses both fields.
        setupUIComponents();
    }

    void setupUIComponents() {
        setSupportActionBar(toolBar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order is required.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settingList.setLayoutManager(new LinearLayoutManager(this));
        // The labels double as click keys: SettingsAdapter matches the exact text "Language", so
        // renaming it here would stop the locale screen from opening.
        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add("Profile");
        menuItems.add("Language");
        menuItems.add("Notifications");
        settingList.setAdapter(new SettingsAdapter(this, menuItems) {
            @Override
            public void onLocaleItemSelected() {
                // The fragment is added on top of the list rather than replacing it, and the
                // back-stack entry lets back remove it again. commitAllowingStateLoss lets the
                // commit go ahead even after the activity's state has been saved.
                getSupportFragmentManager().beginTransaction().add(R.id.settings_container, new LocaleFragment()).addToBackStack(null).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is consumed here; any other item falls through to the superclass,
        // and its result is returned.
        boolean status = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                status = true;
                break;
        }
        if (status == false)
            status = super.onOptionsItemSelected(item);
        return status;
    }
}
