/*
 * Hosts the tasks screen with its toolbar as the action bar, a back-arrow home indicator and the
 * tasks menu. The map item only shows a toast, the home item behaves like the system back, and all
 * other items go to the superclass.
 */
package com.torravan.courier.tasksys.tasks;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.torravan.common.manager.AppCompatActivityManager;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;

public class TasksActivity extends AppCompatActivityManager {

    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_activity_tasks);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setupToolBar();
    }

    void setupToolBar() {
        setSupportActionBar(toolBar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // calls must stay in this order.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ts_tasks_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_map:
                Utils.showToast(this, "Map Under Construction!!", 0);
                break;
            case android.R.id.home:
                // The up arrow gives the same result as the device back button.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
