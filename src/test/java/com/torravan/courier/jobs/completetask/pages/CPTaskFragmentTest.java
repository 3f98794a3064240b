/*
 * Fills a custom-properties completion page with a numeric row, a money row and an ID row, then
 * checks the values the server stores for job-3. dispatcherSets gives job-3 a single mandatory
 * page, so Done stays off while any row is empty, and clicking it sends the completion. Rows are
 * read by index from the page's cp_container, so the child order must follow the order of
 * customProperties in the configuration.
 */
package com.torravan.courier.jobs.completetask.pages;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.JobsModeTest;
import com.torravan.courier.jobs.completetask.CompleteTasksFragment;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The completion wizard's custom-properties page: number, money and ID rows go into the completion request. */
public class CPTaskFragmentTest extends JobsModeTest {

    @Test
    public void valuesTypedOnThePageReachTheServer() throws Exception {
        dispatcherSets("job-3", "{'state': 'InProcess', 'stateActions': {'InProcess': [{'Text': 'Complete', 'Key': 'COMPLETE', 'Order': 1, 'tasks': ["
                + "{'taskType': 'COLLECT_CUSTOM_PROPERTIES', 'title': 'Details', 'description': 'Delivery details', 'sequence': 1, 'mandatory': true, 'customProperties': ["
                + "{'id': 'cp-1', 'type': 'MDCustomNumericProperty', 'title': 'Crates'},"
                + "{'id': 'cp-2', 'type': 'MDCustomMoneyProperty', 'title': 'Cash collected', 'money': {'value': 0, 'currency': {'name': 'SGD', 'symbol': 'SGD', 'culture': 'en-SG'}}},"
                + "{'id': 'cp-3', 'type': 'MDCustomIdProperty', 'title': 'Receipt no.'}]}]}]}}");
        signIn("alex@example.com", "courier1");
        openTab("In Process");
        tapAction(row("Q-1003"), "Complete");
        CompleteTasksFragment wizard = fragment(CompleteTasksFragment.class);
        Button done = (Button) wizard.getView().findViewById(R.id.done);
        ViewPager pager = (ViewPager) wizard.getView().findViewById(R.id.task_list);
        // Position 0 is the only page; its cp_container holds one child row per configured
        // property.
        LinearLayout rows = ((Fragment) wizard.adapter.instantiateItem(pager, 0)).getView().findViewById(R.id.cp_container);

        ((EditText) rows.getChildAt(0).findViewById(R.id.property_text)).setText("3");
        ((EditText) rows.getChildAt(1).findViewById(R.id.amount_text)).setText("42.5");
        // The first two rows are now filled; the money row's field is amount_text, while the
        // numeric and ID rows use property_text.
        host.settle(300);
        assertFalse("the receipt number is still empty", done.isEnabled());
        ((EditText) rows.getChildAt(2).findViewById(R.id.property_text)).setText("R-77");
        // The third value completes the mandatory page, which turns Done on.
        host.waitFor("done on", done::isEnabled);
        done.performClick();

        waitForServerState("job-3", "Completed");
        JSONArray sent = serverJob("job-3").getJSONArray("customProperties");
        // The typed "3" arrives as the number 3.0, the money amount sits under money.value as
        // 42.5, and the ID stays the string R-77, each compared exactly with delta 0.
        assertEquals(3.0, sent.getJSONObject(0).getDouble("value"), 0);
        assertEquals(42.5, sent.getJSONObject(1).getJSONObject("money").getDouble("value"), 0);
        assertEquals("R-77", sent.getJSONObject(2).getString("value"));
    }
}
