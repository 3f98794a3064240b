/*
 * Shows the feedback screen and makes its toolbar the support action bar with a custom back arrow.
 * Tapping that arrow arrives as the home menu item and is routed to onBackPressed, so Up acts like
 * Back.
 */
package com.torravan.courier.tasksys.feedback;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.torravan.common.manager.AppCompatActivityManager;
import com.torravan.courier.R;

public class FeedbackActivity extends AppCompatActivityManager {
    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_activity_feedback);

        // The toolbar can only be found after setContentView has inflated the layout, and
        // setupToolBar needs this field set.
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setupToolBar();
    }

    void setupToolBar() {
        setSupportActionBar(toolBar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has been called
        // on the line above.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                // Any item other than home is left to the superclass to handle.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
