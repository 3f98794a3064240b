package com.torravan.courier.tasksys;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.host.Host;
import com.torravan.courier.tasksys.home.TSHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** What a courier does on the task-system screens: finds what is shown on every window (activity, dialogs) and taps it. */
public final class TSRobot {

    public final Host host;

    public TSRobot(Host host) {
        this.host = host;
    }

    /** Lets what the last step started finish while the screens are still there, then closes the host. */
    public void close() {
        try {
            host.settle(300);
        } finally {
            host.close();
        }
    }

    /** Signs in as the task-system courier and waits for the bucket tabs. */
    public TSHomeActivity home() {
        host.signIn("bea@example.com", "courier2");
        TSHomeActivity home = host.waitForActivity(TSHomeActivity.class);
        host.waitFor("bucket tabs", () -> tabs() != null && tabs().getTabCount() > 0);
        return home;
    }

    /** The shown windows of the activity on top (its own and its dialogs'), the one on top last. */
    public List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(TSRobot.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> out = new ArrayList<>();
        for (View v : ReflectionHelpers.<List<View>>getField(global, "mViews"))
            if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && host.current() != null
                    && (v == host.current().getWindow().getDecorView() || activityOf(v.getContext()) == host.current()))
                out.add(v);
        return out;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public List<View> all(Predicate<View> p) {
        List<View> out = new ArrayList<>();
        for (View w : windows())
            walk(w, p, out);
        return out;
    }

    /** Walks what shows: of a pager, only its current page (where it is, or where its scroll is headed). */
    private static void walk(View v, Predicate<View> p, List<View> out) {
        if (!v.isShown())
            return;
        if (p.test(v))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (!(v instanceof ViewPager) || c.getLeft() - v.getPaddingLeft() == ((ViewPager) v).getCurrentItem()
                        * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight() + ((ViewPager) v).getPageMargin()))
                    walk(c, p, out);
            }
    }

    /** The shown view with this id on the topmost window that has one, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        List<View> found = all(v -> v.getId() == id);
        return found.isEmpty() ? null : (T) found.get(found.size() - 1);
    }

    /** The shown text view whose text is s (else the first that starts with s), or null. */
    public TextView text(String s) {
        List<View> found = all(v -> v instanceof TextView && s.contentEquals(((TextView) v).getText()));
        if (found.isEmpty())
            found = all(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(s));
        return found.isEmpty() ? null : (TextView) found.get(found.size() - 1);
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : all(v -> v instanceof TextView && ((TextView) v).getText().length() > 0))
            out.add(((TextView) v).getText().toString());
        return out;
    }

    public boolean shows(String s) {
        return text(s) != null;
    }

    public TabLayout tabs() {
        return view(R.id.bucket_tabs);
    }

    /** Waits for the text and taps it, or the view it sits in that takes taps. */
    public void tap(String s) {
        host.waitFor("'" + s + "' on screen; " + texts(), () -> text(s) != null);
        View v = text(s);
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the view with this id in the row (the nearest enclosing group) that shows the text. */
    public void tapIn(String rowText, int id) {
        host.waitFor("'" + rowText + "' on screen", () -> text(rowText) != null);
        inRow(rowText, id).performClick();
    }

    /** The view with this id in the row (the nearest enclosing group) that shows the text, or null. */
    public View inRow(String rowText, int id) {
        View v = text(rowText);
        while (v != null && v.getParent() instanceof ViewGroup && v.findViewById(id) == null)
            v = (View) v.getParent();
        return v == null ? null : v.findViewById(id);
    }

    /** Goes from the bucket tabs to the tasks at a point of the to-do bucket (of the date group, if given). */
    public void openPoint(String group, String address) {
        home();
        tab("To do");
        if (group != null)
            pick(R.id.group_list, group);
        tap(address);
        waitShows("Stop ");
    }

    /** The status of a task as the server holds it. */
    public int serverStatus(String taskId) {
        try {
            return host.backend.task(taskId).getInt("status");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The status of a task as TaskSystem.sqlite holds it (-1 when it is not there). */
    public int cachedStatus(String taskId) {
        JSONObject t = rows("tasks", "task_id").get(taskId);
        return t == null ? -1 : t.optInt("status", -1);
    }

    public void tap(int id) {
        host.waitFor("view " + id, () -> view(id) != null);
        view(id).performClick();
    }

    /** Taps a toolbar menu item as the toolbar does. */
    public void menu(int itemId) {
        host.waitFor("menu item " + itemId, () -> !all(v -> v instanceof Toolbar
                && ((Toolbar) v).getMenu().findItem(itemId) != null).isEmpty());
        List<View> bars = all(v -> v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(itemId) != null);
        Toolbar bar = (Toolbar) bars.get(bars.size() - 1);
        bar.getMenu().performIdentifierAction(itemId, 0);
    }

    public void tab(String name) {
        TabLayout t = tabs();
        for (int i = 0; i < t.getTabCount(); i++)
            if (name.contentEquals(t.getTabAt(i).getText()))
                t.getTabAt(i).select();
        pass(1000);
    }

    /** Lets the device clock run on (animations, delayed posts), as time passes for a person. */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.step();
    }

    /** Opens the spinner and picks the row that starts with s. */
    public void pick(int spinnerId, String s) {
        host.waitFor("spinner " + spinnerId, () -> view(spinnerId) != null);
        Spinner sp = view(spinnerId);
        host.waitFor("'" + s + "' in spinner", () -> {
            for (int i = 0; i < sp.getCount(); i++)
                if (labelOf(sp, i).startsWith(s)) {
                    sp.setSelection(i);
                    return true;
                }
            return false;
        });
        pass(500);
    }

    private static String labelOf(Spinner sp, int i) {
        View v = sp.getAdapter().getView(i, null, sp);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** Pulls the list down as far as the refresh spinner starts (what the swipe layout reports to its listener). */
    public void pullToRefresh(int swipeLayoutId) {
        host.waitFor("refresh layout", () -> view(swipeLayoutId) != null);
        SwipeRefreshLayout layout = view(swipeLayoutId);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        host.step();
    }

    public List<String> tabNames() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs().getTabCount(); i++)
            out.add(String.valueOf(tabs().getTabAt(i).getText()));
        return out;
    }

    /** Turns the device's network on or off, as the system reports it (state and broadcast). */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
    }

    /** The rows of a table of the app's task-system database, by their key column: the cached model as JSON. */
    public Map<String, JSONObject> rows(String table, String key) {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        File file = host.app.getDatabasePath("TaskSystem.sqlite");
        if (!file.exists())
            return out;
        String blob = table.equals("pending_actions") ? "action_model" : "cache_model";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.query(table, new String[]{key, blob}, null, null, null, null, null)) {
            while (c.moveToNext())
                out.put(c.getString(0), new JSONObject(new String(c.getBlob(1))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public void waitShows(String s) {
        host.waitFor("'" + s + "' on screen", () -> shows(s));
    }
}
