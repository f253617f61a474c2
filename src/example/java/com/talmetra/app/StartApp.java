/*
 * Launches the app the way a launcher tap would and records the screen it lands on. start asks the
 * package manager for the launch intent and builds that activity through Robolectric. After
 * waiting for the screen to settle, it passes the root view chosen by topWindow to collect for the
 * text dump, then draws that same root into the PNG. topWindow reads the live window list on each
 * call, so it only finds the app's windows after the activity has been set up.
 */
package com.talmetra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part of the start command: with the server stand-in started on 127.0.0.1 and the app
 * pointed at it (AppTestCase), launches the manifest's launcher activity under Robolectric (which
 * first creates the manifest's application), then prints the texts of the screen it reaches and writes a PNG of it
 * to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so whatever activity the manifest
        // marks as launcher is started, with the same intent a real launch would carry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start, resume and making it visible, so its
        // views are attached and measured before the wait below.
        Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup();
        idle(3000); // let the server's replies come back and the screen settle
        View top = topWindow();
        StringBuilder texts = new StringBuilder();
        collect(top, texts);
        System.out.println("Screen reached:\n" + texts);
        // Bitmap.createBitmap rejects a zero width or height, so a root that was never laid out
        // still gets a 1x1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), 1), Math.max(top.getHeight(), 1), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and each run overwrites the previous
        // screenshot.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /** The root view of the topmost window: a dialog's over its activity's, the newest of a kind. */
    private static View topWindow() throws Exception {
        // WindowManagerGlobal keeps every attached root view in mViews and its layout params in
        // mParams, as two lists with matching indexes, so entry i of one belongs to entry i of the
        // other.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        Field params = global.getDeclaredField("mParams");
        views.setAccessible(true);
        params.setAccessible(true);
        @SuppressWarnings("unchecked") List<View> roots = (List<View>) views.get(instance);
        @SuppressWarnings("unchecked") List<WindowManager.LayoutParams> types = (List<WindowManager.LayoutParams>) params.get(instance);
        View top = null;
        int topType = -1;
        for (int i = 0; i < roots.size(); i++) {
            // The highest window type wins, and >= lets a later root replace an earlier one of the
            // same type. For example, an activity window (TYPE_BASE_APPLICATION, 1) followed by a
            // dialog (TYPE_APPLICATION, 2) yields the dialog. When no root is visible, null is
            // returned.
            if (roots.get(i).getVisibility() == View.VISIBLE && types.get(i).type >= topType) {
                top = roots.get(i);
                topType = types.get(i).type;
            }
        }
        return top;
    }

    /**
     * Walks the tree depth-first in child order, adding one indented line per non-empty TextView.
     * A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden texts
     * never appear in the dump.
     */
    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
