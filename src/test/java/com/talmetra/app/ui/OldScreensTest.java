/*
 * Opens every older screen the manifest declares, with one signed-in user whose fetched profile is
 * saved first. Failures are collected rather than stopping the run at the first one. hostIntent
 * supplies the data or extras that three screens need. A screen counts as opened when its content
 * view holds children, or when it hands on to another activity.
 */
package com.talmetra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.talmetra.app.AppTestCase;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each screen of the older generation that the manifest declares opens when the host starts it:
 * with a signed-in user whose profile the shell fetched, and with what its callers hand it where
 * it cannot open without (a chat link, a scanned text, the food deal under review).
 */
public class OldScreensTest extends AppTestCase {

    /**
     * Every other screen gets a plain explicit intent with no extras.
     */
    private static Intent hostIntent(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (screen == ConversationActivity.class) {
            intent.setData(Uri.parse("rong://com.talmetra.app/conversation/private?targetId=10002&title=阿杰"));
        } else if (screen == QrResultActivity.class) {
            intent.putExtra("info", "https://www.website.example/");
        } else if (screen == FoodCommentPublishActivity.class) {
            intent.putExtra("info", "{\"id\":\"1\",\"meal_name\":\"午市套餐\"}");
        }
        return intent;
    }

    @Test
    public void eachOlderScreenOpens() throws Exception {
        User me = oldLogin("612345601", "123456", "+33");
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        boolean[] profile = new boolean[1];
        UserManager.instance().getUserInfo(me.getId(), new ContentListener<User>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(User result) {
                ConfigManager.saveInfo(result); // as the shell does
                profile[0] = true;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        // Blocks until onSuccess has saved the profile; an error fails the test from inside the
        // listener.
        waitFor(() -> profile[0]);

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // GET_ACTIVITIES lists every activity in the merged manifest, including those from
        // libraries; the pattern below keeps only the app's ui screens whose names are made of
        // letters, plus WXEntryActivity.
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        int opened = 0;
        for (ActivityInfo info : declared) {
            if (!info.name.matches("com\\.talmetra\\.app\\.(ui\\.[A-Za-z]+|wxapi\\.WXEntry)Activity")) continue;
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            // Catching Throwable records errors too, such as a failing inflation, against the
            // screen that raised them.
            try {
                Activity a = Robolectric.buildActivity(screen, hostIntent(screen)).setup().get();
                idle(100);
                ViewGroup content = a.findViewById(android.R.id.content);
                // The screenless ones: PhotoSelectActivity hands on to the picker, WeChat's callback
                // screen shows nothing of its own.
                boolean handsOn = shadowOf(a).getNextStartedActivity() != null || screen == WXEntryActivity.class;
                if (content.getChildCount() == 0 && !handsOn) failed.add(info.name + ": nothing shown");
                else opened++;
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // All failures, joined, form the message, so one run reports every broken screen.
        assertEquals(String.join("\n", failed), 0, failed.size());
        // The count guards against the filter matching far fewer screens than the app has.
        assertTrue(opened > 70);
    }
}
