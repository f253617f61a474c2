/*
 * Exercises the older notice screens end to end in Robolectric against a stub server that is reset
 * before each test. It also supplies the helpers OldHoleTest imports. signIn sets the session and
 * the current city, noticeTab and page reach a category's list inside the msg tab's pager, and
 * column reads a list's adapter items. listRow, shows and header lay the list out tall so that
 * every row exists as a child view. Server state is read through NoticeManager with a flag-array
 * listener that waitFor polls, and pickPhoto feeds a picture through PhotoSelectActivity's result
 * chain by hand.
 */
package com.talmetra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.widget.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The older generation's notices ("告示", the shell's msg tab): the categories and their filters,
 * a notice's page, publishing in each form, and my notices.
 */
public class OldNoticeTest extends AppTestCase {

    /**
     * Seeded titles the tests compare list columns against. WANTED's age matters to the time
     * filter in theFilterNarrowsByTypeTimeAndTags.
     */
    static final String HOUSE = "巴黎13区两室一厅合租，近地铁7号线"; // 701, by 阿杰 (10002)
    static final String WANTED = "求短租一个月，女生"; // 705, by Mia, two weeks old
    static final String DESK = "搬家出售宜家书桌和椅子"; // 702, by Mia

    /** Each test starts from the seed's notices. */
    @Before
    public void freshServer() throws Exception {
        // The lambda adds no setup beyond the restart itself.
        restartServer(() -> { });
    }

    /** Signs in as LoginActivity does, the user's city (Paris) becoming the current one. */
    static User signIn(String mobile, String code) {
        // Init data is fetched before logging in, and every seeded user signs in with the same
        // password.
        fetchInit();
        User me = oldLogin(mobile, "123456", code);
        CityInfo paris = new CityInfo();
        paris.id = "1";
        paris.name = "Paris";
        paris.nameCn = "巴黎";
        // The hand-built city is saved after oldLogin, so the current city is Paris from here on,
        // whichever user signed in.
        ConfigManager.saveCurCity(paris);
        return me;
    }

    /** The older shell on its msg tab: the notice categories. */
    static MainActivity noticeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(300) lets the shell settle before the msg tab button is tapped.
        idle(300);
        click(main.findViewById(R.id.rb_tab_msg));
        return main;
    }

    /** The category page of the msg tab whose tip is the category's list tip. */
    static View page(MainActivity main, String tip) {
        // Only the pager's existing child views are searched, so a category page the pager has not
        // created ends in the AssertionError below.
        ViewPager pager = main.findViewById(R.id.tab_msg).findViewById(R.id.city_viewpager_content);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            // contentEquals compares the tip's CharSequence with the wanted text without building
            // a String.
            if (tip.contentEquals(((TextView) p.findViewById(R.id.tip)).getText())) return p;
        }
        throw new AssertionError("no page " + tip);
    }

    /** The rows' field (e.g. the titles) of a list as its adapter holds them. */
    static List<String> column(View page, String key) {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Adapter items that are not JSONObjects, such as header or footer entries, are
            // skipped, and a missing key gives "" from optString. Sizes therefore count JSON rows
            // only.
            if (item instanceof JSONObject) out.add(((JSONObject) item).optString(key));
        }
        return out;
    }

    /** The list's row showing the text, the list laid out tall enough to hold every row. */
    static View listRow(View page, String text) {
        ListView list = page.findViewById(R.id.list);
        // A ListView creates child views only for rows that fit. Measuring it at exactly 480 by
        // 6000 and laying it out makes every row a child, so rows below a phone-sized screen can
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // findText searches each child's tree, and the first row containing the text is
            // returned.
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Whether the list (laid out tall enough to hold every row) shows the text. */
    static boolean shows(View page, String text) {
        ListView list = page.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        // Unlike listRow, this searches the whole list, including header views, and returns false
        // instead of failing. Callers pass "" when they only want the layout.
        return findText(list, text) != null;
    }

    /** A detail page's header: the list's first row. */
    static View header(Activity detail) {
        View root = detail.getWindow().getDecorView();
        // The layout pass comes first so that child 0 exists; with the list at its top, child 0 is
        // the header row.
        shows(root, "");
        return ((ListView) root.findViewById(R.id.list)).getChildAt(0);
    }

    /** Taps a list's row as a finger does (the list's item click). */
    static void tapRow(View page, String text) {
        ListView list = page.findViewById(R.id.list);
        View r = listRow(page, text);
        // performItemClick calls the list's own item-click listener with the row's adapter
        // position and id, which a click on the row view would not reach.
        int position = list.getPositionForView(r);
        list.performItemClick(r, position, list.getItemIdAtPosition(position));
        // A short idle lets the started activity or any work from the click settle before the test
        // reads it.
        idle(50);
    }

    static Dialog latestDialog() {
        // ShadowDialog holds the most recently shown dialog. The assertion fails here when none
        // was shown, instead of with a NullPointerException later.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** The titles the server lists in a category, as NoticeListFragment asks for them (no filter). */
    static List<String> listed(String tid) {
        List<String> titles = new ArrayList<>();
        boolean[] done = new boolean[1];
        // Only page 1 is asked for, with zero and null for every filter argument.
        NoticeManager.instance().getNoticeListByType(1, tid, 0, 0, null, null, new ContentListener<ResultInfo<JSONObject>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                // A null info list, as an empty category may return, leaves titles empty instead
                // of failing.
                if (result.getInfoList() != null) for (JSONObject n : result.getInfoList()) titles.add(n.optString("title"));
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
        return titles;
    }

    /** Picks a photo as a user does: the app's photo screen, the gallery, a file. */
    static void pickPhoto(Activity from) throws Exception {
        // nanoTime keeps each call's file name distinct, and REPLACE_EXISTING covers any clash
        // anyway.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + System.nanoTime() + ".png");
        // A PNG from the stub server's resources is copied into the app's files dir, so the picked
        // media points at a real file.
        try (InputStream in = server.StubServer.class.getResourceAsStream("/server/files/tree_1.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The caller must already have tapped the add tile, because the pending start-for-result
        // is taken from it and must target PhotoSelectActivity.
        Intent toSelect = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectActivity.class.getName(), toSelect.getComponent().getClassName());
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, toSelect).setup().get();
        // PhotoSelectActivity starts the gallery in turn, and the gallery's answer is faked with
        // PictureSelector's result intent holding the one image.
        Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(LocalMedia.parseLocalMedia(photo.getPath(), 0, PictureMimeType.ofImage()));
        shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // PhotoSelectActivity's own result code and intent are then handed back to the caller,
        // completing the chain from gallery to form.
        shadowOf(from).receiveResult(toSelect, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle(50);
    }

    /** The photo grid's add tile (PublishPhotoShowView). */
    static void tapAddPhoto(View grid) {
        // The tile tapped is layout11's img inside the grid view passed in.
        click(((ViewGroup) grid.findViewById(R.id.layout11)).findViewById(R.id.img));
    }

    static String plusDays(int days) {
        // Returns today's date and the date `days` on, both as yyyy.MM.dd, joined by a hyphen.
        // Calendar.add rolls over month and year ends, so 14 days from the 25th lands in the next
        // month.
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, days);
        return f.format(new Date()) + "-" + f.format(end.getTime());
    }

    @Test
    public void noticesAreBrowsedByCategoryAndOneIsFavouritedFromTheList() {
        signIn("612345601", "+33");
        MainActivity main = noticeTab();
        View house = page(main, "房源信息由发布者提供，看房前请核实");
        // The list loads asynchronously, so the test waits for two rows before comparing their
        // order.
        waitFor(() -> column(house, "title").size() == 2);
        assertEquals(List.of(HOUSE, WANTED), column(house, "title"));
        // The start-date and term line of the house row must be visible.
        assertEquals(View.VISIBLE, findText(listRow(house, HOUSE), "起租日期：2027-01-01      租期：一年").getVisibility());
        View jobs = page(main, "求职请注意甄别");
        assertEquals(List.of("中餐馆招周末服务员"), column(jobs, "title"));

        click(listRow(house, HOUSE).findViewById(R.id.status)); // the star of someone else's notice
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // tapRow rather than click, because opening a notice goes through the list's item click.
        tapRow(house, HOUSE);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
        waitFor(() -> shows(detail.getWindow().getDecorView(), HOUSE));
        ImageView fav = detail.findViewById(R.id.ic_fav);
        // The detail page's favourite icon uses the active drawable, so the star set from the list
        // shows on the notice's own page.
        assertEquals(R.mipmap.ic_fav_active, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    /** The filter dialog of a category page: type, time and tags, applied on 确定. */
    private static void filter(View page, int... ids) {
        // The dialog is the latest one shown after the filter button. Its options are tapped in
        // the order given, then commit applies them.
        click(page.findViewById(R.id.filter));
        Dialog dialog = latestDialog();
        for (int id : ids) click(dialog.findViewById(id));
        click(dialog.findViewById(R.id.commit));
    }

    @Test
    public void theFilterNarrowsByTypeTimeAndTags() {
        signIn("612345601", "+33");
        MainActivity main = noticeTab();
        View house = page(main, "房源信息由发布者提供，看房前请核实");
        waitFor(() -> column(house, "title").size() == 2);
        filter(house, R.id.type02); // 求房信息
        waitFor(() -> column(house, "title").equals(List.of(WANTED)));
        filter(house, R.id.type03, R.id.time01); // all types, the last week
        waitFor(() -> column(house, "title").equals(List.of(HOUSE)));

        click(house.findViewById(R.id.filter));
        Dialog dialog = latestDialog();
        // WANTED is two weeks old, so the last-week limit would hide it; all_time lifts that limit
        // and leaves the tag as the only filter.
        click(dialog.findViewById(R.id.all_time));
        View tags = dialog.findViewById(R.id.tag_layout);
        idle(100); // the tags are laid out once the dialog is
        click(text(tags, "短租"));
        click(dialog.findViewById(R.id.commit));
        waitFor(() -> column(house, "title").equals(List.of(WANTED)));
    }

    @Test
    public void aNoticeIsReadItsContactsUsedCommentedThenItsOwnerAddsToItAndDeletesIt() {
        signIn("612345601", "+33");
        MainActivity main = noticeTab();
        View house = page(main, "房源信息由发布者提供，看房前请核实");
        waitFor(() -> column(house, "title").size() == 2);
        tapRow(house, HOUSE);
        NoticeDetailActivity detail = follow(main, NoticeDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> shows(root, "还在吗？想周末看房。"));
        assertTrue(shows(root, "阿杰"));
        // The reader is not the owner, so the delete button stays hidden.
        assertEquals(View.GONE, header(detail).findViewById(R.id.notice_del).getVisibility());

        click(text(root, "7700900102"));
        // Tapping the phone number starts a dial intent on the application, carrying the number as
        // tel: data.
        assertEquals("tel:7700900102", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(text(root, "ajie_paris"));
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the other contact copies it to the clipboard instead.
        assertEquals("ajie_paris", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ((EditText) detail.findViewById(R.id.comment_edit)).setText("周六下午可以看房吗？");
        click(detail.findViewById(R.id.send));
        // The comment heading goes to 2: the seeded comment plus this one.
        waitFor(() -> shows(root, "留言区(2)"));

        // The owner's own page: a follow-up, then the notice deleted.
        signIn("7700900102", "+44");
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class).putExtra("id", "701");
        NoticeDetailActivity own = Robolectric.buildActivity(NoticeDetailActivity.class, mine).setup().get();
        View ownRoot = own.getWindow().getDecorView();
        waitFor(() -> shows(ownRoot, "周六下午可以看房吗？"));
        View head = header(own);
        // Only the owner's header offers add_notice, which opens a dialog for a follow-up.
        click(head.findViewById(R.id.add_notice));
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.et_feekback)).setText("已有人预约，周日还可以看。");
        click(add.findViewById(R.id.commit));
        waitFor(() -> shows(ownRoot, "已有人预约，周日还可以看。"));
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
        // The header is fetched again because the list rebuilt it, and the follow-up line carries
        // today's date in the default locale.
        assertNotNull("the follow-up is dated today", findText(header(own).findViewById(R.id.add_layout), today));

        click(head.findViewById(R.id.notice_del));
        click(latestDialog().findViewById(R.id.btnOK));
        waitFor(own::isFinishing);
        // isDelete in the result intent tells the caller the notice is gone, and the server's
        // listing of its category confirms it.
        assertTrue(shadowOf(own).getResultIntent().getBooleanExtra("isDelete", false));
        assertFalse(listed("1000046").contains(HOUSE));
    }

    @Test
    public void theOlderNoticePageShowsTheNoticeAndOpensThePublishersPage() {
        signIn("612345601", "+33");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticesDetailActivity.class).putExtra("id", "702");
        // The older detail screen is started directly with notice 702's id.
        NoticesDetailActivity detail = Robolectric.buildActivity(NoticesDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> shows(root, DESK));
        assertEquals("二手", ((TextView) detail.findViewById(R.id.notice_type)).getText().toString());
        // The publisher's mail address is shown among the contacts.
        assertTrue(shows(root, "mia@mail.example"));

        click(detail.findViewById(R.id.write_msg));
        Dialog write = latestDialog();
        ((EditText) write.findViewById(R.id.et_feekback)).setText("书桌还在吗？");
        click(write.findViewById(R.id.commit));
        // The message from the dialog appears on the page once committed.
        waitFor(() -> shows(root, "书桌还在吗？"));

        click(detail.findViewById(R.id.publisher_name));
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserPageActivity.class.getName(), page.getComponent().getClassName());
        // The publisher's id is passed as a String extra.
        assertEquals("10003", page.getStringExtra("id"));
        assertFalse("the publisher's page, not mine", page.getBooleanExtra("isFav", true));
    }

    /** The msg tab's publish button and the category picked in its chooser. */
    private static Intent choose(MainActivity main, String category) {
        // The publish button opens a chooser dialog, and the wanted category's text view is found
        // inside it.
        click(main.findViewById(R.id.tab_msg).findViewById(R.id.publish));
        View item = text(latestDialog().getWindow().getDecorView(), category);
        click((View) item.getParent()); // the chooser's row
        // Returns the intent the chooser started for a result, so the test can build the form from
        // it and later hand a result back with that same intent.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aSecondHandNoticeWithAPhotoShowsInItsCategoryUnderWhatItOffers() throws Exception {
        signIn("612345601", "+33");
        MainActivity main = noticeTab();
        Intent form = choose(main, "二手");
        // The form learns its category from the "id" extra.
        assertEquals(ConfigManager.NOTICE_SECOND, form.getStringExtra("id"));
        NoticePublishActivity publish = Robolectric.buildActivity(NoticePublishActivity.class, form).setup().get();
        // The idle lets the form lay out its tag choices before they are tapped.
        idle(100);
        ((EditText) publish.findViewById(R.id.notice_title)).setText("出一台九成新的微波炉");
        ((EditText) publish.findViewById(R.id.notice_content)).setText("用了半年，20欧自提。");
        assertEquals("出二手", ((TextView) publish.findViewById(R.id.notice_type01)).getText().toString());
        // type01 is the offer type that the list filter picks again later.
        click(publish.findViewById(R.id.notice_type01));
        click(text(publish.findViewById(R.id.tag_layout), "电器"));
        tapAddPhoto(publish.findViewById(R.id.notice_img));
        pickPhoto(publish);
        click(publish.findViewById(R.id.commit));
        waitFor(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        shadowOf(main).receiveResult(form, Activity.RESULT_OK, null); // the tab's lists reload
        View second = page(main, "当面交易更安全");
        waitFor(() -> column(second, "title").contains("出一台九成新的微波炉"));
        View mine = listRow(second, "出一台九成新的微波炉");
        // The new row shows its photo, the tag chosen on the form and the own-notice marker.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.samecity_img).getVisibility());
        assertNotNull(findText(mine, "电器"));
        assertNotNull(findText(mine, "我的告示"));
        filter(second, R.id.type01); // 出二手
        // Filtered to offers, the list holds exactly the new notice above the seeded desk notice.
        waitFor(() -> column(second, "title").equals(List.of("出一台九成新的微波炉", DESK)));
    }

    @Test
    public void anotherNoticeNeedsATitleAndAContactAndRunsForTheValidityChosen() {
        signIn("612345601", "+33");
        MainActivity main = noticeTab();
        Intent form = choose(main, "活动");
        NoticeOtherPublishActivity publish = Robolectric.buildActivity(NoticeOtherPublishActivity.class, form).setup().get();
        TextView validity = publish.findViewById(R.id.city_time);
        // The form starts with a validity of 14 days from today.
        assertEquals(plusDays(14), validity.getText().toString());
        assertEquals("活动", ((TextView) publish.findViewById(R.id.city_type)).getText().toString());

        ((EditText) publish.findViewById(R.id.city_content)).setText("周六卢森堡公园野餐，自带食物。");
        click(publish.findViewById(R.id.commit));
        // With content but no title, the title check fails first.
        assertEquals("输入告示标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.city_title)).setText("周六野餐");
        // All four contact boxes are emptied to reach the contact check.
        for (int id : new int[]{R.id.publisher_mobile, R.id.publisher_wechat, R.id.publisher_mail, R.id.publisher_qq}) {
            ((EditText) publish.findViewById(id)).setText("");
        }
        click(publish.findViewById(R.id.commit));
        assertEquals("至少一个联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publisher_wechat)).setText("xiaolu_paris");

        // Wheel positions 0, 1 and 2 give 7, 14 and 30 days, and each pick rewrites the validity
        // text.
        int[] days = {7, 14, 30};
        for (int i = 0; i < 3; i++) {
            click(validity);
            Dialog roll = latestDialog();
            ((WheelView) roll.findViewById(R.id.singlePicker)).setCurrentItem(i);
            click(roll.findViewById(R.id.btnOK));
            assertEquals(plusDays(days[i]), validity.getText().toString());
        }
        // Position 0, seven days, is chosen again before publishing.
        click(validity);
        Dialog roll = latestDialog();
        ((WheelView) roll.findViewById(R.id.singlePicker)).setCurrentItem(0);
        click(roll.findViewById(R.id.btnOK));
        click(publish.findViewById(R.id.commit));
        waitFor(publish::isFinishing);
        // The category then lists the new notice first, above the seeded one.
        assertEquals(List.of("周六野餐", "周日巴黎华人羽毛球约球"), listed("1000050"));
    }

    @Test
    public void theOlderPublishFormPublishesInTheCategoryChosenThere() {
        User me = signIn("612345601", "+33");
        Intent host = new Intent(RuntimeEnvironment.getApplication(), NoticesPublishActivity.class);
        NoticesPublishActivity publish = Robolectric.buildActivity(NoticesPublishActivity.class, host).setup().get();
        // The older form starts in the second-hand category.
        assertEquals("二手", ((TextView) publish.findViewById(R.id.city_type)).getText().toString());
        ((EditText) publish.findViewById(R.id.city_title)).setText("出自行车");
        ((EditText) publish.findViewById(R.id.city_content)).setText("26寸，带锁，30欧。");
        ((EditText) publish.findViewById(R.id.publisher_mobile)).setText(me.getMobile() == null ? "612345601" : me.getMobile());
        // The publisher name is filled in only when the form left it empty.
        if (((TextView) publish.findViewById(R.id.city_publisher)).getText().length() == 0) {
            ((EditText) publish.findViewById(R.id.city_publisher)).setText("小鹿");
        }
        click(publish.findViewById(R.id.commit));
        waitFor(publish::isFinishing);
        // The new notice heads the listing of the category the form chose.
        assertEquals("出自行车", listed("1000047").get(0));
    }

    @Test
    public void myNoticesByCategoryAreListedOpenedAndDeleted() {
        signIn("7700900102", "+44");
        NoticeTypeListActivity types = Robolectric.buildActivity(NoticeTypeListActivity.class).setup().get();
        View root = types.getWindow().getDecorView();
        // Five categories, each with this user's notice count held as a string in the adapter.
        waitFor(() -> column(root, "notice_name").size() == 5);
        assertEquals(List.of("1", "0", "1", "2", "0"), column(root, "notice_num"));
        click(listRow(root, "租房"));
        NoticeMineListActivity mine = follow(types, NoticeMineListActivity.class);
        View list = mine.getWindow().getDecorView();
        waitFor(() -> column(list, "title").equals(List.of(HOUSE)));
        tapRow(list, HOUSE);
        assertEquals(NoticeDetailActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        ListView rows = mine.findViewById(R.id.list);
        View r = listRow(list, HOUSE);
        // The long-click listener is called directly with the row and its position, and 0 is
        // passed as the id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, r, rows.getPositionForView(r), 0);
        click(latestDialog().findViewById(R.id.btnOK));
        // The deletion is confirmed on the server first, then the screen's list is expected to be
        // empty.
        waitFor(() -> !listed("1000046").contains(HOUSE));
        assertTrue(column(list, "title").isEmpty());

        // My tree-hole posts, from the settings: each opens as a tree-hole post.
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The settings' hole_layout opens the same mine-list screen, now listing tree-hole posts.
        click(settings.findViewById(R.id.hole_layout));
        NoticeMineListActivity holes = follow(settings, NoticeMineListActivity.class);
        View holeList = holes.getWindow().getDecorView();
        waitFor(() -> column(holeList, "content").size() == 2);
        assertEquals(List.of("阅后即焚，看过就忘了吧。", "来伦敦一年了，还是会在超市里因为找不到想吃的东西而难过。"), column(holeList, "content"));
        // None of the listed posts is marked 处理中.
        assertNull(findText(holeList, "处理中"));
        tapRow(holeList, "阅后即焚，看过就忘了吧。");
        Intent hole = shadowOf(holes).getNextStartedActivity();
        assertEquals(HoleDetailActivity.class.getName(), hole.getComponent().getClassName());
        // The post opens on the tree-hole page with its id as a String extra.
        assertEquals("304", hole.getStringExtra("id"));
    }
}
