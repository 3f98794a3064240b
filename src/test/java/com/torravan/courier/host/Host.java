package com.torravan.courier.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.AdapterView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.preferences.Preferences;
import com.torravan.common.signalR.SignalRManager;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.context.JobContextManager;
import com.torravan.courier.login.LoginActivity;
import com.torravan.courier.tasksys.context.TaskContextManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: the device (permissions, location, network), the
 * activity stack that Android keeps (it starts what the app starts and hands results back), and
 * the app's host settings pointed at the stand-in server. It creates nothing the app creates.
 */
public class Host {

    public final Backend backend;
    public final Application app;
    private final List<Entry> stack = new ArrayList<>();

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        boolean forResult;
    }

    public Host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (System.getProperty("log") != null) ShadowLog.stream = System.out;
        backend = Backend.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.3521);
        fix.setLongitude(103.8198);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Native graphics set up their JNI class references on first use; that must be this thread,
        // not an image decoder's worker (which aborts the process).
        java.io.File probe = java.io.File.createTempFile("probe", ".png");
        try (java.io.FileInputStream in = new java.io.FileInputStream(probe)) {
            android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the tones play
        // The app's own host settings (the admin dialog writes the same keys).
        new Preferences(app).set("api_url", backend.host()).set("ts_api_url", backend.host())
                .set("geo_api_url", backend.host()).set("api_protocol", "http").commit();
    }

    /** Starts the launcher activity as the launcher intent does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
    }

    public <T extends Activity> T start(Class<T> cls) {
        return cls.cast(start(new Intent(app, cls), false));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, boolean forResult) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : top().controller;
        if (below != null) below.pause();
        Entry e = new Entry();
        e.intent = intent;
        e.forResult = forResult;
        try {
            e.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        stack.add(e);
        e.controller.setup();
        if (below != null) below.stop();
        return e.controller.get();
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    /** Runs the main looper once and applies what the activities asked of the system. */
    public void step() {
        ShadowLooper.idleMainLooper();
        Activity act = current();
        if (act == null) return;
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
            boolean forResult = shadowOf(act).getNextStartedActivityForResult() != null;
            start(next, forResult);
            return;
        }
        if (act.isFinishing()) {
            Entry done = stack.remove(stack.size() - 1);
            int code = shadowOf(act).getResultCode();
            Intent data = shadowOf(act).getResultIntent();
            done.controller.pause();
            if (!stack.isEmpty()) {
                if (done.forResult) shadowOf(current()).receiveResult(done.intent, code, data);
                top().controller.restart().resume();
            }
            done.controller.stop().destroy();
        }
    }

    /** Lets the app run (main looper and its background threads) until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen: " + visibleTexts(current()));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app run for a while, as a person waits for a screen to fill. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("settling", () -> System.currentTimeMillis() > end);
    }

    /** Lets the current screen draw its frames for a while, as a device's display does: view animations and slides run. */
    public void frames(long millis) {
        View decor = current().getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo");
        for (long t = 0; t < millis; t += 16) {
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
            decor.draw(canvas);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        step();
    }

    public <T extends Activity> T waitForActivity(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> cls.isInstance(current()));
        return cls.cast(current());
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.length() > 0) texts.add(s.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }

    /**
     * As a user on a fresh install: launches the app, taps through the welcome, logs in and waits
     * for the screen that follows MainActivity and LoginActivity.
     */
    public Activity signIn(String email, String password) {
        launch();
        waitFor("welcome or login", () -> welcome() != null || current() instanceof LoginActivity);
        if (welcome() != null) welcome().findViewById(R.id.welcome_start).performClick();
        return logIn(waitForActivity(LoginActivity.class), email, password);
    }

    /** The first-run welcome dialog while it shows. */
    public static Dialog welcome() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.welcome_start) != null ? d : null;
    }

    /** Types the credentials into the login screen, taps Login and waits for the next screen. */
    public Activity logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor("the screen after login", () -> !(current() instanceof LoginActivity) && !(current() instanceof MainActivity));
        return current();
    }

    private static void settleThreads() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Ends the activities and the app's static state (as a process end would), then the server. */
    public void close() {
        try {
            settle(200); // work the screens posted runs while they are still there
        } catch (RuntimeException | AssertionError ignored) {
            // a test that ended on a failure
        }
        while (!stack.isEmpty()) {
            Entry e = stack.remove(stack.size() - 1);
            try {
                e.controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity already destroyed by the app
            }
        }
        // The server goes first, so requests still in flight fail instead of filling the state again.
        backend.stop();
        try {
            SignalRManager.reset();
            settleThreads();
        } finally {
            StaticContext.reset();
            JobContextManager.reset();
            TaskContextManager.reset();
        }
    }

    /** Scrolls the drawer list row by row, as a person does, and taps the row with that title. */
    public static void tapDrawerRow(Activity home, String title) {
        ListView list = home.findViewById(R.id.left_drawer);
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = row(list, title);
            if (row != null) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The list row (a child of an AdapterView) that shows this text, or null. */
    public static View row(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
            return v.getParent() instanceof AdapterView ? v : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = row(((ViewGroup) root).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
