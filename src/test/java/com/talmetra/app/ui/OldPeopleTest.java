/*
 * Robolectric tests for the older profile and people screens: my page and another user's page,
 * cover and avatar photos, profile and tag editing, the likes lists, finding people by tag, the
 * blacklist, and the contact page. Most expected values are computed from `server.store` rather
 * than written in, so they follow the seed data. pickAndCrop plays both outside screens a photo
 * passes through: the picker's result is fed to the app's photo screen, which is forwarded to the
 * caller, and then the crop screen's result is delivered. The helpers lay lists out at a fixed
 * size, then find rows by the text they show or collect texts as sorted sets, so a check does not
 * depend on row order.
 */
package com.talmetra.app.ui;

import static com.talmetra.app.ui.OldAccountTest.confirm;
import static com.talmetra.app.ui.OldAccountTest.newMobile;
import static com.talmetra.app.ui.OldAccountTest.openHub;
import static com.talmetra.app.ui.OldAccountTest.register;
import static com.talmetra.app.ui.OldAccountTest.shellOnMine;
import static com.talmetra.app.ui.OldAccountTest.toasted;
import static com.talmetra.app.ui.OldAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.constant.Code;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.User;
import com.talmetra.app.service.module.UserInfoService;
import com.talmetra.app.ui.home.FeedTest;
import com.talmetra.app.widget.wheel.WheelView;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The older generation's profile and people jobs: my page, another user's page, editing my
 * profile and tags, the likes lists, finding people, the blacklist and the contact page.
 */
public class OldPeopleTest extends AppTestCase {

    /**
     * The store's live JSON for that uid, or null if there is none; changes the app sends to the
     * server show up here.
     */
    private static JSONObject account(String uid) {
        return server.store.users.get(uid);
    }

    /** A fresh account, signed in as the login screen keeps it. */
    private static User newUser() {
        // Registers a new mobile with the password "secret", then signs in with the +49 code,
        // returning the signed-in user.
        String mobile = newMobile();
        register(mobile, "secret");
        return oldLogin(mobile, "secret", "+49");
    }

    /** Lays a list out tall enough to hold all its rows. */
    private static ListView laidOut(ListView list) {
        // Measures and lays the list out at exactly 480 × 4000 px, so it creates child views for
        // every row that fits in that height; rows below that are not children and are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The texts of the list's rows' views with that id. */
    private static Set<String> shown(ListView list, int id) {
        // Results go into a TreeSet, so they are sorted and duplicates collapse; rows without a
        // view of that id are skipped, and callers compare them as sets.
        laidOut(list);
        Set<String> texts = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** The clickable view of the list row that shows the text (the row, or an item of a header). */
    private static View listRow(ListView list, String text) {
        // For the first row holding the text, it walks up from the matched view until it reaches a
        // view with a click listener, stopping at the row itself. So a header item with its own
        // listener is returned instead of the whole row.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = findText(list.getChildAt(i), text);
            if (v == null) continue;
            while (v != list.getChildAt(i) && !v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        // Raised when no laid-out row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /** Whether the user page (MineFragment) under root lists a post with that text (after its tag). */
    private static boolean lists(View root, String post) {
        // Looks for the post's text anywhere in a row, because the row shows a tag in front of it.
        return findTextContaining(laidOut(root.findViewById(R.id.list)), post) != null;
    }

    /** The nicknames of the users with these uids. */
    private static Set<String> nicknames(List<String> uids) {
        // Sorted set, so two users with the same nickname count once. Each uid must exist in the
        // store.
        Set<String> names = new TreeSet<>();
        for (String uid : uids) names.add(account(uid).getString("nickname"));
        return names;
    }

    /** Those who like uid, as the server keeps them. */
    private static List<String> likersOf(String uid) {
        List<String> uids = new ArrayList<>();
        // Scans every stored user and takes those whose "digs" array holds uid; the result follows
        // the store's iteration order.
        for (JSONObject a : server.store.users.values()) if (a.getJSONArray("digs").contains(uid)) uids.add(a.getString("uid"));
        return uids;
    }

    /**
     * Picks a photo as a user does: the app's photo screen hands on to PictureSelector, whose
     * answer is that file; then uCrop, whose answer is the cropped copy.
     */
    private static void pickAndCrop(Activity host, Intent toPhotoScreen) throws Exception {
        // A seed image is copied into the app's files dir so there is a real file to hand over as
        // the picked photo.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (InputStream in = server.StubServer.class.getResourceAsStream("/server/files/user_10002.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PhotoSelectActivity photos = Robolectric.buildActivity(PhotoSelectActivity.class, toPhotoScreen).setup().get();
        // The photo screen starts the picker for a result as soon as it is set up; that request is
        // answered here with one image.
        Intent toPicker = shadowOf(photos).getNextStartedActivityForResult().intent;
        LocalMedia media = LocalMedia.parseLocalMedia(photo.getPath(), 0, PictureMimeType.ofImage());
        media.setRealPath(photo.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(photos).receiveResult(toPicker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // On getting the picker's result, the photo screen must finish; its own result is then
        // passed to the host as the answer to the host's request.
        assertTrue(photos.isFinishing());
        shadowOf(host).receiveResult(toPhotoScreen, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        idle(50);

        // The host then starts the crop screen. The photo is copied to the crop screen's output
        // URI path, which stands for the cropped file, and the same URI is returned.
        Intent toCrop = shadowOf(host).getNextStartedActivityForResult().intent;
        Uri out = toCrop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(photo.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(host).receiveResult(toCrop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idle(50);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void myPageShowsMyProfileAndMyPosts() {
        User me = oldLogin("612345601", "123456", "+33");
        MainActivity main = shellOnMine("小鹿");
        View page = main.findViewById(R.id.tab_mine);
        JSONObject account = account(me.getId());
        // The hint is built from the account's level.level_upgrade, so it checks the number shown
        // against the store.
        String upgrade = "还需要" + account.getJSONObject("level").getIntValue("level_upgrade") + "个赞升级";
        assertEquals(upgrade, ((TextView) page.findViewById(R.id.upgrade_txt)).getText().toString());
        // The received-likes count is the number of stored users whose digs hold this uid; the
        // sent count is the size of the user's own digs.
        assertEquals(likersOf(me.getId()).size() + " 我收到的赞", ((TextView) page.findViewById(R.id.get_tip)).getText().toString());
        assertEquals(account.getJSONArray("digs").size() + " 我赞过的人", ((TextView) page.findViewById(R.id.send_tip)).getText().toString());
        assertEquals("巴黎 | 编辑", ((TextView) page.findViewById(R.id.city_edit)).getText().toString());
        for (Object t : account.getJSONArray("tags")) assertNotNull(findText(page, ((JSONObject) t).getString("name")));
        assertEquals(View.GONE, page.findViewById(R.id.send_msg).getVisibility()); // no message to myself
        // My posts, not the others'.
        waitFor(() -> lists(page, "周末卢浮宫免费开放日，有人一起去吗？"));
        // A post by another user must not appear on my page.
        assertFalse(lists(page, "每周日上午在Tiergarten跑步，5公里左右，欢迎一起！"));
    }

    @Test
    public void myPageTakesANewCoverPicture() throws Exception {
        User me = newUser();
        MainActivity main = shellOnMine(me.getNickname());
        // A new account has no space_bg, so any value after the pick comes from this upload.
        assertNull(account(me.getId()).getString("space_bg"));
        click(main.findViewById(R.id.tab_mine).findViewById(R.id.user_bg));
        Intent toPhotos = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(toPhotos.getBooleanExtra("type", false)); // one photo
        pickAndCrop(main, toPhotos);
        toasted("背景已更换");
        String cover = account(me.getId()).getString("space_bg");
        // The saved cover must be a URL under the server's /files/ path.
        assertTrue(cover, cover.startsWith(server.baseUrl() + "/files/"));
    }

    @Test
    public void whoLikedMeAndWhomILiked() {
        User me = oldLogin("612345601", "123456", "+33");
        MainActivity main = shellOnMine("小鹿");
        click(main.findViewById(R.id.tab_mine).findViewById(R.id.get_tip));
        DigUserListActivity got = follow(main, DigUserListActivity.class);
        assertEquals("我收到的赞", ((TextView) got.findViewById(R.id.title)).getText().toString());
        ListView list = got.findViewById(R.id.list);
        waitFor(() -> !shown(list, R.id.nickname).isEmpty());
        // Both sides are sorted sets of nicknames, so list order does not matter.
        assertEquals(nicknames(likersOf(me.getId())), shown(list, R.id.nickname));

        click(main.findViewById(R.id.tab_mine).findViewById(R.id.send_tip));
        DigUserListActivity sent = follow(main, DigUserListActivity.class);
        ListView list2 = sent.findViewById(R.id.list);
        waitFor(() -> !shown(list2, R.id.nickname).isEmpty());
        List<String> liked = new ArrayList<>();
        for (Object uid : account(me.getId()).getJSONArray("digs")) liked.add((String) uid);
        // The sent list must show exactly the users in my own digs array.
        assertEquals(nicknames(liked), shown(list2, R.id.nickname));
    }

    @Test
    public void anotherUsersPageAndAPrivateMessageToThem() {
        // Signs in as user 10002, whose sent likes include user 10001, and opens that user's page
        // from the list.
        oldLogin("7700900102", "123456", "+44"); // 阿杰, who likes 小鹿
        MainActivity main = shellOnMine("阿杰");
        click(main.findViewById(R.id.tab_mine).findViewById(R.id.send_tip));
        DigUserListActivity liked = follow(main, DigUserListActivity.class);
        ListView list = liked.findViewById(R.id.list);
        waitFor(() -> shown(list, R.id.nickname).contains("小鹿"));
        click(listRow(list, "小鹿"));
        UserPageActivity page = follow(liked, UserPageActivity.class);
        View root = page.findViewById(R.id.user_fragment);
        TextView likes = root.findViewById(R.id.get_tip);
        waitFor(() -> findText(root, "小鹿") != null && likes.length() > 0);
        // On someone else's page, the received-likes label uses TA instead of 我, with that user's
        // count from the store.
        assertEquals(likersOf("10001").size() + " TA收到的赞", likes.getText().toString());
        // The settings control is hidden when the page is not mine.
        assertEquals(View.GONE, root.findViewById(R.id.setting).getVisibility());
        waitFor(() -> lists(root, "周末卢浮宫免费开放日，有人一起去吗？")); // her posts

        click(root.findViewById(R.id.send_msg));
        Intent chat = shadowOf(page).getNextStartedActivity();
        // The message intent carries a URI but no class, so the test resolves it through the
        // package manager to find the screen it opens.
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        assertEquals("10001", chat.getData().getQueryParameter("targetId"));
        assertEquals("小鹿", chat.getData().getQueryParameter("title"));

        // Signed out, the message button asks for a login first.
        ConfigManager.logout(page);
        // After logout, the same button sends the user to the login-first screen instead of the
        // chat.
        click(root.findViewById(R.id.send_msg));
        assertEquals(LoginBeforeActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editMyProfile() throws Exception {
        // fetchInit loads the shared data before the profile screens need it, such as the city and
        // tag lists.
        fetchInit();
        User me = newUser();
        MainActivity main = shellOnMine(me.getNickname());
        waitFor(() -> ConfigManager.getUserJson() != null);
        click(main.findViewById(R.id.tab_mine).findViewById(R.id.edit));
        EditInfoActivity edit = follow(main, EditInfoActivity.class);
        assertEquals(me.getNickname(), ((TextView) edit.findViewById(R.id.nickname)).getText().toString());

        // The avatar: picked, cropped and uploaded at once.
        String avatar = account(me.getId()).getString("avatar");
        click(edit.findViewById(R.id.change_avatar));
        pickAndCrop(edit, shadowOf(edit).getNextStartedActivityForResult().intent);
        // Avatar changes must first reach the server, then the locally saved user, which gets the
        // same URL.
        waitFor(() -> !avatar.equals(account(me.getId()).getString("avatar")));
        waitFor(() -> account(me.getId()).getString("avatar").equals(ConfigManager.getUser().getAvatar()));

        // The city: picked from the city list and sent at once.
        click(edit.findViewById(R.id.location));
        Intent toCities = shadowOf(edit).getNextStartedActivityForResult().intent;
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toCities).setup().get();
        click(listRow(cities.findViewById(R.id.list), "伦敦"));
        assertTrue(cities.isFinishing());
        shadowOf(edit).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("伦敦", ((TextView) edit.findViewById(R.id.location)).getText().toString());
        waitFor(() -> "伦敦".equals(account(me.getId()).getString("address")));
        // Picking the city saves both the name and its city_id, "2".
        assertEquals("2", account(me.getId()).getString("city_id"));

        // The birthday: not one in the future.
        click(edit.findViewById(R.id.birth));
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView years = picker.findViewById(R.id.year_wheel);
        // Index 100 is next year, so index 99 is the current year and 99 − 30 is thirty years
        // back. A future year is refused with a toast, and the dialog stays open.
        years.setCurrentItem(100); // next year
        click(picker.findViewById(R.id.btnOK));
        assertEquals("我们现在只为地球人服务", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        years.setCurrentItem(99 - 30); // thirty years ago
        click(picker.findViewById(R.id.btnOK));
        assertFalse(picker.isShowing());
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        // The screen shows the month without a leading zero ("-7-15"), while the server stores
        // "-07-15".
        assertEquals(year + "-7-15", ((TextView) edit.findViewById(R.id.birth)).getText().toString());

        type(edit, R.id.nickname, "改过的名字");
        click(edit.findViewById(R.id.sex_girl));
        type(edit, R.id.mail, "not-an-address");
        click(edit.findViewById(R.id.save));
        // An invalid email stops the save: the toast is shown and the screen stays open.
        toasted("请输入正确的邮箱地址");
        assertFalse(edit.isFinishing());
        type(edit, R.id.mail, "me@mail.example");
        click(edit.findViewById(R.id.save));
        waitFor(edit::isFinishing);
        JSONObject saved = account(me.getId());
        assertEquals("改过的名字", saved.getString("nickname"));
        assertEquals(year + "-07-15", saved.getString("birth"));
        assertEquals("me@mail.example", saved.getString("email"));
        assertEquals("伦敦", saved.getString("address"));
        // The assertion message is the first argument; the store is expected to hold the sex value
        // as Code.SEX_GIRL.
        assertEquals("a woman, as the store codes it", Code.SEX_GIRL, saved.getString("sex"));

        // Someone whose sex the newer screens set, a woman, has the girl icon in 找人.
        String mobile = newMobile();
        // A name unique to this run is built from the tail of the fresh mobile, and the newer
        // UserInfoService sets it with sex Code.SEX_GIRL.
        String her = "她" + mobile.substring(6);
        register(mobile, "secret");
        login(mobile, "secret", "+49");
        JSONObject params = new JSONObject();
        params.put("nickname", her);
        params.put("sex", Code.SEX_GIRL);
        FeedTest.call(UserInfoService::update, params);
        ListView people = Robolectric.buildActivity(UserListActivity.class).setup().get().findViewById(R.id.list);
        waitFor(() -> shown(people, R.id.name).contains(her));
        ImageView icon = listRow(people, her).findViewById(R.id.icon_sex);
        // The people list must show this user with the sex_girl drawable, read back from the
        // drawable's shadow.
        assertEquals(R.mipmap.sex_girl, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chooseMyTagsFromMyProfile() {
        fetchInit();
        User me = newUser();
        MainActivity main = shellOnMine(me.getNickname());
        View page = main.findViewById(R.id.tab_mine);
        // With no tags yet, the add-tag prompt shows on my page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_tag).getVisibility()); // none yet
        waitFor(() -> ConfigManager.getUserJson() != null);
        click(page.findViewById(R.id.edit));
        EditInfoActivity edit = follow(main, EditInfoActivity.class);
        click(edit.findViewById(R.id.tag_layout));
        Intent toTags = shadowOf(edit).getNextStartedActivityForResult().intent;
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, toTags).setup().get();
        View root = tags.findViewById(R.id.tags_layout);
        click(tags.findViewById(R.id.save));
        // Saving with nothing picked is refused with a toast.
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        click(text(root, "旅行"));
        click(text(root, "摄影"));
        click(text(root, "跑步"));
        click(text(root, "美食")); // a fourth in a category of three
        // A fourth tag in a category capped at three is refused; unticking one frees a slot for
        // the next pick.
        assertEquals("此分类最多选择3个", ShadowToast.getTextOfLatestToast());
        click(text(root, "旅行")); // taken back
        click(text(root, "学生"));
        click(tags.findViewById(R.id.save));
        waitFor(tags::isFinishing);
        Set<String> kept = new TreeSet<>();
        for (Object t : account(me.getId()).getJSONArray("tags")) kept.add(((JSONObject) t).getString("name"));
        // The saved set is the three remaining picks, and the TreeSet gives its toString a fixed,
        // sorted order.
        assertEquals("[学生, 摄影, 跑步]", kept.toString());
        // The profile shows the first of them, my page all of them when it comes back.
        shadowOf(edit).receiveResult(toTags, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("摄影", ((TextView) edit.findViewById(R.id.tag)).getText().toString());
        // Switching to another tab and back makes my page show the new tags, which also hides the
        // add-tag prompt.
        click(main.findViewById(R.id.rb_tab_info));
        click(main.findViewById(R.id.rb_tab_mine));
        waitFor(() -> findText(page, "学生") != null);
        assertEquals(View.GONE, page.findViewById(R.id.add_tag).getVisibility());
    }

    @Test
    public void findPeopleByATagAndChatWithThem() {
        fetchInit();
        User me = oldLogin("612345601", "123456", "+33");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_tab_index));
        View index = main.findViewById(R.id.tab_index);
        waitFor(() -> findText(index, "发现好友") != null);
        View module = findText(index, "发现好友");
        while (module.findViewById(R.id.more) == null) module = (View) module.getParent();
        click(module.findViewById(R.id.more));
        UserListActivity people = follow(main, UserListActivity.class);
        ListView list = people.findViewById(R.id.list);
        waitFor(() -> shown(list, R.id.name).contains("阿杰"));
        // The people list leaves out the signed-in user.
        assertFalse(shown(list, R.id.name).contains(me.getNickname()));

        // Filter by a tag: only those who have it.
        click(people.findViewById(R.id.scan_desc));
        Intent toTags = shadowOf(people).getNextStartedActivityForResult().intent;
        TagsActivity picker = Robolectric.buildActivity(TagsActivity.class, toTags).setup().get();
        // In picking mode the tag screen hides save, and one tap returns the tag and finishes.
        assertEquals(View.GONE, picker.findViewById(R.id.save).getVisibility());
        click(text(picker.findViewById(R.id.tags_layout), "吃货"));
        assertTrue(picker.isFinishing());
        shadowOf(people).receiveResult(toTags, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("吃货", ((TextView) people.findViewById(R.id.filter_tag)).getText().toString());
        List<String> tagged = new ArrayList<>();
        // The expected rows are every other stored user holding the tag with id 31, the tag that
        // is picked.
        for (JSONObject a : server.store.users.values()) {
            if (a.getString("uid").equals(me.getId())) continue;
            for (Object t : a.getJSONArray("tags")) if ("31".equals(((JSONObject) t).getString("id"))) tagged.add(a.getString("uid"));
        }
        waitFor(() -> shown(list, R.id.name).equals(nicknames(tagged)));

        click(listRow(list, "阿杰").findViewById(R.id.send_msg));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("10002", chat.getData().getQueryParameter("targetId"));
        assertEquals("阿杰", chat.getData().getQueryParameter("title"));

        // Tapping the filter bar removes the filter: the bar hides and users without the tag come
        // back.
        click(people.findViewById(R.id.filter_tag_layout)); // the filter taken off
        assertEquals(View.GONE, people.findViewById(R.id.filter_layout).getVisibility());
        waitFor(() -> shown(list, R.id.name).contains("Mia"));
    }

    @Test
    public void unblockSomeoneFromTheBlacklist() {
        List<String> others = new ArrayList<>();
        // Ten extra accounts are registered, then all ten are added to the blacklist after user
        // 10002. That way 10002 falls on the second page, which only loads when the list's end is
        // laid out.
        for (int i = 0; i < 10; i++) others.add(register(newMobile(), "secret").getId());
        User me = newUser();
        boolean[] blocked = new boolean[1];
        // Blocking goes through the app's API with "1", and waits for onSuccess before touching
        // the store's list.
        NormalManager.instance().shieldUser("10002", "1", new OldAccountTest.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                blocked[0] = true;
            }
        });
        waitFor(() -> blocked[0]);
        // Ten blocked after 阿杰 put 阿杰 on the second page, which loads as the list's end shows.
        server.store.blocked.get(me.getId()).addAll(others);
        BlackListActivity black = followFromHub(me, R.id.black_list_layout, BlackListActivity.class);
        ListView list = black.findViewById(R.id.list);
        waitFor(() -> shown(list, R.id.nickname).contains("阿杰"));
        click(listRow(list, "阿杰").findViewById(R.id.remove));
        confirm();
        // After the removal, the list shows exactly the ten others, and the server no longer holds
        // 10002.
        waitFor(() -> shown(list, R.id.nickname).equals(nicknames(others)));
        assertFalse(server.store.blocked.get(me.getId()).contains("10002"));
    }

    @Test
    public void contactUsAndSendFeedback() {
        User me = newUser();
        ContactUsActivity contact = followFromHub(me, R.id.link_layout, ContactUsActivity.class);
        View commit = contact.findViewById(R.id.commit);
        type(contact, R.id.edit_feedback, "希望能加上夜间模式");
        click(commit); // no email yet: nothing is sent
        assertNull(ShadowToast.getTextOfLatestToast());
        // "me@mail" has no dot after the @ and is refused with a format toast; the full address is
        // sent and the screen closes.
        type(contact, R.id.mail, "me@mail");
        click(commit);
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
        type(contact, R.id.mail, "me@mail.example");
        click(commit);
        waitFor(contact::isFinishing);

        click(Robolectric.buildActivity(ContactUsActivity.class).setup().get().findViewById(R.id.mobile_layout));
        Dialog call = ShadowDialog.getLatestDialog();
        // The call row asks for confirmation in a dialog before starting an intent with a tel: URI
        // for the same number.
        assertEquals("联系此号码：+4900000000000", ((TextView) call.findViewById(R.id.content)).getText().toString());
        click(call.findViewById(R.id.btnOK));
        assertEquals("tel:+4900000000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** From the shell's "mine" tab through the settings hub's row to its page. */
    private static <T extends Activity> T followFromHub(User me, int row, Class<T> page) {
        SystemSettingActivity hub = openHub(shellOnMine(me.getNickname()));
        click(hub.findViewById(row));
        return follow(hub, page);
    }
}
