/*
 * Shared Robolectric base for job-action tests, giving each test a fresh Host and helpers that act
 * on the app's current activity. The helpers sign a courier in and open dashboard tabs. They find
 * job rows by quick reference and tap action buttons, either directly or through the More dialog.
 * They also answer alerts, and read a job both from host.backend and from the app's
 * RUCourier.sqlite cache. Most lookups hand host.waitFor a lambda that stores its hit in a
 * one-element array, since a lambda may only assign into an element of an effectively final local.
 * Call signIn before the tab, row and action helpers, because they search host.current().
 */
package com.torravan.courier.jobs.actions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the job-action tests: a courier signed in on HomeActivity (checked in through the app),
 * who finds a job's row on a dashboard tab and taps its action buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsModeTest {

    /**
     * Replaced in startHost before every test and closed in closeHost after it, so no state is
     * carried from one test to the next.
     */
    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void closeHost() {
        host.close();
    }

    /** Signs in and, when the dashboard offers check-in, checks in with its Refresh button. */
    protected HomeActivity signIn(String email, String password) {
        host.signIn(email, password);
        HomeActivity home = host.waitForActivity(HomeActivity.class);
        // After sign-in, the dashboard shows either the tab widget or a visible check-in button,
        // so either one ends the wait.
        host.waitFor("dashboard", () -> find(TabWidget.class) != null || checkIn() != null);
        if (checkIn() != null) {
            checkIn().performClick();
            host.waitFor("tabs after check-in", () -> find(TabWidget.class) != null);
        }
        return home;
    }

    private View checkIn() {
        // The refresh view counts only while it is shown; a hidden one makes checkIn return null,
        // so no check-in is tried.
        View v = host.current().findViewById(R.id.refresh);
        return v != null && v.isShown() ? v : null;
    }

    protected void openTab(String title) {
        View[] indicator = new View[1];
        // tab() searches again on each evaluation, and the last hit is kept in the array so it can
        // be clicked afterwards.
        host.waitFor("tab " + title, () -> (indicator[0] = tab(title)) != null);
        indicator[0].performClick();
        host.settle(300);
    }

    private View tab(String title) {
        TabWidget tabs = find(TabWidget.class);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            // A tab that is a non-clickable ViewGroup is represented by its first child, which is
            // what gets clicked. The title must equal one of the collected strings exactly,
            // because List.contains uses equals.
            View indicator = tab instanceof ViewGroup && !tab.isClickable() ? ((ViewGroup) tab).getChildAt(0) : tab;
            if (texts(indicator).contains(title)) return indicator;
        }
        return null;
    }

    /** The row of the job on the shown list, scrolled into view. */
    protected View row(String quickRef) {
        View[] found = new View[1];
        // findRow scrolls the list toward a matching adapter item as a side effect. A row that
        // starts off screen is therefore found on a later evaluation, once it has been laid out as
        // a child.
        host.waitFor("row " + quickRef, () -> (found[0] = findRow(quickRef)) != null);
        return found[0];
    }

    protected boolean listed(String quickRef) {
        // Lets pending work run before the adapter is read, so recent list changes are seen.
        host.step();
        ListView list = jobList();
        // Walks the adapter items, not the laid-out children, so a job that is scrolled out of
        // view still counts as listed.
        for (int p = 0; list != null && p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof AJobResponse && quickRef.equals(((AJobResponse) item).quickReference)) return true;
        }
        return false;
    }

    private View findRow(String quickRef) {
        ListView list = jobList();
        if (list == null) return null;
        // First pass: only rows that are currently laid out, matched on their quick_ref text;
        // contentEquals compares the text as a CharSequence.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView ref = (TextView) list.getChildAt(i).findViewById(R.id.quick_ref);
            if (ref != null && quickRef.contentEquals(ref.getText())) return list.getChildAt(i);
        }
        // Second pass: selects each matching adapter position so it scrolls into view, then still
        // returns null. If several items match, the last one's selection is what remains.
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof AJobResponse && quickRef.equals(((AJobResponse) item).quickReference)) list.setSelection(p);
        }
        return null;
    }

    private ListView jobList() {
        // Only a shown ListView with the job_list id counts, so the lists of hidden tabs are
        // skipped.
        for (ListView l : all(host.current().getWindow().getDecorView(), ListView.class))
            if (l.getId() == R.id.job_list && l.isShown()) return l;
        return null;
    }

    /** Taps the action on the row (or detail) view: its own button, or "More" and then the button in the dialog. */
    protected void tapAction(View holder, String action) {
        // A button in the strip whose text matches exactly is clicked first; the More dialog is
        // tried only when no such button exists.
        View strip = holder.findViewById(R.id.action_layout);
        for (Button b : all(strip, Button.class))
            if (action.contentEquals(b.getText())) {
                b.performClick();
                host.step();
                return;
            }
        for (Button b : all(strip, Button.class))
            if (b.getText().toString().equals(host.app.getString(R.string.more))) {
                b.performClick();
                host.step();
                // The dialog opened by the More click is taken to be the latest dialog Robolectric
                // recorded.
                Dialog more = ShadowDialog.getLatestDialog();
                for (Button d : all(more.getWindow().getDecorView(), Button.class))
                    if (action.contentEquals(d.getText())) {
                        d.performClick();
                        host.step();
                        return;
                    }
                // The failure message lists every text in the dialog (or, below, in the holder) to
                // show what was offered instead.
                throw new AssertionError("no " + action + " in More: " + texts(more.getWindow().getDecorView()));
            }
        throw new AssertionError("no " + action + " on " + texts(holder));
    }

    protected List<String> actions(View holder) {
        List<String> names = new ArrayList<>();
        for (Button b : all(holder.findViewById(R.id.action_layout), Button.class))
            if (b.isShown()) names.add(b.getText().toString());
        return names;
    }

    /** Answers the confirm alert once it shows. */
    protected void answer(boolean yes) {
        // Positive is the yes answer, negative the no answer; host.step afterwards lets the result
        // of the click run.
        alert().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        host.step();
    }

    /** The message of the alert once it shows. */
    protected String alertMessage() {
        // String.valueOf turns a null message into the text "null" rather than throwing.
        return String.valueOf(org.robolectric.Shadows.shadowOf(alert()).getMessage());
    }

    /** The latest alert (not a progress spinner) once it shows. */
    private AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; otherwise a
        // spinner shown during a request could be taken for the confirm alert.
        host.waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected JSONObject serverJob(String id) {
        try {
            // Any backend exception is rethrown unchecked, so the lambdas passed to host.waitFor
            // can call this method.
            return host.backend.job(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected void waitForServerState(String id, String state) {
        // state must not be null here. If the job has no state key, optString gives "" and the
        // wait keeps failing.
        host.waitFor(id + " " + state + " on the server", () -> state.equals(serverJob(id).optString("state")));
    }

    /** The job as the app cached it in RUCourier.sqlite (null when the row is gone). */
    protected JSONObject cachedJob(String id) {
        // The database is opened read-only on each call and closed in finally, so polling does not
        // hold it open between checks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("RUCourier.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT cache_model FROM JobsCacheTable WHERE job_id = ?", new String[]{id})) {
            // The cache_model blob is decoded with the platform's default charset and parsed as
            // JSON; when there is no row for the id, the result is null.
            return c.moveToFirst() ? new JSONObject(new String(c.getBlob(0))) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
    }

    protected void waitForCachedState(String id, String state) {
        host.waitFor(id + " cached as " + state, () -> {
            JSONObject j = cachedJob(id);
            // A null state expects the row to be absent. Otherwise a row must exist with exactly
            // that state; for example, "Assigned" needs cache_model.state equal to "Assigned".
            return state == null ? j == null : j != null && state.equals(j.optString("state"));
        });
    }

    /** A finger tap on the middle of the view, dispatched from its window's root. */
    protected void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre of the view in window coordinates. For example, a view at (10, 100) that is 200
        // wide and 40 high gives x = 110, y = 120.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN and then UP at the same point, sharing the down time t and stamped t + 50. They are
        // sent through the root view, so they reach the view by normal touch routing rather than
        // through performClick.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 50, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        host.step();
    }

    /** The first shown row of the list that shows the text. */
    protected View rowWith(android.widget.AbsListView list, String text) {
        View[] found = new View[1];
        host.waitFor("a row with " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text)) return (found[0] = list.getChildAt(i)) != null;
            return false;
        });
        return found[0];
    }

    /** On the confirm-parcels view: ticks every parcel row and taps the pickup button. */
    protected void confirmAllParcels() {
        // The confirm-parcels screen counts as open once its pickup button exists.
        host.waitFor("confirm parcels", () -> host.current().findViewById(R.id.pickup) != null);
        ListView parcels = (ListView) host.current().findViewById(R.id.package_detail_list);
        // getChildCount covers only rows that are laid out, so a parcel row off screen is not
        // ticked.
        for (int i = 0; i < parcels.getChildCount(); i++) tap(parcels.getChildAt(i));
        host.current().findViewById(R.id.pickup).performClick();
        host.step();
    }

    /** The fragment of that class once it shows, wherever the app added it. */
    protected <T extends android.support.v4.app.Fragment> T fragment(Class<T> cls) {
        Object[] found = new Object[1];
        // The search starts at the current activity's support fragment manager, which assumes the
        // current activity is a FragmentActivity.
        host.waitFor(cls.getSimpleName(), () -> (found[0] = findFragment(((android.support.v4.app.FragmentActivity) host.current()).getSupportFragmentManager(), cls)) != null);
        host.settle(200);
        return cls.cast(found[0]);
    }

    private static android.support.v4.app.Fragment findFragment(android.support.v4.app.FragmentManager fm, Class<?> cls) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            // Null entries and fragments that are no longer added are skipped. A match must also
            // have a view, so a fragment still being created is not returned.
            if (f == null || !f.isAdded()) continue;
            if (cls.isInstance(f) && f.getView() != null) return f;
            // Searches depth first into each fragment's child fragment manager, and the first
            // match found at any depth wins.
            android.support.v4.app.Fragment c = findFragment(f.getChildFragmentManager(), cls);
            if (c != null) return c;
        }
        return null;
    }

    /** The dialog of that class once it shows. */
    protected <T extends Dialog> T dialog(Class<T> cls) {
        // The latest dialog must be of that class and showing; an older dialog of the same class
        // does not count.
        host.waitFor(cls.getSimpleName(), () -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        host.settle(200);
        return cls.cast(ShadowDialog.getLatestDialog());
    }

    /** Changes a job on the server as the dispatcher would: the seed job with the given keys replaced. */
    protected void dispatcherSets(String id, String json) {
        try {
            // The replacement is shallow. A nested key such as driver is swapped as a whole
            // object, not merged field by field. The result is then stored back on the backend
            // with putJob.
            JSONObject job = serverJob(id), changes = new JSONObject(json);
            for (java.util.Iterator<String> k = changes.keys(); k.hasNext(); ) {
                String key = k.next();
                job.put(key, changes.get(key));
            }
            host.backend.putJob(job);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the server logged for the job's actions (the stand-in keeps it to serve the activity log). */
    protected String serverLog(String id) {
        try {
            // The backend's private logs map is read through reflection. The read locks the
            // backend object itself, and a job with no log entry gives the text "null".
            java.lang.reflect.Field f = host.backend.getClass().getDeclaredField("logs");
            f.setAccessible(true);
            synchronized (host.backend) {
                Object log = ((java.util.Map<?, ?>) f.get(host.backend)).get(id);
                return String.valueOf(log);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws a stroke across the pad as a finger would. */
    protected void sign(View pad) {
        long t = android.os.SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The four events run diagonally from 1/6 to 4/6 of the pad, 20 ms apart. On a 300 by
            // 120 pad they land at (50,20), (100,40), (150,60) and (200,80).
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, actions[i], w * (i + 1) / 6, h * (i + 1) / 6, 0);
            pad.dispatchTouchEvent(e);
            e.recycle();
        }
        host.step();
    }

    protected <T extends View> T find(Class<T> cls) {
        // Returns the first match of a depth-first, pre-order walk from the decor view, or null
        // when there is none.
        List<T> l = all(host.current().getWindow().getDecorView(), cls);
        return l.isEmpty() ? null : l.get(0);
    }

    protected static <T extends View> List<T> all(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // The root itself is checked before its children, and each child subtree is walked in
        // turn, which gives a pre-order list.
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
        return out;
    }

    protected static List<String> texts(View root) {
        List<String> t = new ArrayList<>();
        // Host.collect adds the texts found under root into the list.
        Host.collect(root, t);
        return t;
    }
}
