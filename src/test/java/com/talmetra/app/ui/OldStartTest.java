/*
 * Covers the older start flow and its shell: the start screen caching the server's config, the
 * boot ad, the guide shown once, the shell's tabs and login gates, the location overlay, the
 * forced update dialog, and the city and dial-code pickers. Tests that change the stub server's
 * seed restore it in finally blocks, and the one that installs a network interceptor removes it
 * again, so later fetches see the seed as given. seenGuide writes the preference that marks the
 * guide as seen. Posted is an EventBus subscriber that records a posted CityInfo.
 */
package com.talmetra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.request.BaseRequest;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.User;

import cn.yohoutils.StorageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The older generation's start (StartActivity, AdActivity, GuideShowActivity), its shell and its pickers. */
public class OldStartTest extends AppTestCase {

    /**
     * With firstShow set to 1 in the "lcFile" preferences, the boot ad leads to the shell instead
     * of the guide, as the first test's second ad shows.
     */
    private static void seenGuide() {
        StorageUtil.saveIntDataBySharedPreferences(RuntimeEnvironment.getApplication(), "lcFile", "firstShow", 1);
    }

    @Test
    public void theFirstStartCachesTheConfigShowsTheBootAdThenTheGuideLeadsToTheShell() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The version info being set marks that the start screen's config fetch has finished.
        waitFor(() -> NormalManager.instance().getVerInfo() != null);
        assertNotNull(NormalManager.instance().getCityInfo().optJSONArray("P")); // Paris, under its letter
        assertEquals(5, NormalManager.instance().getCityCategoryInfo().length()); // 活动 joined the notice categories
        // Idling the main looper for 1.5 s lets the start screen's delayed hand-off to the ad
        // screen run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        AdActivity ad = follow(start, AdActivity.class);
        assertTrue(start.isFinishing());

        waitFor(() -> NormalManager.instance().getStartAdInfo() != null);
        // The image URL must be on the stub server's base URL.
        assertTrue(NormalManager.instance().getStartAdInfo().optString("image").startsWith(server.baseUrl()));
        click(ad.findViewById(R.id.time)); // skip
        GuideShowActivity guide = follow(ad, GuideShowActivity.class);

        View toMain = guide.findViewById(R.id.to_main);
        ((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
        idle(50);
        assertEquals(View.VISIBLE, toMain.getVisibility());
        click(toMain);
        follow(guide, MainActivity.class);
        // The guide is shown once: the next boot ad leads straight to the shell.
        AdActivity next = Robolectric.buildActivity(AdActivity.class).setup().get();
        // Polls for at most 40 × 100 ms = 4 s of looper time, until the ad screen finishes on its
        // own and opens the shell.
        for (int i = 0; i < 40 && !next.isFinishing(); i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        follow(next, MainActivity.class);
    }

    @Test
    public void aTapOnTheBootAdOpensItsTargetOverTheShell() {
        JSONObject page = server.store.seed.getJSONObject("bootpage");
        // A clone of the boot page is kept so the finally block can put back exactly the seed's
        // keys.
        JSONObject given = (JSONObject) page.clone();
        page.put("t", "FEED");
        page.put("v", "101");
        try {
            seenGuide();
            AdActivity first = Robolectric.buildActivity(AdActivity.class).setup().get();
            waitFor(() -> NormalManager.instance().getStartAdInfo() != null);
            click(first.findViewById(R.id.start_img)); // nothing cached at this start yet
            // With no target to open, the first ad screen stays open.
            assertFalse(first.isFinishing());

            // The second ad screen starts after the first one's fetch, so its tap has a target.
            AdActivity second = Robolectric.buildActivity(AdActivity.class).setup().get();
            click(second.findViewById(R.id.start_img));
            MainActivity main = follow(second, MainActivity.class);
            // The shell is opened first, and then starts the target on top of itself.
            Intent target = shadowOf(main).getNextStartedActivity();
            assertEquals(InfoDetailActivity.class.getName(), target.getComponent().getClassName());
            assertEquals("101", target.getStringExtra("id"));
        } finally {
            // Clearing before putAll drops the two keys changed here before the original keys are
            // restored.
            page.clear();
            page.putAll(given);
        }
    }

    private static MainActivity startShell() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 300 ms of idling lets the shell's startup requests and posted work run.
        idle(300);
        return main;
    }

    @Test
    public void theShellsFourTabsShowTheServersDataAndTheBadgeCountsTheUnread() {
        fetchInit();
        OldEventsTest.commentOn("7700900102", "+44", "feed", "102", "还有房吗？"); // a message about my post, besides the system notices
        User me = oldLogin("612345601", "123456", "+33");
        // Counted after the comment is posted, so the message it creates for this user is
        // included.
        int unread = 0;
        for (JSONObject m : server.store.messages) {
            if (me.getId().equals(m.getString("to_uid")) && m.getIntValue("is_new") == 1) unread++;
        }
        MainActivity main = startShell();
        View root = main.getWindow().getDecorView();
        // It starts on the feed ("动态"), with the city's posts.
        waitFor(() -> findTextContaining(root, "周末卢浮宫免费开放日，有人一起去吗？") != null);
        TextView badge = main.findViewById(R.id.tab_msg_count);
        String expected = String.valueOf(unread);
        // contentEquals compares the badge's CharSequence directly, and the visibility check keeps
        // a hidden badge from passing.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && expected.contentEquals(badge.getText()));

        click(main.findViewById(R.id.rb_tab_index));
        View index = main.findViewById(R.id.tab_index);
        waitFor(() -> findText(index, "留言板") != null); // a menu
        assertNotNull(findText(index, "树洞"));
        assertNotNull(findText(index, "阿杰")); // a person to meet
        click(main.findViewById(R.id.rb_tab_msg));
        assertNotNull(findText(main.findViewById(R.id.tab_msg), "二手"));
        click(main.findViewById(R.id.rb_tab_mine));
        View mine = main.findViewById(R.id.tab_mine);
        // The mine tab shows the signed-in user's nickname once the profile has loaded.
        waitFor(() -> findText(mine, me.getNickname()) != null);
        // The profile the shell fetched is kept for the other screens.
        waitFor(() -> ConfigManager.getUserJson() != null);
        assertEquals(me.getId(), ConfigManager.getUserJson().optString("uid"));
    }

    @Test
    public void withNoOneSignedInTheMessageAndMineTabsAskForALogin() {
        fetchInit();
        MainActivity main = startShell();
        RadioButton msg = main.findViewById(R.id.rb_tab_msg);
        click(msg);
        // Signed out, the message tab opens the login screen.
        assertEquals(LoginBeforeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The tab switch is undone, so the info tab stays checked.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_info)).isChecked());
        assertFalse(msg.isChecked());
        click(main.findViewById(R.id.info_publish));
        assertEquals(LoginBeforeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With no one signed in, the unread badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tab_msg_count).getVisibility());
        // Back once only warns; a second back within two seconds would end the process.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theLocationOverlayAsksOnceThenTheFixIsKept() {
        MainActivity first = startShell();
        View overlay = first.findViewById(R.id.permission_action);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A second shell start shows no overlay, so the first start recorded that it had asked.
        assertEquals(View.GONE, startShell().findViewById(R.id.permission_action).getVisibility()); // once only

        // The permission, an enabled GPS provider and a last known fix are all set before the tap,
        // so the overlay's handler can read a location at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) first.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        // A delta of 1e-9 requires the saved location to hold the fix's exact coordinates.
        assertEquals(48.8566, ConfigManager.getLocation().getLatitude(), 1e-9);
        assertEquals(2.3522, ConfigManager.getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void aVersionBelowTheLowestAllowedMustBeUpdated() {
        JSONObject version = server.store.seed.getJSONObject("android_version");
        String lowest = version.getString("version");
        // The seed's version is replaced with "1.1" only while fetchInit reads it, and the finally
        // block restores it for later fetches.
        version.put("version", "1.1");
        try {
            fetchInit();
        } finally {
            version.put("version", lowest);
        }
        MainActivity main = startShell();
        Dialog dialog = updateDialog();
        assertNotNull(dialog);
        dialog.onBackPressed();
        // Back leaves the dialog showing, so the update cannot be dismissed.
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.download));
        assertEquals("market://details?id=com.talmetra.app", shadowOf(main).getNextStartedActivity().getDataString());
        // The download button opens the store page and finishes the shell.
        assertTrue(main.isFinishing());

        // Clearing Robolectric's record of shown dialogs keeps the old update dialog from being
        // found again.
        ShadowDialog.reset();
        fetchInit(); // the server's lowest version is back at the installed one
        startShell();
        assertEquals(null, updateDialog());
    }

    private static Dialog updateDialog() {
        // Returns the first showing dialog that has a download button, or null when there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.download) != null) return d;
        }
        return null;
    }

    /** Receives what a screen posts on the event bus. */
    public static class Posted {
        /**
         * Stays null unless a CityInfo is posted while this object is registered.
         */
        CityInfo city;

        @Subscribe
        public void on(CityInfo c) {
            city = c;
        }
    }

    @Test
    public void aCityPickedFromTheListBecomesTheCurrentCityOfEveryTab() {
        fetchInit();
        MainActivity main = startShell();
        click(main.findViewById(R.id.tab_info).findViewById(R.id.city));
        CityListActivity cities = follow(main, CityListActivity.class);
        ListView list = cities.findViewById(R.id.list);
        // Measured and laid out with a height of 4000 px so that the list creates its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View london = row(list, "伦敦");
        click(london);
        assertTrue(cities.isFinishing());
        assertEquals("伦敦", ConfigManager.getCurCity().nameCn);
        assertEquals("伦敦", ((TextView) main.findViewById(R.id.tab_info).findViewById(R.id.city)).getText().toString());
        assertEquals("伦敦", ((TextView) main.findViewById(R.id.tab_index).findViewById(R.id.city)).getText().toString());

        // Picking the city already current changes nothing.
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        CityListActivity again = Robolectric.buildActivity(CityListActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.list);
        list2.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list2.layout(0, 0, 480, 4000);
        click(row(list2, "伦敦"));
        assertTrue(again.isFinishing());
        // Still null after the pick shows that choosing the current city posted no CityInfo on the
        // bus.
        assertEquals(null, posted.city);

        // Located in Hamburg, a city without the service: the nearest city, Berlin, becomes the current one.
        Location hamburg = new Location(LocationManager.GPS_PROVIDER);
        hamburg.setLatitude(53.5511);
        hamburg.setLongitude(9.9937);
        // The saved location is what the city list reverse-geocodes for its located row.
        ConfigManager.saveLocation(hamburg);
        // The interceptor answers only requests to the maps host, with a fixed reply naming the
        // locality Hamburg and the country code DE; every other request goes on to the network as
        // usual.
        BaseRequest.interceptForTests(chain -> !"maps.google.cn".equals(chain.request().url().host()) ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(
                        MediaType.parse("application/json"), "{\"results\":[{\"address_components\":[{\"long_name\":\"Hamburg\","
                        + "\"types\":[\"locality\"]},{\"short_name\":\"DE\",\"types\":[\"country\"]}]}]}")).build());
        try {
            ListView list3 = Robolectric.buildActivity(CityListActivity.class).setup().get().findViewById(R.id.list);
            list3.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list3.layout(0, 0, 480, 4000);
            TextView located = list3.findViewById(R.id.gps_name);
            // The located row shows the locality taken from that reply.
            waitFor(() -> "Hamburg".contentEquals(located.getText()));
            click(located);
            assertEquals("柏林", ConfigManager.getCurCity().nameCn);
        } finally {
            // Passing null removes the interceptor, and the finally block does this even when an
            // assertion fails.
            BaseRequest.interceptForTests(null);
        }
    }

    /** The list row (or header item) that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Unlike the other helpers, this searches the children the list already has and does not
        // lay it out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (findText(child, text) != null) {
                TextView t = findText(child, text);
                View v = t;
                while (v != child && !v.hasOnClickListeners()) v = (View) v.getParent();
                // If nothing up to the row has a listener, the row itself is returned for the
                // caller to click.
                return v.hasOnClickListeners() ? v : child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void aDialCodePickedIsTheOneTheLoginScreenShows() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView code = login.findViewById(R.id.country_code);
        // Before any pick, the login screen shows +49.
        assertEquals("+49", code.getText().toString());
        click(code);
        CodeListActivity codes = follow(login, CodeListActivity.class);
        ListView list = codes.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        click(row(list, "A")); // a letter's title row picks nothing
        assertFalse(codes.isFinishing());
        // Picking a code row finishes the list, while a letter title row leaves it open.
        click(row(list, "+33"));
        assertTrue(codes.isFinishing());
        Robolectric.buildActivity(LoginActivity.class).setup();
        // A fresh login screen is set up before the saved code is read; nameCn holds the dial code
        // for these entries.
        assertEquals("+33", ConfigManager.getCurCode().nameCn);
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A login screen opened later shows the picked code.
        assertEquals("+33", ((TextView) back.findViewById(R.id.country_code)).getText().toString());
    }
}
