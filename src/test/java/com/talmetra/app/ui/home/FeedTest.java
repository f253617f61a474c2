/*
 * Runs the home feed end to end against the test server through the real UI. It starts from the
 * launcher, finds home pages by title and scrolls lists row by row to find cards. It then clicks
 * through likes, menus, dialogs, detail pages, profiles, search and store screens. Most helpers
 * share one pattern: scroll a RecyclerView to a position so its view holder exists, then look
 * inside the item view, where null or an AssertionError means no row matched. State changed on the
 * server, such as a like, a block or a deleted post, is checked again after a refresh. call drives
 * the service layer directly for cases the UI never sends.
 */
package com.talmetra.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.activity.LauncherActivity;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.common.SearchFeedFragment;
import com.talmetra.app.ui.common.SearchFragment;
import com.talmetra.app.ui.home.feed.CommentDetailFragment;
import com.talmetra.app.ui.home.feed.FeedDetailFragment;
import com.talmetra.app.ui.home.feed.FeedFragment;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.home.find.FindPersonFragment;
import com.talmetra.app.ui.home.find.FindStoreFragment;
import com.talmetra.app.ui.home.find.PersonCenterFragment;
import com.talmetra.app.ui.home.find.StoreDetailFragment;
import com.idlestar.ratingstar.RatingStarView;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.AppApplication;
import com.talmetra.app.service.module.FeedService;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home feed: its tabs, the cards' actions, a post's detail and comments, profiles and search. */
public class FeedTest extends AppTestCase {

    /**
     * These are post texts from the server's seed data. Cards are matched by their exact content,
     * so these strings must match the seed character for character.
     */
    static final String LOUVRE = "周末卢浮宫免费开放日，有人一起去吗？"; // 112, by 小鹿 (10001)
    static final String GIVEAWAY = "回国前清空：台灯、衣架、锅碗瓢盆，免费送，柏林Mitte自取。"; // 111, by Mia (10003)
    static final String WELCOME = "欢迎来到这里！在这里分享你在欧洲的生活，发现身边的同城伙伴。有问题可以随时在「我的-帮助与客服」里找我们。"; // 101, the oldest
    static final String HOTPOT = "周六晚上有人一起去唐人街吃火锅吗？目前3个人，再来两位～"; // 103, tag 活动
    static final String NOODLES = "发现一家超好吃的兰州拉面，就在美丽城地铁站旁边，牛肉给得很足！"; // 105, tag 美食

    /** Starts the program (agreed and guided before): the launcher fetches the init data, then the main screen. */
    public static MainActivity start() {
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher is followed only after it has stored its init data, that is, once the
        // stored value differs from the default passed here.
        waitFor(() -> !"".equals(SPStorageUtils.get(null, "storage_init_data", "")));
        MainActivity main = follow(launcher, MainActivity.class);
        idle(300);
        return main;
    }

    /** The home page of that title (推荐, 精选, 租房, 二手). */
    public static FeedFragment page(String title) {
        // Only child fragments that are already added are searched, so the home fragment must
        // exist and the page must have been created. Titles are compared exactly.
        for (Fragment f : HomeFragment.homeFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof FeedFragment && title.equals(((FeedFragment) f).title)) return (FeedFragment) f;
        }
        throw new AssertionError("no page " + title);
    }

    public static RecyclerView list(Fragment f) {
        // Returns null when the fragment's layout has no such list, which is why the 精选 wait
        // checks for null first.
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** The row of the list that holds a view with that id, scrolled into view. */
    static View rowWith(RecyclerView list, int id) {
        // Scrolling comes first because findViewHolderForAdapterPosition gives null for positions
        // that are not laid out. Without it, rows further down would never be seen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView.findViewById(id) != null) return h.itemView;
        }
        // The resource entry name makes the failure message readable instead of showing a raw id.
        throw new AssertionError("no row holds " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** The post's card in the list, scrolled into view; null when no card shows that text. */
    public static View card(RecyclerView list, String content) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Rows of other kinds, such as banners, menus or user strips, lack the content view
            // and are skipped.
            TextView shown = h == null ? null : h.itemView.findViewById(R.id.card_view_content);
            // contentEquals compares the characters whatever CharSequence type the view holds. The
            // match is exact, not a substring.
            if (shown != null && content.contentEquals(shown.getText())) return h.itemView;
        }
        return null;
    }

    /** The store list of that category on the find-store screen. */
    static Fragment storePage(Fragment find, String category) {
        for (Fragment f : find.getChildFragmentManager().getFragments()) {
            // Category pages are matched by their title field, and the first match wins.
            if (f instanceof BaseFragment && category.equals(((BaseFragment) f).title)) return f;
        }
        throw new AssertionError("no category " + category);
    }

    /** True once the list's load-more has ended and its footer is back (time goes on while it moves). */
    static boolean loaded(FeedFragment page) {
        // Each poll moves the main looper clock 100 ms forward, so animations timed on it can end.
        // Only then does the state return to None.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return page.refreshLayout.getState() == RefreshState.None;
    }

    /** Taps the home tab at that index (推荐, 精选, 租房, 二手, then 树洞 outside +08:00). */
    static void tapHomeTab(int index) {
        // The index follows the depth-first order of tabs, which is the order on screen.
        tap(tabs(HomeFragment.homeFragment.getTab(), new ArrayList<>()).get(index));
    }

    /**
     * Collects tab views parent first, in layout order, filling and returning out.
     */
    static List<QMUITabView> tabs(View v, List<QMUITabView> out) {
        if (v instanceof QMUITabView) out.add((QMUITabView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tabs(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void browseTheTabsBannersMenusAndUsersThenRefreshAndLoadMore() {
        MainActivity main = start();
        FeedFragment all = page("推荐");
        RecyclerView rows = list(all);
        // The first seeded post showing up marks the first page as loaded.
        waitFor(() -> card(rows, LOUVRE) != null);
        // Only asserts that a banner row exists, since rowWith throws when none does.
        rowWith(rows, R.id.card_view_banner);
        // A menu opens what it points at: 留言板 is the welcome post.
        click(((View) text(row(rows, "留言板"), "留言板").getParent()).findViewById(R.id.menu_image));
        assertTrue(main.getCurrentFragment() instanceof FeedDetailFragment);
        waitFor(() -> findText(main.getCurrentFragment().getView(), WELCOME) != null);
        // Back returns to the shell, and rows, the same list, is used again below.
        main.onBackPressed();
        idle(100);
        // rowWith returns the whole item view, and the inner lookup narrows the search to the user
        // strip itself.
        ViewGroup users = rowWith(rows, R.id.recomm_user_root).findViewById(R.id.recomm_user_root);
        assertNotNull(findText(users, "阿杰"));
        assertNotNull(findText(users, "Mia"));

        // Load more: the page after the last post's sign, then past the last post: nothing more.
        all.refreshLayout.autoLoadMore();
        waitFor(() -> loaded(all));
        assertNotNull(card(rows, WELCOME));
        int count = rows.getAdapter().getItemCount();
        all.refreshLayout.autoLoadMore();
        waitFor(() -> loaded(all));
        assertEquals(count, rows.getAdapter().getItemCount());

        // Another tab, then one of its tags.
        tapHomeTab(1);
        FeedFragment picks = page("精选");
        // The tag's label reads its name and its count, here 3 posts tagged 活动.
        waitFor(() -> list(picks) != null && row(list(picks), "活动 3") != null);
        assertNotNull(row(list(picks), NOODLES));
        // Tapping the tag filters the list: the food-tagged post leaves and the activity-tagged
        // post stays.
        click(text(row(list(picks), "活动 3"), "活动 3"));
        waitFor(() -> row(list(picks), NOODLES) == null);
        assertNotNull(row(list(picks), HOTPOT));
    }

    /** The view of the popup window shown last (the cards' "more" menu). */
    public static View popup() {
        // The shadow hands back the latest popup, so a menu must be opened right before this is
        // read.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the shown text as a finger does: the nearest ancestor that takes clicks. */
    public static void press(View root, String shown) {
        View v = text(root, shown);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    public static View shownDialog() {
        // The latest dialog is returned even if it is already closed, so callers open one just
        // before reading it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void likeFavouriteReportShareBlockAndDeleteFromTheListStayAfterARefresh() {
        // This user wrote the LOUVRE post, which the delete step below relies on.
        login("612345601", "123456", "+33"); // 小鹿
        start();
        FeedFragment all = page("推荐");
        RecyclerView rows = list(all);
        waitFor(() -> card(rows, LOUVRE) != null);

        // Like Mia's post: the card shows the count the server gives back.
        View giveaway = card(rows, GIVEAWAY);
        // With zero likes the count view is hidden.
        assertEquals(View.GONE, giveaway.findViewById(R.id.card_view_zancount).getVisibility());
        click(giveaway.findViewById(R.id.card_btn_zan));
        // Rows are recycled while scrolling, so the card is looked up again on each poll instead
        // of being kept.
        waitFor(() -> findText(card(rows, GIVEAWAY), "1次赞") != null);

        // Favourite and report it from its "more" menu.
        click(card(rows, GIVEAWAY).findViewById(R.id.card_view_more));
        press(popup(), "收藏");
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        click(card(rows, GIVEAWAY).findViewById(R.id.card_view_more));
        press(popup(), "举报");
        waitFor(() -> findText(shownDialog(), "举报成功，我们会尽快核实处理，感谢你的反馈！") != null);
        press(shownDialog(), "关闭");

        // Share it: the sheet offers WeChat, which this device doesn't have.
        click(card(rows, GIVEAWAY).findViewById(R.id.card_view_share));
        press(shownDialog(), "分享到微信");
        assertEquals("未检测到微信客户端,请安装", ShadowToast.getTextOfLatestToast());

        // My own post has no "more" menu but a delete button.
        View mine = card(rows, LOUVRE);
        // The user's own post hides the more menu.
        assertEquals(View.GONE, mine.findViewById(R.id.card_view_more).getVisibility());
        click(mine.findViewById(R.id.card_view_delete));
        press(shownDialog(), "确定");
        // The card's removal is waited for rather than checked at once.
        waitFor(() -> card(rows, LOUVRE) == null);

        // Block 阿杰: his posts leave the list.
        String ucl = "求租：UCL附近单间，9月入住，预算每月900镑以内，有房源的朋友请联系我。";
        click(card(rows, ucl).findViewById(R.id.card_view_more));
        press(popup(), "屏蔽此人");
        press(shownDialog(), "确定");
        waitFor(() -> card(rows, ucl) == null);

        // Read again from the server.
        all.refreshLayout.autoRefresh();
        idle(500);
        waitFor(() -> card(rows, GIVEAWAY) != null && findText(card(rows, GIVEAWAY), "1次赞") != null);
        assertNull(card(rows, LOUVRE));
        assertNull(card(rows, ucl));
    }

    /** Types into the field and taps the button beside it. */
    static void send(View screen, String words) {
        ((TextView) screen.findViewById(R.id.text_comment)).setText(words);
        // The text is set straight into the field, without key events, and the send button beside
        // it is clicked.
        click(screen.findViewById(R.id.btn_send));
    }

    @Test
    public void aPostsDetailTakesCommentsLikesRepliesAndDeletesAndItsThreadTakesReplies() {
        // This user did not write the LOUVRE post, so the comments below are someone else's on it.
        login("7700900102", "123456", "+44"); // 阿杰
        MainActivity main = start();
        RecyclerView rows = list(page("推荐"));
        waitFor(() -> card(rows, LOUVRE) != null);
        click(card(rows, LOUVRE).findViewById(R.id.card_view_content));
        assertTrue(main.getCurrentFragment() instanceof FeedDetailFragment);
        View detail = main.getCurrentFragment().getView();
        RecyclerView comments = detail.findViewById(R.id.detail_comment_recyclerView);
        // This is the seeded comment already on the post.
        waitFor(() -> row(comments, "我去！") != null);
        // The count in parentheses: one comment before any is added.
        assertNotNull(findText(comments, "(1)"));

        // An empty comment is refused before it is sent.
        send(detail, "");
        assertEquals("发布内容不能为空！", ShadowToast.getTextOfLatestToast());

        // A comment of mine goes on top and can be deleted again.
        send(detail, "几点集合？");
        waitFor(() -> row(comments, "几点集合？") != null);
        // The count rises from 1 to 2 with the new comment.
        assertNotNull(findText(comments, "(2)"));
        click(row(comments, "几点集合？").findViewById(R.id.btn_comment_delete));
        press(shownDialog(), "确定");
        waitFor(() -> row(comments, "几点集合？") == null);

        // Like Mia's comment, then answer it.
        click(row(comments, "我去！").findViewById(R.id.btn_comment_dig));
        // The like count of that comment must read 1.
        waitFor(() -> findText(row(comments, "我去！").findViewById(R.id.text_comment_dig_num), "1") != null);
        // The reply button makes the next send a reply to this comment.
        click(row(comments, "我去！").findViewById(R.id.btn_comment_reply));
        send(detail, "一起！");
        // A reply row reads as the replier, 回复, the comment's author, a full-width colon, then the
        // text.
        waitFor(() -> row(comments, "阿杰 回复 Mia：一起！") != null);
        // Once sent, the reply is done: the next comment stands on its own.
        send(detail, "还有谁？");
        waitFor(() -> row(comments, "还有谁？") != null);

        // The thread under Mia's comment: its replies, and a reply written there.
        click(row(comments, "我去！"));
        assertTrue(main.getCurrentFragment() instanceof CommentDetailFragment);
        View thread = main.getCurrentFragment().getView();
        RecyclerView replies = thread.findViewById(R.id.detail_comment_recyclerView);
        // The thread's header counts one reply so far, the one just written on the post page.
        waitFor(() -> findText(thread, "1条回复") != null);
        assertNotNull(row(replies, "阿杰 回复 Mia：一起！"));
        send(thread, "十点见");
        // Sending in the thread answers the comment the thread is about, so the prefix names that
        // comment's author. The count goes to 2.
        waitFor(() -> row(replies, "阿杰 回复 Mia：十点见") != null && findText(thread, "2条回复") != null);
        click(row(replies, "阿杰 回复 Mia：一起！").findViewById(R.id.btn_comment_delete));
        press(shownDialog(), "确定");
        // Both changes must show: the row gone and the count back to 1.
        waitFor(() -> row(replies, "阿杰 回复 Mia：一起！") == null && findText(thread, "1条回复") != null);

        // Back on the post, its list was read again.
        main.onBackPressed();
        idle(100);
        assertTrue(main.getCurrentFragment() instanceof FeedDetailFragment);
        waitFor(() -> row(comments, "阿杰 回复 Mia：十点见") != null);
        assertNull(row(comments, "阿杰 回复 Mia：一起！"));
    }

    @Test
    public void aNicknameOpensThatPersonsProfileWithHerPosts() {
        // There is no login here, so a guest can open profiles too.
        MainActivity main = start();
        RecyclerView rows = list(page("推荐"));
        waitFor(() -> card(rows, GIVEAWAY) != null);
        click(card(rows, GIVEAWAY).findViewById(R.id.card_view_label_nickname));
        assertTrue(main.getCurrentFragment() instanceof PersonCenterFragment);
        View profile = main.getCurrentFragment().getView();
        waitFor(() -> findText(profile.findViewById(R.id.person_nickname), "Mia") != null);
        RecyclerView posts = profile.findViewById(R.id.recyclerView);
        waitFor(() -> card(posts, GIVEAWAY) != null);
        assertNotNull(card(posts, "求助：柏林外管局预约一直约不上，大家都是怎么约到的？"));
        // The profile lists only that author's posts, so another user's post is absent.
        assertNull(card(posts, LOUVRE));
    }

    @Test
    public void searchByATagOrAKeyword() {
        MainActivity main = start();
        waitFor(() -> card(list(page("推荐")), LOUVRE) != null);
        click(main.findViewById(R.id.search_btn));
        assertTrue(main.getCurrentFragment() instanceof SearchFragment);
        View search = main.getCurrentFragment().getView();

        // A tag from the cloud.
        click(text(search.findViewById(R.id.search_all_label), "美食"));
        assertTrue(main.getCurrentFragment() instanceof SearchFeedFragment);
        RecyclerView found = list(main.getCurrentFragment());
        waitFor(() -> card(found, NOODLES) != null);
        assertNull(card(found, LOUVRE));

        // Back, then a keyword typed in.
        main.onBackPressed();
        idle(100);
        // The search screen's view is taken again after going back.
        search = main.getCurrentFragment().getView();
        ((TextView) search.findViewById(R.id.search_placeholder)).setText("火锅");
        // The button sends the typed word, and a results page replaces the search screen.
        click(search.findViewById(R.id.btn_search));
        RecyclerView byWord = list(main.getCurrentFragment());
        waitFor(() -> card(byWord, HOTPOT) != null);
        assertNull(card(byWord, NOODLES));
    }

    @Test
    public void findPeopleThenOpenOneOrAskToUpgradeToContact() {
        login("7700900102", "123456", "+44"); // 阿杰, level 1
        MainActivity main = start();
        click(main.findViewById(R.id.search_btn));
        click(main.getCurrentFragment().getView().findViewById(R.id.search_find_person));
        assertTrue(main.getCurrentFragment() instanceof FindPersonFragment);
        RecyclerView people = list(main.getCurrentFragment());
        waitFor(() -> row(people, "Mia") != null);
        assertNotNull(row(people, "小鹿"));
        // The list leaves out the logged-in user and the assistant account.
        assertNull(row(people, "阿杰"));
        assertNull(row(people, "小助手"));
        idle(200); // my own level, asked for beside the list

        // Contacting someone needs level 3: the page that explains the levels opens.
        click(row(people, "Mia").findViewById(R.id.btn_contact));
        idle(100);
        assertTrue(main.getCurrentFragment() instanceof QDWebExplorerFragment);
        WebView page = main.getCurrentFragment().getView().findViewById(R.id.webview_content);
        // Compared with the last URL the WebView shadow recorded as loaded.
        assertEquals("http://www.app-host.example/m/default/common/upgradedesc", shadowOf(page).getLastLoadedUrl());
        main.onBackPressed();
        idle(100);

        // Tapping the row itself, not its contact button, opens the profile even at level 1.
        click(row(people, "Mia"));
        assertTrue(main.getCurrentFragment() instanceof PersonCenterFragment);
        View profile = main.getCurrentFragment().getView();
        waitFor(() -> findText(profile.findViewById(R.id.person_nickname), "Mia") != null);
    }

    @Test
    public void findStoresByCategoryThenCallAndRateOne() {
        login("612345601", "123456", "+33"); // 小鹿
        MainActivity main = start();
        click(main.findViewById(R.id.search_btn));
        click(main.getCurrentFragment().getView().findViewById(R.id.search_find_store));
        assertTrue(main.getCurrentFragment() instanceof FindStoreFragment);
        Fragment find = main.getCurrentFragment();
        // Each category is its own child fragment, found by title. The food page is the one shown
        // first.
        RecyclerView food = list(storePage(find, "美食"));
        waitFor(() -> row(food, "老北京炸酱面馆") != null);
        assertNotNull(row(food, "唐人街老字号火锅"));
        // The supermarket belongs to the other category, so it is absent here.
        assertNull(row(food, "美丽城亚洲超市"));
        // Index 1 of the segment's tabs is 超市.
        tap(tabs(find.getView().findViewById(R.id.tabSegment), new ArrayList<>()).get(1)); // 超市
        waitFor(() -> row(list(storePage(find, "超市")), "美丽城亚洲超市") != null);
        // Switches back to the food tab so that its list, still held in food, is on screen to tap.
        tap(tabs(find.getView().findViewById(R.id.tabSegment), new ArrayList<>()).get(0));
        click(row(food, "老北京炸酱面馆"));
        idle(100);

        assertTrue(main.getCurrentFragment() instanceof StoreDetailFragment);
        View store = main.getCurrentFragment().getView();
        // The review count before rating is 2.
        waitFor(() -> findText(store, "2人点评") != null);
        click(text(store, "+33 1 45 00 00 01"));
        // Tapping the number starts a dial intent rather than a call, and the number goes into the
        // tel URI as shown, spaces included.
        android.content.Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33 1 45 00 00 01", dial.getDataString());

        // Rate the taste three stars out of five.
        click(store.findViewById(R.id.btn_score));
        View sheet = popup();
        // Each rating row holds a label and its stars. The row is reached through the label's
        // parent, so the stars picked are those of 口味.
        View taste = (View) text(sheet, "口味").getParent();
        RatingStarView stars = taste.findViewById(R.id.score_score);
        tap(stars);
        assertEquals(3f, stars.getRating(), 0f);
        click(sheet.findViewById(R.id.btn_submit));
        // The dialog's type is waited for, not its text. It shows once the submission is answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.qmuiteam.qmui.widget.dialog.QMUIDialog);
        press(shownDialog(), "关闭");
        // The review count goes from 2 to 3.
        waitFor(() -> findText(store, "3人点评") != null);

        // The sheet opens again with my rating.
        click(store.findViewById(R.id.btn_score));
        View again = (View) text(popup(), "口味").getParent();
        // The sheet shows the saved rating of 3 when opened again.
        assertEquals(3f, ((RatingStarView) again.findViewById(R.id.score_score)).getRating(), 0f);
    }

    /** What one call of the app's services got back: the data or the error. */
    public static JSONObject call(java.util.function.BiConsumer<JSONObject, DataServiceHandle> service, JSONObject params) {
        // A one-element array lets the anonymous handler store the result, which a local variable
        // could not take from inside it.
        JSONObject[] reply = new JSONObject[1];
        service.accept(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject json, String message) {
                // Success and error both fill the same slot, so the wait ends either way. Callers
                // tell them apart by the content, such as code.
                reply[0] = json;
            }

            @Override
            public void Error(JSONObject json) {
                reply[0] = json;
            }
        });
        // Waits until either callback has run.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void afterALongAbsenceTheFeedIsReadAgain() throws Exception {
        login("612345601", "123456", "+33");
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        // Built directly, not through the launcher, so that the controller is kept for the pause
        // and restart below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(300);
        RecyclerView rows = list(page("推荐"));
        waitFor(() -> card(rows, LOUVRE) != null);

        // The activity goes to the background before the post is written, so the list cannot
        // already hold it.
        main.pause().stop();
        JSONObject post = new JSONObject();
        post.put("content", "今晚塞纳河边有烟花"); // written meanwhile on another phone
        post.put("city", 1);
        // Publishes through the service layer as the logged-in user. An id in the reply means the
        // post was stored.
        assertNotNull(call(FeedService::publish, post).getString("id"));
        // The private static time when the app went to the background is set by reflection to two
        // minutes ago. On resume the absence then counts as long, with no real waiting.
        java.lang.reflect.Field away = AppApplication.class.getDeclaredField("frontToBackTime");
        away.setAccessible(true);
        away.setLong(null, System.currentTimeMillis() - 2 * 60 * 1000);
        // Coming back to the front reloads the list, and the new post showing proves it.
        main.restart().resume();
        waitFor(() -> card(rows, "今晚塞纳河边有烟花") != null);
    }

    @Test
    public void theServerRefusesAPostWithoutTextAndDeletingSomeoneElsesPost() {
        login("612345601", "123456", "+33"); // 小鹿
        JSONObject blank = new JSONObject();
        // The text is whitespace only and comes with an image. The server still refuses it as
        // empty text.
        blank.put("content", "  ");
        blank.put("images", "http://127.0.0.1/files/feed_1.png");
        JSONObject refused = call(FeedService::publish, blank);
        // Errors come back through Error with code and message fields.
        assertEquals(400, refused.getIntValue("code"));
        assertEquals("内容不能为空", refused.getString("message"));

        JSONObject giveaway = new JSONObject();
        giveaway.put("feed_id", "111"); // Mia's
        // This post is by another user, so deleting it is forbidden.
        refused = call(FeedService::delFeed, giveaway);
        assertEquals(403, refused.getIntValue("code"));
        assertEquals("只能删除自己的动态", refused.getString("message"));
        JSONObject q = new JSONObject();
        q.put("q", "台灯");
        // The refused delete left the post in place: a search for a word from it still finds
        // exactly one post.
        assertEquals(1, call(FeedService::list, q).getJSONArray("list").size());
    }
}
