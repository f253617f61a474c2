/*
 * Robolectric UI tests that drive the "me" tab through the real launcher and main activity,
 * against a test server whose in-memory store they both read and change. keepAccount and
 * restoreAccount run around every test, snapshotting and then putting back uid 10001's user
 * record, favourites list and blocked set, all under the store's lock. openMe logs in, presets
 * preferences and permissions, launches the app and switches to the fifth tab. top, openSetting
 * and item then walk on to further screens, each waiting until the expected fragment is current
 * and has a view. The remaining helpers wrap Robolectric shadows for toasts, dialogs, the image
 * picker's result, the clipboard and web view loads.
 */
package com.talmetra.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lwkandroid.imagepicker.ImagePickerActivity;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.activity.LauncherActivity;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.service.module.FeedService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The "me" screens: my page, profile, tags, wallet, likes, favourites, tree hole, blacklist, feedback, static pages. */
public class MeTest extends AppTestCase {

    /**
     * Set by openMe and read by top, item, pick and the tests, so every test must reach openMe
     * (directly or through openSetting or openPersonalSetting) before using them.
     */
    private MainActivity main;
    /** 10001's account, favourites and blocks as the test found them: the server outlives the test. */
    private JSONObject savedAccount;
    /**
     * Null here means the store had no entry, which restoreAccount handles by removing the key
     * rather than storing an empty collection.
     */
    private List<String> savedFavourites;
    private Set<String> savedBlocked;

    @Before
    public void keepAccount() {
        // Holds the store's monitor so the snapshot is taken while no other code synchronizing on
        // the same store is changing it.
        synchronized (server.store) {
            // Round-tripping through JSON text makes a deep copy, so edits the test makes to the
            // live record, including nested arrays such as tags, never reach the snapshot.
            savedAccount = JSON.parseObject(account("10001").toJSONString());
            List<String> favs = server.store.favourites.get("10001");
            // Copied, because the live list may be appended to during the test and would otherwise
            // change the snapshot with it.
            savedFavourites = favs == null ? null : new ArrayList<>(favs);
            Set<String> blocked = server.store.blocked.get("10001");
            savedBlocked = blocked == null ? null : new LinkedHashSet<>(blocked);
        }
    }

    @After
    public void restoreAccount() {
        synchronized (server.store) {
            // Clearing before putAll drops any key the test added, and refilling the same object
            // keeps the store mapping to the instance it already holds.
            account("10001").clear();
            account("10001").putAll(savedAccount);
            // Put back the saved copy, or remove the key when none existed, so favourites added
            // through the service do not leak into later tests.
            if (savedFavourites == null) server.store.favourites.remove("10001");
            else server.store.favourites.put("10001", savedFavourites);
            if (savedBlocked == null) server.store.blocked.remove("10001");
            else server.store.blocked.put("10001", savedBlocked);
        }
    }

    /** Logs in as 10001, starts the app from its launcher and opens the "me" tab. */
    private MeFragment openMe() {
        // Same account, password and calling code as MsgTest uses for uid 10001, whose record the
        // tests read through account("10001").
        login("612345601", "123456", "+33");
        // Written before the launcher activity is built, so these values are already stored when
        // it starts.
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        // Granted before launch, so the picture picker flows do not stop at a storage permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the launcher through create, start and resume; follow then yields the
        // MainActivity it starts.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        main = follow(launcher, MainActivity.class);
        // The tabs are touched only after this preference has been filled, which the app does
        // during its startup.
        waitFor(() -> !"".equals(SPStorageUtils.get(null, "storage_letter_city", "")));
        // Tab views are collected in layout order; index 4 is the one whose fragment is the
        // MeFragment cast below.
        List<QMUITabView> tabs = tabs(main.findViewById(R.id.tabs), new ArrayList<>());
        tap(tabs.get(4));
        MeFragment me = (MeFragment) MainFragment.mainFragment.fragments.get(4);
        // The nickname appearing shows the profile has loaded, which every caller relies on before
        // reading the page.
        waitFor(() -> findText(me.getView(), "小鹿") != null);
        return me;
    }

    /**
     * Depth-first, pre-order walk that adds matches to out and also descends into them, so nested
     * tab views would be collected after their parent.
     */
    private static List<QMUITabView> tabs(View v, List<QMUITabView> out) {
        if (v instanceof QMUITabView) out.add((QMUITabView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tabs(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The screen on top, once it is the expected one. */
    @SuppressWarnings("unchecked")
    private <T extends QMUIFragment> T top(Class<T> kind) {
        // Both checks are needed: a fragment can be current before its view exists, and every
        // caller calls getView() on the result right away.
        waitFor(() -> kind.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().getView() != null);
        return (T) main.getCurrentFragment();
    }

    /** Opens Me → settings → the item with this label. */
    private <T extends QMUIFragment> T openSetting(int label, Class<T> kind) {
        // Always goes through openMe, so it logs in and relaunches the app; it cannot be used
        // mid-test from another screen.
        click(openMe().getView().findViewById(R.id.me_setting_btn));
        MeSettingFragment setting = top(MeSettingFragment.class);
        click(item(setting, label));
        return top(kind);
    }

    /** The settings list's row with this label. */
    private View item(MeSettingFragment setting, int label) {
        // The label's TextView is found first, then the walk climbs to the enclosing
        // QMUICommonListItemView, the view that handles the click.
        View v = text(setting.getView(), main.getString(label));
        while (!(v instanceof QMUICommonListItemView)) v = (View) v.getParent();
        return v;
    }

    private static JSONObject account(String uid) {
        // Returns the live record, not a copy, so assertions see writes the app made through the
        // server immediately.
        return server.store.users.get(uid);
    }

    private static String toast() {
        // Only the most recent toast is returned and it persists across steps, so asynchronous
        // checks wait for a specific text instead of reading it once.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * First dialog of this type that is still showing; null when none is, which lets a test assert
     * that nothing was opened.
     */
    private static Dialog shown(Class<? extends Dialog> kind) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    /** Answers the picture picker the screen opened with a picture file, as the picker does. */
    private File pick(View button) throws IOException {
        // The button starts the picker for a result; the shadow records that intent instead of
        // launching it, and the assertion checks it targets the picker activity.
        click(button);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), asked.getComponent().getClassName());
        File picture = new File(main.getCacheDir(), "picked.jpg");
        // A few bytes are enough: the test only needs an existing, non-empty file for the upload.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ArrayList<ImageBean> beans = new ArrayList<>();
        beans.add(new ImageBean(picture.getPath()));
        // Delivering RESULT_OK with one ImageBean under this key runs the screen's result handling
        // as if a user had chosen the file.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", beans));
        return picture;
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip as text, which is where the copy buttons
        // tested here put their value.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String loadedUrl(QDWebExplorerFragment web) {
        WebView view = web.getView().findViewById(R.id.webview_content);
        // A web screen either loads a URL or loads HTML data with a base URL; this waits for
        // either, and returns the URL when one was loaded, otherwise the HTML.
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null || shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadedUrl() != null ? shadowOf(view).getLastLoadedUrl()
                : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Calls a service method directly, outside any screen, and blocks until it reports success; an
     * Error callback fails the test with the server's reply.
     */
    private static void call(java.util.function.BiConsumer<JSONObject, DataServiceHandle> service, JSONObject params) {
        // A one-element array gives the anonymous handler a mutable flag it can set and waitFor
        // can poll.
        boolean[] done = new boolean[1];
        service.accept(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject json, String message) {
                done[0] = true;
            }

            @Override
            public void Error(JSONObject json) {
                throw new AssertionError("refused: " + json);
            }
        });
        waitFor(() -> done[0]);
    }

    // ---- my page ----

    @Test
    public void myPageShowsProfileWalletTagsAndMyFeed() {
        View root = openMe().getView();
        // The feed and the wallet balance load separately after the profile, so each is waited for
        // on its own.
        waitFor(() -> findText(root, "周末卢浮宫免费开放日，有人一起去吗？") != null);
        waitFor(() -> "5.0".contentEquals(((TextView) root.findViewById(R.id.me_my_money)).getText()));
        text(root, "LUDEER");
        text(root, "旅行");
        // Another user's post must not appear among the page's own posts.
        assertNull("only my own posts", findText(root, "每周日上午在Tiergarten跑步，5公里左右，欢迎一起！"));
    }

    @Test
    public void aNewBackgroundIsUploadedAndKept() throws IOException {
        MeFragment me = openMe();
        pick(me.getView().findViewById(R.id.me_bg));
        waitFor(() -> "背景已更换".equals(toast()));
        // The upload dialog must be gone once the success toast has appeared.
        assertFalse(me.tipDialog.isShowing());
        String bg = account("10001").getString("space_bg");
        // The stored background must be a file URL on the test server, proving the upload went
        // through before the account was updated.
        assertTrue(bg, bg.startsWith(server.baseUrl() + "/files/"));
    }

    @Test
    public void aFailedUploadClosesTheUploadDialog() throws IOException {
        MeFragment me = openMe();
        // The pick and the wait both run inside restartServer's block, the window in which this
        // test expects the upload to fail; the test then only requires the tip dialog to have been
        // closed.
        restartServer(() -> {
            try {
                pick(me.getView().findViewById(R.id.me_bg));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            waitFor(() -> me.tipDialog != null && !me.tipDialog.isShowing());
        });
        // Nothing was stored, so the failed upload left the account unchanged.
        assertNull(account("10001").getString("space_bg"));
    }

    // ---- personal settings ----

    private MePersonalSettingFragment openPersonalSetting() {
        click(openMe().getView().findViewById(R.id.btn_edit_userinfo));
        MePersonalSettingFragment setting = top(MePersonalSettingFragment.class);
        // Waits until the form has been filled from the stored profile, so the test edits a loaded
        // form.
        waitFor(() -> "小鹿".contentEquals(setting.textNickname.getText()));
        return setting;
    }

    private static void save(QMUIFragment screen) {
        // The save button is found by its visible text rather than by an id.
        click(text(screen.getView(), "保存"));
    }

    @Test
    public void personalSettingsAreSavedAndShowOnMyPage() throws Exception {
        MePersonalSettingFragment setting = openPersonalSetting();
        View root = setting.getView();
        assertTrue("sex as stored: woman", setting.rbWoman.isChecked());
        setting.textNickname.setText("小鹿鹿");
        setting.textEmail.setText("lulu@mail.example");
        click(root.findViewById(R.id.rb_man));

        click(root.findViewById(R.id.text_birthday));
        // The click opens a DatePickerDialog, which is the latest dialog; months are zero-based,
        // so (1999, 0, 2) yields "1999-01-02".
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1999, 0, 2);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1999-01-02", setting.textBirthday.getText().toString());

        click(root.findViewById(R.id.text_city));
        CityPickerFragment cities = top(CityPickerFragment.class);
        ListView list = cities.getView().findViewById(R.id.listview);
        // Scans the adapter for the city by its Chinese name and clicks that position; if it is
        // absent nothing is clicked and the waits below time out.
        for (int i = 0; i < list.getCount(); i++) {
            if ("伦敦".equals(((City) list.getItemAtPosition(i)).getName_cn())) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        // Lets the picker's return transaction run before checking which screen is on top.
        idle(50);
        top(MePersonalSettingFragment.class);
        // The city is written to the account as soon as it is picked, before save is pressed, so
        // this waits on the store.
        waitFor(() -> "2".equals(account("10001").getString("city_id")));
        assertEquals("伦敦", setting.textCity.getText().toString());

        save(setting);
        waitFor(() -> "小鹿鹿".equals(account("10001").getString("nickname")));
        JSONObject me = account("10001");
        assertEquals("lulu@mail.example", me.getString("email"));
        assertEquals("1999-01-02", me.getString("birth"));
        // Clicking rb_man is what turns the stored sex from the woman value into "2".
        assertEquals("2", me.getString("sex"));
        assertEquals("伦敦", me.getString("address"));

        File picture = pick(root.findViewById(R.id.btn_change_avatar));
        // Polls with Thread.sleep instead of waitFor so the main looper does not run in between;
        // it stops once the avatar no longer ends with the default file name, or after ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (account("10001").getString("avatar").endsWith("user_10001.png") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Uploaded. The page then previews the file, which Robolectric can't decode: gone, the
        // preview stays empty (the main looper runs only when this thread lets it).
        assertTrue(picture.delete());
        // The locally cached current user must end up with the same avatar URL the server stored.
        waitFor(() -> account("10001").getString("avatar").equals(SPStorageUtils.getCurUser(null).getAvatar()));

        // Back on the main screen, the me page must show the new nickname, proving it refreshed
        // after the edit.
        main.popBackStack();
        top(MainFragment.class);
        MeFragment page = (MeFragment) MainFragment.mainFragment.fragments.get(4);
        waitFor(() -> findText(page.getView(), "小鹿鹿") != null);
    }

    @Test
    public void anEmptyNicknameOrAnInvalidEmailIsRefused() {
        MePersonalSettingFragment setting = openPersonalSetting();
        // A single space counts as an empty nickname and is refused.
        setting.textNickname.setText(" ");
        save(setting);
        waitFor(() -> "请输入昵称".equals(toast()));
        setting.textNickname.setText("小鹿鹿");
        setting.textEmail.setText("lulu@");
        save(setting);
        waitFor(() -> "请输入正确的邮箱地址".equals(toast()));
        // Neither refused save reached the server: nickname and email keep their original values.
        assertEquals("小鹿", account("10001").getString("nickname"));
        assertEquals("xiaolu@mail.example", account("10001").getString("email"));
    }

    // ---- tags ----

    @Test
    public void myTagsAreChosenWithinEachCategorysLimit() {
        MeFragment page = openMe();
        click(page.getView().findViewById(R.id.btn_edit_tags));
        MeTagsFragment tags = top(MeTagsFragment.class);
        View root = tags.getView();
        waitFor(() -> findText(root, "摄影") != null);
        click(text(root, "摄影"));
        click(text(root, "跑步"));
        // Selecting a fourth tag in a category that already holds three is refused at once, so the
        // toast is read without waiting.
        click(text(root, "美食")); // a fourth one in a category of three
        assertEquals("分类最多选择3个", toast());
        // Tapping a selected tag again deselects it.
        click(text(root, "旅行")); // taken back
        save(tags);
        top(MainFragment.class);
        waitFor(() -> findText(page.getView(), "摄影") != null);
        assertNull(findText(page.getView(), "旅行"));
        List<String> kept = new ArrayList<>();
        for (Object t : account("10001").getJSONArray("tags")) kept.add(((JSONObject) t).getString("name"));
        // Sorted, because the order the server keeps tags in is not what is being tested; the
        // expected list is the three remaining tags after the changes above.
        kept.sort(null);
        assertEquals("[学生, 摄影, 跑步]", kept.toString());
    }

    // ---- wallet ----

    @Test
    public void theWalletListsItsRecordsAndShowsItsRules() {
        click(openMe().getView().findViewById(R.id.me_money_btn1));
        MeMoneyFragment money = top(MeMoneyFragment.class);
        View root = money.getView();
        waitFor(() -> findText(root, "新人红包") != null);
        // Records show amounts with two decimals and a sign, whereas the me page showed the
        // balance as "5.0".
        text(root, "+5.00");
        assertEquals("5.00", ((TextView) root.findViewById(R.id.money_value)).getText().toString());
        click(root.findViewById(R.id.btn_rule));
        QDWebExplorerFragment web = top(QDWebExplorerFragment.class);
        // The rules page is the web screen's loaded content, which must contain the rules title.
        assertTrue(loadedUrl(web).contains("零钱包规则"));
    }

    // ---- likes ----

    @Test
    public void theLikesListShowsWhoLikesMe() {
        click(openMe().getView().findViewById(R.id.me_money_btn2));
        MeDigFragment dig = top(MeDigFragment.class);
        waitFor(() -> findText(dig.getView(), "Mia") != null);
        text(dig.getView(), "阿杰");
    }

    @Test
    public void removingALikerIsRefusedAsTheyAreNotBlocked() {
        click(openMe().getView().findViewById(R.id.me_money_btn2));
        MeDigFragment dig = top(MeDigFragment.class);
        waitFor(() -> findText(dig.getView(), "Mia") != null);
        // Removing a liker is refused by the server with a "not blocked" toast, and both likers
        // stay listed.
        click(dig.getView().findViewById(R.id.btn_delete));
        waitFor(() -> "该用户未被屏蔽".equals(toast()));
        text(dig.getView(), "Mia");
        text(dig.getView(), "阿杰");
    }

    // ---- favourites, tree hole, blacklist ----

    @Test
    public void myFavouritesListTheFeedsIFavourited() {
        // Logs in first so the favourite is made as uid 10001; openSetting then logs in again and
        // relaunches.
        login("612345601", "123456", "+33");
        JSONObject fav = new JSONObject();
        fav.put("id", "107");
        fav.put("type", "feed");
        // Feed 107 is favourited through the service directly, and restoreAccount removes it from
        // the store afterwards.
        call(ContentService::doFav, fav);
        MeFavFragment favs = openSetting(R.string.me_setting_fav, MeFavFragment.class);
        waitFor(() -> findText(favs.getView(), "每周日上午在Tiergarten跑步，5公里左右，欢迎一起！") != null);
    }

    @Test
    public void myTreeHolePostsAreListed() {
        MeTreeFragment tree = openSetting(R.string.me_setting_tree, MeTreeFragment.class);
        waitFor(() -> findText(tree.getView(), "有些话只想说给陌生人听：我好像喜欢上了语言班的同学。") != null);
        text(tree.getView(), "沉默的树");
    }

    @Test
    public void someoneBlockedIsListedAndUnblocked() {
        // Blocks uid 10002 through the service with status "1", so the blacklist has an entry to
        // remove.
        login("612345601", "123456", "+33");
        JSONObject block = new JSONObject();
        block.put("to_uid", "10002");
        block.put("status", "1");
        call(FeedService::shield, block);
        MeBlackFragment black = openSetting(R.string.me_setting_black, MeBlackFragment.class);
        waitFor(() -> findText(black.getView(), "阿杰") != null);
        click(black.getView().findViewById(R.id.btn_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Unblocking asks for confirmation in a dialog, and only the confirm button sends the
        // request.
        click(text(confirm.getWindow().getDecorView(), "确定"));
        waitFor(() -> "已取消屏蔽".equals(toast()));
        waitFor(() -> findText(black.getView(), "阿杰") == null);
        // The blocked set must be empty afterwards; restoreAccount puts back whatever was there
        // before.
        assertTrue(server.store.blocked.get("10001").isEmpty());
    }

    // ---- contact ----

    @Test
    public void feedbackIsSentAndTheWechatIdCopied() {
        MeContactFragment contact = openSetting(R.string.me_setting_contact, MeContactFragment.class);
        View root = contact.getView();
        ((EditText) root.findViewById(R.id.text_words)).setText("订单什么时候发货？");
        ((EditText) root.findViewById(R.id.text_email)).setText("xiaolu@mail.example");
        click(root.findViewById(R.id.btn_wechat));
        Dialog wechat = ShadowDialog.getLatestDialog();
        // The copy button sits inside the dialog's window, not the fragment's view, hence the
        // decor view search.
        click(text(wechat.getWindow().getDecorView(), main.getString(R.string.me_contact_wx_copy)));
        assertEquals("talmetra", clipboard());
        // Dismissed so the success dialog checked after submitting is the only one showing.
        wechat.dismiss();

        click(text(root, "提交"));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.me_contact_success)) != null);
        // After a successful submission the contact screen has already returned to the settings
        // screen.
        assertTrue(main.getCurrentFragment() instanceof MeSettingFragment);
    }

    @Test
    public void feedbackWithoutWordsOrEmailIsNotSent() {
        MeContactFragment contact = openSetting(R.string.me_setting_contact, MeContactFragment.class);
        View root = contact.getView();
        ((EditText) root.findViewById(R.id.text_email)).setText("xiaolu@mail.example");
        // With no words, the refusal toast is shown synchronously, so it is read without waiting.
        click(text(root, "提交"));
        assertEquals("请输入留言", toast());
        ((EditText) root.findViewById(R.id.text_words)).setText("订单什么时候发货？");
        ((EditText) root.findViewById(R.id.text_email)).setText("");
        click(text(root, "提交"));
        assertEquals("请输入邮箱", toast());
        // No tip dialog appeared and the screen stayed put, so neither refused submission was
        // sent.
        assertNull(shown(QMUITipDialog.class));
        assertTrue(main.getCurrentFragment() instanceof MeContactFragment);
    }

    // ---- static pages ----

    @Test
    public void theStaticPagesOpenInTheWebViewAndTheInviteCodeIsCopied() {
        MeFragment page = openMe();
        click(page.getView().findViewById(R.id.me_invite_btn));
        // The invite button copies the page's invite code to the clipboard.
        assertEquals("LUDEER", clipboard());
        click(page.getView().findViewById(R.id.me_degree_desc));
        assertEquals("http://www.mall.example/m/default/common/upgradedesc", loadedUrl(top(QDWebExplorerFragment.class)));
        // Each web page is popped before the next link, so the me page is on top again when it is
        // clicked.
        main.popBackStack();
        top(MainFragment.class);
        click(page.getView().findViewById(R.id.msg_btn2));
        assertEquals("http://www.mall.example/m/default/mall/logisticsdesc", loadedUrl(top(QDWebExplorerFragment.class)));
        main.popBackStack();
        top(MainFragment.class);
        click(page.getView().findViewById(R.id.me_setting_btn));
        // The privacy and user agreement links live in settings, and popping a web page there
        // returns to settings rather than the main screen.
        click(item(top(MeSettingFragment.class), R.string.me_setting_privacy));
        assertEquals("http://www.app.example/m/default/common/privacyPolicy", loadedUrl(top(QDWebExplorerFragment.class)));
        main.popBackStack();
        click(item(top(MeSettingFragment.class), R.string.me_setting_user_protocol));
        assertEquals("http://www.app.example/m/default/common/userAgreement", loadedUrl(top(QDWebExplorerFragment.class)));
    }
}
