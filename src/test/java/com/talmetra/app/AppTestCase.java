/*
 * Gives Robolectric tests a shared local StubServer, plus helpers that run the main looper until
 * asynchronous replies arrive. Shortcuts start the app, log in, follow started activities, and
 * find, scroll to and tap views by their text. Most helpers end in idle or waitFor, so the effects
 * of a click or request have reached the main thread before the test's next line runs. The server
 * address is published once per JVM through a system property, and restartServer reuses the same
 * port so that address stays valid.
 */
package com.talmetra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.talmetra.app.activity.LauncherActivity;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.service.module.PassportService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The base of the app's tests: one server stand-in for the whole run, on 127.0.0.1, with
 * Urls.URL_BASE pointed at it before the app first reads it; each test starts as a new process
 * (TestAppApplication).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestAppApplication.class)
public abstract class AppTestCase {

    /**
     * Static, so it outlives each test class in the same JVM; startServer creates it only while it
     * is null.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            // Port 0 lets StubServer choose a free port, and the resulting base URL is published
            // under talmetra.url.base.
            System.setProperty("talmetra.url.base", server.baseUrl());
        }
    }

    /** Stops the server and starts a fresh one on the same address. */
    protected static void restartServer(Runnable whileDown) throws IOException {
        // The port is the text after the last colon of the base URL: a URL ending in :8123 gives
        // 8123.
        int port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        server.stop();
        try {
            // whileDown runs with the server stopped. The finally block restarts it even if
            // whileDown throws, so later tests still have a server.
            whileDown.run();
        } finally {
            server = StubServer.start(port);
        }
    }

    /** Runs the main looper until the condition holds: replies come back on worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each round runs the looper and then waits about 20 ms so worker
        // threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(20);
        }
        // One last pass delivers anything posted while the condition became true.
        runMainLooper();
    }

    /** Lets the app run for a while: the main looper and the calls in flight. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs the looper at least once, even for 0 ms.
        do {
            runMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        runMainLooper();
    }

    /**
     * Runs what the main looper holds. A Umeng SDK thread left from the test before may bind in
     * the moment between two tests, before TestAppApplication answers binds; Robolectric then
     * connects it with no component, which a device never does, and the SDK throws. That
     * artefact of the host is passed over; anything else the app throws fails the test.
     */
    private static void runMainLooper() {
        // Repeats because a passed-over exception ends that idle pass, so any work still queued
        // runs on the next attempt.
        while (true) {
            try {
                ShadowLooper.idleMainLooper();
                return;
            } catch (NullPointerException e) {
                StackTraceElement[] at = e.getStackTrace();
                // Only an exception thrown directly from a class under the checked package prefix
                // is passed over. Any other NullPointerException, including one with no stack
                // trace, is rethrown.
                if (at.length == 0 || !at[0].getClassName().startsWith("com.taobao.accs.")) throw e;
            }
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so successive calls follow successive
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started from " + from);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The first visible view under root showing exactly this text. */
    protected static TextView text(View root, String text) {
        TextView found = findText(root, text);
        if (found == null) throw new AssertionError("no view shows " + text);
        return found;
    }

    /** The first visible view under root showing exactly this text, or null. */
    protected static TextView findText(View v, String text) {
        // A view that is not visible hides its whole subtree, so the search skips it.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            // Depth-first in child order, so the first match is the earliest in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first visible view under root whose text contains this part, or null. */
    protected static TextView findTextContaining(View v, String part) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findTextContaining(((ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the list row (a RecyclerView item or an AdapterView row) that holds this view. */
    protected static void clickRow(View inRow) {
        View row = inRow;
        // The view must lie inside a list: the climb stops only at a direct child of a
        // RecyclerView or AdapterView.
        while (!(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            // AdapterView rows go through performItemClick so the list's item listener fires;
            // RecyclerView rows get a plain click instead.
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            idle(50);
        } else {
            click(row);
        }
    }

    /** Taps a tab of the main shell (0 home, 1 mall, 2 publish, 3 messages, 4 me). */
    protected static void tapTab(int index) {
        ViewGroup tabs = MainFragment.mainFragment.getTab();
        java.util.List<View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(tabs);
        // Breadth-first, so the tab index follows level order in the tab bar's view tree.
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof QMUITabView) found.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        tap(found.get(index));
    }

    /** Logs in through the passport service and keeps the user as the login screens do. */
    protected static JSONObject login(String account, String password, String code) {
        JSONObject[] reply = new JSONObject[1];
        JSONObject params = new JSONObject();
        params.put("account", account);
        params.put("password", password);
        params.put("code", code);
        PassportService.login(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject json, String message) {
                reply[0] = json;
            }

            @Override
            public void Error(JSONObject json) {
                throw new AssertionError("login refused: " + json);
            }
        });
        waitFor(() -> reply[0] != null);
        // The reply is stored as JSON text under storage_cur_user.
        SPStorageUtils.put(null, "storage_cur_user", reply[0].toString());
        return reply[0];
    }

    /** The main shell that startApp started, to send it to the background and back. */
    protected static ActivityController<MainActivity> shell;

    /** Starts the app as a user does after the first run (launcher, then the main shell), with its init data. */
    protected static MainActivity startApp() {
        // Privacy consent and first run are marked done before the launcher reads them.
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        // Storage permissions are granted up front so no permission prompt stops startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The shell is built from the intent the launcher started, so it receives the same extras.
        shell = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        MainActivity main = shell.get();
        launcher.pause().stop(); // it finished: Android stops it once the shell shows
        // startApp returns only after init data has stored a letter city, then idles 300 ms for
        // the rest of startup to settle.
        waitFor(() -> !"".equals(SPStorageUtils.get(null, "storage_letter_city", "")));
        idle(300);
        return main;
    }

    /** Logs in through the older screens' UserManager and keeps the user as LoginActivity does. */
    protected static User oldLogin(String mobile, String password, String code) {
        User[] reply = new User[1];
        UserManager.instance().login(code, mobile, password, new ContentListener<User>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(User user) {
                reply[0] = user;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError("login refused: " + msg);
            }
        });
        waitFor(() -> reply[0] != null);
        ConfigManager.setUser(reply[0], true, 0);
        return reply[0];
    }

    /** Fetches common/init as the older StartActivity does and waits until its lists are cached. */
    protected static void fetchInit() {
        boolean[] done = new boolean[1];
        com.talmetra.app.controller.NormalManager.instance().init(new ContentListener<org.json.JSONObject>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(org.json.JSONObject bootPage) {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
    }

    /** Taps the view and lets the app react. */
    protected static void click(View v) {
        v.performClick();
        idle(50);
    }

    /** Touches the view as a finger does (for views that read touches, not clicks). */
    protected static void tap(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // A down and an up at the centre, 10 ms apart, make one tap. The view must already be laid
        // out, or the touch lands at 0,0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** The row of the list that shows this text, scrolled into view; null when no row shows it. */
    protected static View row(androidx.recyclerview.widget.RecyclerView list, String text) {
        // Each position is scrolled into view before it is checked, because RecyclerView binds
        // only rows that are laid out. The search leaves the list scrolled to the matching row, or
        // to the end.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            androidx.recyclerview.widget.RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && findText(h.itemView, text) != null) return h.itemView;
        }
        return null;
    }

    /** Scrolls the list to that row and lays it out at once, as the next frame would. */
    protected static void scrollTo(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Runs the work that scrollToPosition posted before the forced measure and layout bind the
        // target row.
        ShadowLooper.idleMainLooper();
        // Exact specs at the current size let this forced pass bind rows without changing the
        // list's bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }
}
