/*
 * Shows an about screen whose toolbar serves as the action bar, with an up arrow that closes the
 * screen the same way as the system back button.
 */
package com.torravan.courier.tasksys.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.torravan.common.manager.AppCompatActivityManager;
import com.torravan.courier.R;

public class AboutActivity extends AppCompatActivityManager {
    private Toolbar toolBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_activity_about);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setupToolBar();
    }
    /**
     * Must run after the toolbar lookup; the toolbar is installed as the action bar before its up
     * indicator and up button are set.
     */
    void setupToolBar(){
        setSupportActionBar(toolBar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
