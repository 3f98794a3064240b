/*
 * Runs the settings activity under Robolectric with its own Host, which is created before each
 * test and closed after it. The test walks the language flow. Profile leaves the settings
 * container empty, and Language puts a locale fragment there with four entries and a Language
 * title. The toolbar's back button then removes that fragment and shows the list again. Rows are
 * found by their text and clicked through the nearest ancestor that has a click listener.
 */
package com.torravan.courier.tasksys.settings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.settings.language.LocaleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Language: the settings list opens the locale list; its back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void languageOpensLocaleListAndBackClosesIt() {
        SettingsActivity settings = host.start(SettingsActivity.class);
        // A step follows every start and click before the container is read, because fragment
        // changes made from a click are not applied synchronously.
        host.step();
        find(settings.findViewById(R.id.settings_list), "Profile").performClick();
        host.step();
        // Profile puts nothing into the container, unlike Language below.
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.settings_container));

        find(settings.findViewById(R.id.settings_list), "Language").performClick();
        host.step();
        LocaleFragment locales = (LocaleFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView list = locales.getView().findViewById(R.id.locale_list);
        assertEquals(4, list.getAdapter().getItemCount());
        Toolbar toolbar = locales.getView().findViewById(R.id.toolbar);
        assertEquals("Language", toolbar.getTitle().toString());

        // The back arrow is located as the toolbar's first ImageButton child rather than by id.
        toolbar.getChildAt(navigationIndex(toolbar)).performClick();
        host.step();
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.settings_container));
        assertTrue(settings.findViewById(R.id.settings_list).isShown());
    }

    /** The toolbar's navigation (back arrow) button. */
    private static int navigationIndex(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) return i;
        // Reaching this line means the toolbar has no navigation button to press.
        throw new AssertionError("no back arrow");
    }

    /**
     * Does a depth-first search for a TextView whose text equals the label exactly, with case
     * counted. It returns the closest ancestor that has a click listener, or null when no view
     * matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
