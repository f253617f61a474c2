/*
 * Drives the app's ways in end to end under Robolectric and checks which page ends up on top. The
 * push paths are the Umeng click handler, OfflinePushActivity, intents handed to a running
 * MainActivity and a view link that resolves to MainActivity. The upgrade check, home menu entries
 * and the city and dial-code pickers are covered too. Cold-start tests first let a push path
 * record a start of MainActivity, then coldStart builds the activity from that recorded intent, so
 * the link has to survive a fresh launch. Server data arrives asynchronously, so page text is
 * polled with waitFor rather than asserted at once.
 */
package com.talmetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.activity.OfflinePushActivity;
import com.talmetra.app.manager.QDUpgradeManager;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.home.feed.FeedDetailFragment;
import com.talmetra.app.ui.home.find.StoreDetailFragment;
import com.talmetra.app.ui.home.lccard.LCCardCityFragment;
import com.talmetra.app.ui.home.lccard.LCCardFindDetailFragment;
import com.talmetra.app.ui.home.lccard.LCCardMainFragment;
import com.talmetra.app.ui.login.LoginFragment;
import com.talmetra.app.ui.login.LoginOtherFragment;
import com.talmetra.app.ui.mall.MallProductDetailFragment;
import com.talmetra.app.ui.mall.MallStoreFragment;
import com.talmetra.app.ui.me.MePersonalSettingFragment;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.TelCodeFragment;
import com.talmetra.app.utils.SPStorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The ways into the app's pages: push links, the upgrade prompt, the LC card, web pages, the city and dial-code pickers. */
public class LinksAndPagesTest extends AppTestCase {

    /**
     * The top page is the view of whatever fragment MainActivity reports as current, so callers
     * read it again after each navigation; a test keeps a view only when it expects to come back
     * to that same fragment.
     */
    private static View top(MainActivity main) {
        return main.getCurrentFragment().getView();
    }

    /** Starts the activity the app last started, as Android would for a new task. */
    private static MainActivity coldStart() {
        // getNextStartedActivity takes and removes the next recorded start. This must therefore
        // follow the push handling that started MainActivity, with no other start recorded in
        // between.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails at once if the push path started some other activity, instead of building
        // MainActivity from an intent that carries no link.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent becomes the activity's starting intent, so the link extras are seen
        // as they would be on a launch from a notification.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(300);
        return main;
    }

    // ---------------------------------------------------------------- push

    @Test
    public void tappingANotificationOnAColdStartOpensTheStoreItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extra object carries the app's own link as t, the kind (here MALL_STORE), and v, its
        // id (store 101). These are the same keys the push helper below puts on an intent.
        UMessage msg = new UMessage(new org.json.JSONObject("{\"msg_id\":\"m1\",\"display_type\":\"notification\","
                + "\"body\":{\"title\":\"上新\",\"text\":\"柏林亚超上新了\",\"after_open\":\"go_custom\",\"custom\":\"\"},"
                + "\"extra\":{\"t\":\"MALL_STORE\",\"v\":\"101\"}}"));
        // The message goes straight to the registered notification click handler with no
        // notification shown. The cast to UHandler requires that the app registered a handler of
        // that type.
        msg.clickOrDismiss = true;
        ((UHandler) PushAgent.getInstance(app).getNotificationClickHandler()).handleMessage(app, msg);

        // Under Robolectric the handler's start is only recorded, not run, so the store has to be
        // opened from the intent alone when coldStart builds the activity.
        MainActivity main = coldStart();
        assertTrue(main.getCurrentFragment() instanceof MallStoreFragment);
        // The store name comes from the server's reply, so finding it shows that the store's data
        // loaded, not only that the page opened.
        waitFor(() -> findText(top(main), "柏林亚超") != null);
    }

    @Test
    public void aVendorChannelNotificationOnAColdStartOpensTheProductItNames() {
        // The link is nested twice: extra is a JSON string inside body, and body travels as a
        // string extra. OfflinePushActivity therefore has to parse both layers to reach t and v.
        JSONObject extra = new JSONObject();
        extra.put("t", "MALL_PRODUCT");
        extra.put("v", "1101");
        JSONObject body = new JSONObject();
        body.put("extra", extra.toJSONString());
        Intent delivered = new Intent();
        delivered.putExtra("body", body.toJSONString());
        // setup takes the activity through create, start and resume; onMessage is then called
        // directly with the intent a vendor channel would hand it.
        OfflinePushActivity push = Robolectric.buildActivity(OfflinePushActivity.class).setup().get();
        push.onMessage(delivered);

        MainActivity main = coldStart();
        assertTrue(main.getCurrentFragment() instanceof MallProductDetailFragment);
        waitFor(() -> findText(top(main), "卫龙辣条 106g") != null);
    }

    @Test
    public void notificationsForARunningAppSwitchTabsOrOpenPages() {
        MainActivity main = startApp();

        // MALL_INDEX with an empty id switches MainFragment's tab bar to index 1 and pushes no
        // page.
        deliver(main, push("MALL_INDEX", ""));
        assertEquals(1, MainFragment.mainFragment.getTab().getSelectedIndex());

        // FEED with id 112 pushes a detail page on top; the post's text proves that item 112 was
        // fetched.
        deliver(main, push("FEED", "112"));
        assertTrue(main.getCurrentFragment() instanceof FeedDetailFragment);
        waitFor(() -> findText(top(main), "周末卢浮宫免费开放日，有人一起去吗？") != null);
        // Back pops the detail page so the next link starts again from MainFragment; the idle lets
        // the pop complete.
        main.onBackPressed();
        idle(100);

        // For W the v value is a full URL, and the browser page loads it exactly as given, as the
        // WebView shadow's last loaded URL shows.
        deliver(main, push("W", server.baseUrl() + "/m/default/common/about"));
        assertTrue(main.getCurrentFragment() instanceof QDWebExplorerFragment);
        assertEquals(server.baseUrl() + "/m/default/common/about",
                shadowOf((WebView) top(main).findViewById(R.id.webview_content)).getLastLoadedUrl());
        main.onBackPressed();
        idle(100);

        // A kind of notification this version doesn't know leaves the app where it is.
        deliver(main, push("LIVE_ROOM", "7"));
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        // Tab 1 from the earlier MALL_INDEX link is still selected, which shows the unknown kind
        // changed nothing.
        assertEquals(1, MainFragment.mainFragment.getTab().getSelectedIndex());

        // MESSAGE_LIST selects tab 3. That also gives the background cases below a different
        // starting tab, so their result can only come from the link.
        deliver(main, push("MESSAGE_LIST", ""));
        assertEquals(3, MainFragment.mainFragment.getTab().getSelectedIndex());

        // Tapped less than two minutes after the app went to the background: the link arrives
        // before the app is back, and still wins over the return's own page switch.
        deliverInBackground(push("MALL_INDEX", ""));
        assertEquals(1, MainFragment.mainFragment.getTab().getSelectedIndex());
        deliverInBackground(push("MESSAGE_LIST", ""));
        assertEquals(3, MainFragment.mainFragment.getTab().getSelectedIndex());
        // A page link, not only a tab switch, still opens its page when it arrives during the
        // return.
        deliverInBackground(push("MALL_STORE", "101"));
        assertTrue(main.getCurrentFragment() instanceof MallStoreFragment);
        waitFor(() -> findText(top(main), "柏林亚超") != null);
    }

    /**
     * Drives the shared controller in shell through stop, new intent, restart and resume, the
     * order in which a notification brings a stopped activity back. onNewIntent therefore runs
     * before the resume logic does.
     */
    private static void deliverInBackground(Intent intent) {
        shell.pause().stop();
        shell.newIntent(intent);
        shell.restart().resume();
        idle(300);
    }

    /** A notification tapped while the app runs: Android hands the singleTask MainActivity the new intent. */
    private static void deliver(MainActivity main, Intent intent) {
        // Calling onNewIntent directly, with no pause or resume, stands for a tap while the
        // activity stays in the foreground.
        main.onNewIntent(intent);
        idle(100);
    }

    /**
     * Names MainActivity explicitly and puts the link in the string extras t and v, the same keys
     * the Umeng payload carries in extra.
     */
    private static Intent push(String t, String v) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("t", t);
        intent.putExtra("v", v);
        return intent;
    }

    @Test
    public void anImOfflinePushLinkOpensTheMessagesTab() {
        // The package restriction limits resolution to this app's activities, so the assertion
        // below checks this app's manifest filter and nothing else.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pushscheme://com.tencent.qcloud/detail"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // buildActivity would start MainActivity whatever the manifest says, so resolution is
        // checked on its own to prove the link really routes there.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle(300);
        // Runs a full second of the main looper's delayed tasks, then idles once more, so work
        // posted with a delay at launch has run before the tab is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        idle(100);
        assertEquals(3, MainFragment.mainFragment.getTab().getSelectedIndex());
    }

    // ---------------------------------------------------------------- upgrade

    private static Dialog upgradeDialog() {
        // getShownDialogs keeps dialogs that were already dismissed, so isShowing picks the one
        // still up. The dialog is recognised by its heading text, not by its class, and null is
        // returned when none is showing, which is what waitFor polls on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && findTextContaining(d.getWindow().getDecorView(), "发现新版本") != null) return d;
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedAndBelowTheMinimumItIsForced() {
        // The server's seed object is edited in place, so the next check is answered with the
        // changed values. A clone is kept and put back in finally, so later tests see the original
        // seed even if an assertion fails.
        JSONObject version = server.store.seed.getJSONObject("android_version");
        JSONObject kept = (JSONObject) version.clone();
        try {
            // At the minimum (1.0) with 1.2 out: a prompt the user may put off.
            version.put("new_version", "1.2");
            version.put("version", "1.0");
            MainActivity main = startApp();
            waitFor(() -> upgradeDialog() != null);
            Dialog normal = upgradeDialog();
            assertTrue(shadowOf(normal).isCancelable());
            // Putting the prompt off closes it and leaves forceUpdate false.
            click(text(normal.getWindow().getDecorView(), "以后再说"));
            assertFalse(normal.isShowing());
            assertFalse(AppApplication.forceUpdate);

            // Above the minimum (0.9): the same kind of prompt.
            version.put("version", "0.9");
            // Later checks are triggered directly on the same manager rather than by starting the
            // app again.
            QDUpgradeManager.getInstance(main).check(1);
            waitFor(() -> upgradeDialog() != null);
            assertNotNull(findText(upgradeDialog().getWindow().getDecorView(), "以后再说"));
            upgradeDialog().dismiss();

            // Below the minimum (1.1): forced; it stays up and only offers the download.
            version.put("version", "1.1");
            // With the app at 1.0, a minimum of 1.1 is not met, whereas 1.0 was met and 0.9 was
            // exceeded, so only this case forces the update.
            QDUpgradeManager.getInstance(main).check(1);
            waitFor(() -> upgradeDialog() != null);
            Dialog forced = upgradeDialog();
            assertFalse(shadowOf(forced).isCancelable());
            assertNull(findText(forced.getWindow().getDecorView(), "以后再说"));
            assertTrue(AppApplication.forceUpdate);
            click(text(forced.getWindow().getDecorView(), "立即更新"));
            // After the download button the forced dialog is still showing, so the user cannot get
            // past it; the button only starts a view intent for the app_download_url string.
            assertTrue(forced.isShowing());
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(main.getString(R.string.app_download_url), download.getDataString());
            forced.dismiss();
            // forceUpdate is static and outlives the dialog, so it is cleared by hand before the
            // last case.
            AppApplication.forceUpdate = false;

            // The newest version and above the minimum: no prompt.
            version.put("new_version", "1.0");
            version.put("version", "0.9");
            QDUpgradeManager.getInstance(main).check(1);
            // There is no dialog to wait for here; the idle gives the check time to answer before
            // the test asserts that none appeared.
            idle(300);
            assertNull(upgradeDialog());
        } finally {
            server.store.seed.put("android_version", kept);
        }
    }

    // ---------------------------------------------------------------- LC card, web pages

    private static void tapMenu(String label) {
        // The menu belongs to the first tab's fragment held by MainFragment, not to the top page.
        // The label's parent row holds the menu_image that takes the click, and the label is
        // awaited first because it may not be shown yet.
        View home = MainFragment.mainFragment.fragments.get(0).getView();
        waitFor(() -> findText(home, label) != null);
        click(((View) text(home, label).getParent()).findViewById(R.id.menu_image));
    }

    @Test
    public void theLcCardShowsTheOffersOfTheChosenCity() {
        login("612345601", "123456", "+33");
        MainActivity main = startApp();
        tapMenu("同城探店");
        assertTrue(main.getCurrentFragment() instanceof LCCardMainFragment);
        View card = top(main);
        // The card page fills in from the server for the signed-in account; the test waits on the
        // number before checking the name.
        waitFor(() -> findText(card, "100001") != null);
        text(card, "小鹿");

        // Choosing a city pushes the city list, and picking a row pops back to the same card
        // fragment. That is why the card view kept earlier is still the one checked.
        click(card.findViewById(R.id.btn_choose_city));
        assertTrue(main.getCurrentFragment() instanceof LCCardCityFragment);
        waitFor(() -> findText(top(main), "伦敦") != null);
        clickRow(text(top(main), "伦敦"));
        assertTrue(main.getCurrentFragment() instanceof LCCardMainFragment);
        // The offers reload for 伦敦, so a shop from that city showing up confirms the pick reached
        // the card's request.
        waitFor(() -> findText(card, "唐人街老字号火锅") != null);
        text(card, "伦敦");

        clickRow(text(card, "唐人街老字号火锅"));
        assertTrue(main.getCurrentFragment() instanceof LCCardFindDetailFragment);
        View offer = top(main);
        waitFor(() -> findTextContaining(offer, "牛油锅底每日现炒") != null);
        // From an offer, btn_look_more leads on to the full store page of the same shop.
        click(offer.findViewById(R.id.btn_look_more));
        assertTrue(main.getCurrentFragment() instanceof StoreDetailFragment);
        waitFor(() -> findText(top(main), "唐人街老字号火锅") != null);
    }

    @Test
    public void aMenuLinkOpensItsPageInTheBrowserAndBackCloses() {
        MainActivity main = startApp();
        // The 关于我们 menu entry opens the same about URL that a W push link opens.
        tapMenu("关于我们");
        assertTrue(main.getCurrentFragment() instanceof QDWebExplorerFragment);
        assertEquals(server.baseUrl() + "/m/default/common/about",
                shadowOf((WebView) top(main).findViewById(R.id.webview_content)).getLastLoadedUrl());
        // Back pops the browser page and leaves MainFragment on top again.
        main.onBackPressed();
        idle(100);
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
    }

    // ---------------------------------------------------------------- pickers

    @Test
    public void theCityPickedReachesThePersonalSettingsAndTheAccount() {
        login("7700900102", "123456", "+44");
        MainActivity main = startApp();
        // With someone signed in, tab 4 shows the profile within MainFragment, so the test reads
        // the tab fragment's view rather than the top page.
        tapTab(4);
        View me = MainFragment.mainFragment.fragments.get(4).getView();
        waitFor(() -> findText(me, "阿杰") != null);
        click(me.findViewById(R.id.me_avatar));
        assertTrue(main.getCurrentFragment() instanceof MePersonalSettingFragment);
        View settings = top(main);
        // The settings page first shows the account's current city, 伦敦, so the later change is
        // visible.
        waitFor(() -> findText(settings, "伦敦") != null);

        click(settings.findViewById(R.id.text_city));
        assertTrue(main.getCurrentFragment() instanceof CityPickerFragment);
        clickRow(text(top(main), "柏林"));
        assertTrue(main.getCurrentFragment() instanceof MePersonalSettingFragment);
        // The settings page shows the picked city at once and the local store holds it. The
        // server's user 10002 record is updated asynchronously, so only that last check is polled.
        text(settings, "柏林");
        assertEquals("柏林", SPStorageUtils.getCity(main).getName_cn());
        waitFor(() -> "柏林".equals(server.store.users.get("10002").getString("address")));
    }

    @Test
    public void theDialCodePickedReachesTheLoginForm() {
        MainActivity main = startApp();
        tapTab(4);
        // With no one signed in, tab 4 pushes the login page over the main screen instead of
        // showing the profile.
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);
        click(top(main).findViewById(R.id.login_other_btn));
        assertTrue(main.getCurrentFragment() instanceof LoginOtherFragment);
        View form = top(main);

        click(form.findViewById(R.id.code_select));
        assertTrue(main.getCurrentFragment() instanceof TelCodeFragment);
        // Picking 英国 pops back to the form, which shows its dial code, +44, and stores it under
        // storage_tel_code.
        clickRow(text(top(main), "英国"));
        assertTrue(main.getCurrentFragment() instanceof LoginOtherFragment);
        text(form, "+44");
        assertEquals("+44", SPStorageUtils.get(main, "storage_tel_code", ""));
    }
}
