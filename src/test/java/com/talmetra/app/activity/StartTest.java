/*
 * Walks the start from launch to the main screen. LauncherActivity shows a privacy dialog until
 * agreement is stored, then asks for storage permission, then starts the guide on first run or
 * WelcomeActivity once a boot page is stored. Each test steps through the same chain with follow,
 * from one activity to the class expected next. Progress is read back from SPStorageUtils keys.
 * The last test moves AppApplication's background timestamp by reflection to reach the two-minute
 * limit without waiting.
 */
package com.talmetra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.guide.GuideFragment01;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start: privacy dialog, first-run guide, boot page, the return after a long absence. */
public class StartTest extends AppTestCase {

    /**
     * Returns an empty string for a key never written, which is how the tests tell "not agreed"
     * from "agreed".
     */
    private static String stored(String key) {
        return (String) SPStorageUtils.get(null, key, "");
    }

    @Test
    public void aFreshStartAsksForAgreementAndItsLinksOpenTheWebView() {
        // setup alone brings up the privacy dialog, because no agreement is stored at the start of
        // a test.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The protocol link inside the dialog opens WebviewActivity without agreeing first.
        click(dialog.findViewById(R.id.user_protocol));
        WebviewActivity web = follow(launcher, WebviewActivity.class);
        assertTrue(web.getCurrentFragment() instanceof QDWebExplorerFragment);
        WebView view = web.findViewById(R.id.webview_content);
        // The agreement address is a fixed site, not the test server, so only the requested URL is
        // checked, not the page's content.
        assertEquals("http://www.website.example/m/default/common/userAgreement", shadowOf(view).getLastLoadedUrl());
        assertEquals("", stored("storage_cur_privacy_agree"));
    }

    @Test
    public void agreeingAsksForStorageThenTheGuideLeadsToTheMainScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Exactly one dialog is shown, so get(0) below refers to this privacy dialog.
        assertEquals("one privacy dialog", 1, ShadowDialog.getShownDialogs().size());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        // Agreeing stores "1", so the next start skips the dialog.
        assertEquals("1", stored("storage_cur_privacy_agree"));
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // The request asks for two permissions and the write permission comes second; both are
        // then answered as denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
        // The user's answer is replayed by hand. Even with both permissions denied, the launcher
        // goes on to the guide and finishes itself.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        GuideActivity guide = follow(launcher, GuideActivity.class);
        assertTrue(launcher.isFinishing());

        // The guide's pages are attached only after an idle, so findGuidePage would fail before
        // it.
        idle(100);
        GuideFragment01 page = findGuidePage(guide);
        click(page.getView().findViewById(R.id.guide_btn_cancel));
        follow(guide, MainActivity.class);
        // storage_cur_first is written as "1", which is what later makes a start skip the guide.
        assertEquals("1", stored("storage_cur_first"));
        // The stored count is an int, so the default passed to get is an int as well.
        assertEquals(1, SPStorageUtils.get(null, "storage_permission_location_reject_count", 0));
    }

    @Test
    public void withStorageAlreadyAllowedAgreeingOpensTheGuideInItsPlace() {
        // With both storage permissions granted up front, agreeing asks for nothing and starts the
        // guide directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        follow(launcher, GuideActivity.class);
        assertTrue(launcher.isFinishing());
    }

    private static GuideFragment01 findGuidePage(GuideActivity guide) {
        // The guide's pages are child fragments of the current fragment; the first GuideFragment01
        // found is returned, and the test fails if none is attached yet.
        for (androidx.fragment.app.Fragment f : guide.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof GuideFragment01) return (GuideFragment01) f;
        }
        throw new AssertionError("no guide page");
    }

    @Test
    public void aStoredBootPageIsShownAtTheNextStart() {
        // Agreement and first run are preset, so the launcher goes straight on to MainActivity.
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainActivity main = follow(first, MainActivity.class); // no boot page yet
        // Ten seconds after the start the boot page is fetched and kept.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        // The fetch finishes asynchronously, so the stored boot page is polled until it is
        // non-empty.
        waitFor(() -> !stored("storage_bootpage").isEmpty());

        // A second launcher in the same test reads the stored boot page and starts WelcomeActivity
        // instead of MainActivity.
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        WelcomeActivity welcome = follow(second, WelcomeActivity.class);
        click(welcome.findViewById(R.id.welcome_pic)); // opens the page it names over the main screen
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        idle(100);
        // The page appears on the MainActivity from the first start, so the newly started
        // MainActivity is never built here.
        assertTrue(main.getCurrentFragment() instanceof QDWebExplorerFragment);
        assertEquals(server.baseUrl() + "/m/default/common/about",
                shadowOf((WebView) main.findViewById(R.id.webview_content)).getLastLoadedUrl());
    }

    @Test
    public void comingBackAfterTwoMinutesRestartsAtTheWelcomeScreen() throws Exception {
        // MainActivity is built directly, without the launcher chain before it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        main.restart().resume();
        // A stop and restart with no time passed in between starts nothing.
        assertNull("back within two minutes: same screen", shadowOf(main.get()).getNextStartedActivity());

        idle(300);
        // Tab 1 is selected so that the later return to tab 0 is visible.
        tapTab(1); // 商城
        main.pause().stop();
        // frontToBackTime is a private static of AppApplication. It is set after the stop to now
        // minus 120000 ms, so the resume sees two minutes away.
        java.lang.reflect.Field away = com.talmetra.app.AppApplication.class.getDeclaredField("frontToBackTime");
        away.setAccessible(true);
        away.setLong(null, System.currentTimeMillis() - 2 * 60 * 1000); // two minutes in the background
        main.restart().resume();
        // After the long absence, WelcomeActivity is started from the application rather than from
        // the activity, so the application's shadow records it.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        idle(300);
        assertEquals("back on 首页", 0, com.talmetra.app.ui.MainFragment.mainFragment.getTab().getSelectedIndex());
    }
}
