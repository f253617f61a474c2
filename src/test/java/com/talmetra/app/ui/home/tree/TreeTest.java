/*
 * Drives the app's anonymous-post area end to end: each test resets the server, starts the app
 * through its launcher, opens the fifth home tab, and then works the post list, a post's detail
 * page, a comment's thread, the burn-after-reading viewer and the report page. Static helpers find
 * views and adapter items by id and return plain strings or model objects, so assertions can
 * compare whole lists. Most waits go through waitFor because list and detail data arrive
 * asynchronously. The JVM's default time zone is swapped in setup and restored afterwards, since
 * the app decides from it whether the area exists at all.
 */
package com.talmetra.app.ui.home.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.activity.LauncherActivity;
import com.talmetra.app.pojo.Comment;
import com.talmetra.app.pojo.Tree;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.components.dialog.TreeAlertDialog;
import com.talmetra.app.ui.home.HomeFragment;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The tree hole: its list and channels, a post's page and comments, burn-after-reading, reports. */
public class TreeTest extends AppTestCase {

    /**
     * Tests assert list order by comparing adapter contents against these exact strings, so each
     * must match a post the server returns word for word.
     */
    static final String P301 = "来伦敦一年了，还是会在超市里因为找不到想吃的东西而难过。";
    static final String P302 = "今天终于鼓起勇气和室友说了噪音的问题，她居然很爽快地道歉了。";
    static final String P303 = "有些话只想说给陌生人听：我好像喜欢上了语言班的同学。";
    static final String P304 = "阅后即焚，看过就忘了吧。";
    static final String P305 = "柏林的冬天好长，大家都是怎么熬过来的？";

    /**
     * The zone as it was before setup replaced it, kept so restoreZone can put the JVM-wide
     * setting back and later tests in the same process do not inherit Paris time.
     */
    private TimeZone zone;

    /** The tree hole shows only outside +08:00: the app reads the device's default time zone. */
    @Before
    public void outsideChina() throws Exception {
        // An empty action means the server restarts with nothing done while it is down, so every
        // test begins from the same posts, comments and votes even if an earlier test changed
        // them.
        restartServer(() -> { }); // the seed's posts as they were
        zone = TimeZone.getDefault();
        // Any zone off +08:00 would do here;
        // onChinaTimeTheTreeHoleIsNeitherListedNorOfferedForPublishing overrides it again inside
        // its own body.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void restoreZone() {
        // JUnit runs this even when the test fails, so the zone change never leaks into the next
        // test.
        TimeZone.setDefault(zone);
    }

    /**
     * Walks the tree depth-first in child order, so list indexes match the tabs' on-screen order:
     * five tabs outside +08:00, with the tree tab at index 4. The caller passes the list to fill
     * and gets the same list back.
     */
    public static List<QMUITabView> tabs(View v, List<QMUITabView> out) {
        if (v instanceof QMUITabView) out.add((QMUITabView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tabs(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Robolectric records every dialog ever shown; the isShowing check skips those already
     * dismissed. Returns the first match or null, and openTreeTab reads null as the rules having
     * been agreed earlier.
     */
    public static Dialog shown(Class<? extends Dialog> kind) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    /** Starts the program from its launcher (privacy agreed, guide seen) up to the main screen. */
    public static MainActivity start() {
        // These two flags make the launcher skip the privacy prompt and the first-run guide, so
        // they must be written before the launcher activity is built.
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainActivity main = follow(launcher, MainActivity.class);
        // The main screen counts as ready only once a city is stored and HomeFragment has set its
        // static instance, which the helpers below read directly.
        waitFor(() -> SPStorageUtils.getCity(null) != null && HomeFragment.homeFragment != null);
        return main;
    }

    /** Opens the home screen's tree tab, agreeing to its rules the first time: the tree page. */
    public static TreeFragment openTreeTab() {
        List<QMUITabView> tabs = tabs(HomeFragment.homeFragment.getTab(), new ArrayList<>());
        // Index 4 is the tree tab only in the five-tab layout, that is, outside +08:00.
        tap(tabs.get(4));
        Dialog alert = shown(TreeAlertDialog.class);
        // Confirming stores the agreement, so later calls find no dialog and go straight on to the
        // page.
        if (alert != null) click(alert.findViewById(R.id.btn_confirm));
        return treePage();
    }

    public static TreeFragment treePage() {
        // The tree page is a child of the home fragment, not the activity's current fragment; this
        // throws if the tab has not been opened yet.
        for (Fragment f : HomeFragment.homeFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof TreeFragment) return (TreeFragment) f;
        }
        throw new AssertionError("no tree page");
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> items(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        // Unchecked cast: the list's adapter must be a BaseRecyclerAdapter, and T is whatever the
        // caller assigns it to, so a wrong T fails only when an element is used.
        return ((BaseRecyclerAdapter<T>) list.getAdapter()).getItems();
    }

    /** The posts the tree page lists. */
    public static List<Tree> postItems(TreeFragment tree) {
        return items(tree.getView(), R.id.recyclerView);
    }

    /** The texts of the posts the tree page lists. */
    public static List<String> posts(TreeFragment tree) {
        List<String> out = new ArrayList<>();
        // One string per post in adapter order, so comparing with Arrays.asList checks the order
        // as well as the set of posts.
        for (Tree t : postItems(tree)) out.add(t.getContent());
        return out;
    }

    /** The texts of the comments a page lists. */
    static List<String> comments(View page) {
        List<String> out = new ArrayList<>();
        // Only top-level comments are read; replies nested under a comment are reached through
        // hasReply.
        for (Object c : items(page, R.id.detail_comment_recyclerView)) out.add(((Comment) c).getContent());
        return out;
    }

    /** The row of a list that shows the item at that position, scrolled into view. */
    static View row(View page, int listId, int position) {
        RecyclerView list = page.findViewById(listId);
        // A RecyclerView binds holders only for rows it has laid out, so the row is scrolled in
        // and the looper idled before its holder is requested. Without this, a position past the
        // first screen yields null.
        list.scrollToPosition(position);
        idle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null also results when the position is -1, for example when indexOf found no row with
        // that text.
        if (holder == null) throw new AssertionError("row " + position + " not shown");
        return holder.itemView;
    }

    /** Opens the post with that text from the tree page: its detail page, loaded. */
    static TreeDetailFragment openPost(MainActivity main, TreeFragment tree, String content) {
        // indexOf takes the first post with that text; the wait makes sure the post is listed, so
        // the index is never -1.
        waitFor(() -> posts(tree).contains(content));
        click(row(tree.getView(), R.id.recyclerView, posts(tree).indexOf(content)));
        // A row click pushes the detail page onto the activity. The cast fails if the click opened
        // anything else.
        TreeDetailFragment detail = (TreeDetailFragment) main.getCurrentFragment();
        TextView text = detail.getView().findViewById(R.id.card_view_content);
        // The content loads after the fragment appears, so the wait hands callers a page that has
        // loaded.
        waitFor(() -> content.contentEquals(text.getText()));
        return detail;
    }

    static String shownText(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void send(View page, String words) {
        ((EditText) page.findViewById(R.id.text_comment)).setText(words);
        click(page.findViewById(R.id.btn_send));
        // A new comment shows as a top-level item, but in reply mode it lands inside the answered
        // comment's getCommentlist, so either place ends the wait.
        waitFor(() -> comments(page).contains(words) || hasReply(page, words));
    }

    private static boolean hasReply(View page, String words) {
        for (Object o : items(page, R.id.detail_comment_recyclerView)) {
            Comment c = (Comment) o;
            // A comment with no replies may carry null instead of an empty list.
            if (c.getCommentlist() == null) continue;
            for (Comment r : c.getCommentlist()) if (words.equals(r.getContent())) return true;
        }
        return false;
    }

    @Test
    public void browseBothChannelsAndSortThem() {
        login("612345601", "123456", "+33");
        MainActivity main = start();
        List<QMUITabView> tabs = tabs(HomeFragment.homeFragment.getTab(), new ArrayList<>());
        // Outside +08:00 the bar has five tabs; the China-time test expects four.
        assertEquals(5, tabs.size());

        // Leaving the rules' dialog goes back to the first tab, and it asks again next time.
        tap(tabs.get(4));
        // Cancelling returns the selection to index 0 and leaves storage_tree_alert unset, so
        // openTreeTab below meets the dialog again and confirms it.
        click(shown(TreeAlertDialog.class).findViewById(R.id.btn_cancel));
        assertEquals(0, HomeFragment.homeFragment.getTab().getSelectedIndex());
        TreeFragment tree = openTreeTab();
        assertEquals("1", SPStorageUtils.get(null, "storage_tree_alert", ""));
        assertEquals(4, HomeFragment.homeFragment.getTab().getSelectedIndex());

        // The default channel, newest post first.
        waitFor(() -> posts(tree).equals(Arrays.asList(P305, P302, P301)));
        assertNotNull(findText(tree.getView(), P305));
        // btn_xyw switches to the other channel, which holds the remaining two posts; btn_xmm
        // switches back.
        click(tree.getView().findViewById(R.id.btn_xyw));
        waitFor(() -> posts(tree).equals(Arrays.asList(P304, P303)));
        click(tree.getView().findViewById(R.id.btn_xmm));
        waitFor(() -> posts(tree).equals(Arrays.asList(P305, P302, P301)));

        // Sorted by the latest reply: the post answered half an hour ago comes first.
        click(tree.getView().findViewById(R.id.btn_filter));
        // The sort options open as a fragment on the activity, so they are read from the current
        // fragment and not from the tree page.
        View order = main.getCurrentFragment().getView();
        assertTrue(order.findViewById(R.id.btn_last_publish).isSelected());
        click(order.findViewById(R.id.btn_last_reply));
        click(order.findViewById(R.id.btn_confirm));
        waitFor(() -> posts(tree).equals(Arrays.asList(P301, P305, P302)));
        // Opened again it shows that order, and 确定 without a change keeps it.
        click(tree.getView().findViewById(R.id.btn_filter));
        View again = main.getCurrentFragment().getView();
        assertTrue(again.findViewById(R.id.btn_last_reply).isSelected());
        click(again.findViewById(R.id.btn_confirm));
        // With no change expected there is nothing to wait for, so a fixed idle gives any reload
        // time to run before the order is checked.
        idle(500);
        assertEquals(Arrays.asList(P301, P305, P302), posts(tree));
    }

    @Test
    public void onChinaTimeTheTreeHoleIsNeitherListedNorOfferedForPublishing() {
        // This is set in the test body, after outsideChina has run, so it overrides Paris;
        // restoreZone still restores the zone saved in setup.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        login("612345601", "123456", "+33");
        MainActivity main = start();
        // Four tabs: the tree tab is absent.
        assertEquals(4, tabs(HomeFragment.homeFragment.getTab(), new ArrayList<>()).size());
        click(main.findViewById(R.id.tab_publish));
        // The fourth publish entry, publish_btn4, is hidden.
        assertEquals(View.GONE, main.getCurrentFragment().getView().findViewById(R.id.publish_btn4).getVisibility());
    }

    @Test
    public void openAPostThenCommentWhisperVoteReplyAndOpenTheThread() {
        login("612345601", "123456", "+33");
        MainActivity main = start();
        TreeDetailFragment detail = openPost(main, openTreeTab(), P305);
        View page = detail.getView();
        // P305 starts with exactly one comment from the server's data.
        waitFor(() -> comments(page).equals(Arrays.asList("多出门晒太阳，补维生素D！")));

        click(page.findViewById(R.id.card_view_dig));
        waitFor(() -> "1".equals(shownText(page, R.id.dig_count)));
        click(page.findViewById(R.id.card_view_negative));
        // A dislike replaces the like: dig_count drops from 1 to 0 while negative_count rises to
        // 1, so one user holds at most one of the two votes.
        waitFor(() -> "1".equals(shownText(page, R.id.negative_count)) && "0".equals(shownText(page, R.id.dig_count)));

        send(page, "我在柏林第三年了");
        // btn_private toggles whisper mode, so the next send goes out as a private comment.
        click(page.findViewById(R.id.btn_private));
        send(page, "只想告诉你");
        // The newest comment is listed first, so the whisper just sent sits at position 0.
        Comment whisper = (Comment) items(page, R.id.detail_comment_recyclerView).get(0);
        assertEquals("只想告诉你", whisper.getContent());
        assertEquals(1, (int) whisper.getIs_private());
        click(page.findViewById(R.id.btn_private)); // out of whisper mode

        // A reply to the oldest comment, and a like of it.
        int oldest = comments(page).indexOf("多出门晒太阳，补维生素D！");
        // The row's reply button puts the input into reply mode for that comment, so send waits
        // for the words through hasReply.
        click(row(page, R.id.detail_comment_recyclerView, oldest).findViewById(R.id.card_view_comment_reply_btn));
        send(page, "谢谢建议");
        // The position is looked up again after the send instead of reusing the earlier value.
        oldest = comments(page).indexOf("多出门晒太阳，补维生素D！");
        click(row(page, R.id.detail_comment_recyclerView, oldest).findViewById(R.id.card_view_dig));
        // The lambda below can capture only an effectively final local, and oldest is reassigned,
        // so a copy is taken.
        int at = oldest;
        waitFor(() -> "1".equals(((Comment) items(page, R.id.detail_comment_recyclerView).get(at)).getDig_num()));
        // 4 = the starting comment + the two top-level comments sent here + one reply.
        waitFor(() -> "4".equals(shownText(page, R.id.comment_count)));

        // After 评论 and a like, the next comment is a plain one; deleting it counts one less.
        click(page.findViewById(R.id.card_view_comment_btn));
        // The like goes to the first plain comment sent here. The idle lets its request settle
        // before the next send.
        click(row(page, R.id.detail_comment_recyclerView, comments(page).indexOf("我在柏林第三年了")).findViewById(R.id.card_view_dig));
        idle(200);
        send(page, "周末见");
        assertTrue(comments(page).contains("周末见"));
        // 4 + 1 for the comment just sent.
        waitFor(() -> "5".equals(shownText(page, R.id.comment_count)));
        click(row(page, R.id.detail_comment_recyclerView, comments(page).indexOf("周末见")).findViewById(R.id.btn_comment_delete));
        // Deleting asks for confirmation in a dialog, and clickItem presses its 确定 entry.
        clickItem(ShadowDialog.getLatestDialog(), "确定");
        waitFor(() -> "4".equals(shownText(page, R.id.comment_count)));

        // Its thread: the comment and the replies under it; a reply there joins them.
        click(row(page, R.id.detail_comment_recyclerView, oldest));
        QMUIFragment thread = main.getCurrentFragment();
        assertTrue(thread instanceof TreeCommentDetailFragment);
        View threadPage = thread.getView();
        // The thread counts only replies to this comment: the one sent from the post page.
        waitFor(() -> "1条回复".equals(shownText(threadPage, R.id.reply_num)));
        assertEquals("多出门晒太阳，补维生素D！", shownText(threadPage, R.id.detail_comment_content));
        // The header shows the like given from the post page.
        assertEquals("1", shownText(threadPage, R.id.dig_count));
        click(threadPage.findViewById(R.id.card_view_dig)); // the like of this comment, taken back
        waitFor(() -> "0".equals(shownText(threadPage, R.id.dig_count)));
        send(threadPage, "明天就去");
        // 1 earlier reply + the one just sent.
        waitFor(() -> "2条回复".equals(shownText(threadPage, R.id.reply_num)));

        // Deleting my reply there: the post's page, below, counts one comment less.
        int mine = comments(threadPage).indexOf("明天就去");
        click(row(threadPage, R.id.detail_comment_recyclerView, mine).findViewById(R.id.btn_comment_delete));
        clickItem(ShadowDialog.getLatestDialog(), "确定");
        waitFor(() -> !comments(threadPage).contains("明天就去"));
        main.onBackPressed();
        // Back returns to the same detail instance. Its count is 4 again because the thread reply
        // was added and then deleted.
        waitFor(() -> main.getCurrentFragment() == detail && "4".equals(shownText(page, R.id.comment_count)));

        // In my comment's thread on another post, a like of another's answer leaves my next answer
        // to my comment; so does the header's 回复 after that answer's own.
        click(page.findViewById(R.id.btn_back));
        View other = openPost(main, treePage(), P301).getView();
        click(row(other, R.id.detail_comment_recyclerView, comments(other).indexOf("抱抱，我也是，最想吃的是家里的红烧肉。")));
        View mineThread = main.getCurrentFragment().getView();
        // The thread starts with one reply from another user.
        waitFor(() -> comments(mineThread).equals(Arrays.asList("哈哈，握手")));
        // The header's nickname is the logged-in user's, and every answer below must name it.
        String me = shownText(mineThread, R.id.detail_comment_nickname);
        click(row(mineThread, R.id.detail_comment_recyclerView, 0).findViewById(R.id.card_view_dig));
        send(mineThread, "一起去吃吧");
        assertEquals(me, answered(mineThread, "一起去吃吧"));
        click(row(mineThread, R.id.detail_comment_recyclerView, comments(mineThread).indexOf("哈哈，握手")).findViewById(R.id.card_view_comment_reply_btn));
        // Pressed second, the header's button takes over from the answer's, so the next send
        // answers the header comment.
        click(mineThread.findViewById(R.id.card_view_comment_reply_btn));
        send(mineThread, "周末见面");
        assertEquals(me, answered(mineThread, "周末见面"));
    }

    /** The name of the one whom the answer with these words answers, as its thread lists it. */
    private static String answered(View thread, String words) {
        // Finds the answer as the first top-level item with these words and reads the nickname of
        // the user it replies to. If no item matches, get(-1) throws.
        return ((Comment) items(thread, R.id.detail_comment_recyclerView).get(comments(thread).indexOf(words))).getReply().getNickname();
    }

    /** Clicks the item of a dialog's list that shows this text. */
    static void clickItem(Dialog dialog, String label) {
        // The label itself is often not clickable, so the loop climbs to the nearest ancestor that
        // takes clicks before clicking it.
        View v = text(dialog.getWindow().getDecorView(), label);
        while (!v.isClickable()) v = (View) v.getParent();
        click(v);
    }

    @Test
    public void aWhisperIsShownOnlyToItsWriterAndTheOneItAnswers() {
        // 10003 whispered under 10001's post 303; 10002 commented openly there.
        login("7700900102", "123456", "+44");
        MainActivity main = start();
        TreeFragment tree = openTreeTab();
        // P303 is listed only in the other channel.
        click(tree.getView().findViewById(R.id.btn_xyw));
        TreeDetailFragment detail = openPost(main, tree, P303);
        // For this account only the open comment is listed, and the count of 1 leaves the whisper
        // out.
        waitFor(() -> comments(detail.getView()).equals(Arrays.asList("勇敢一点，去说吧！")));
        assertEquals("1", shownText(detail.getView(), R.id.comment_count));

        click(detail.getView().findViewById(R.id.btn_back));
        // A second account logs in while the same activity and tree page stay open.
        login("612345601", "123456", "+33");
        TreeDetailFragment again = openPost(main, tree, P303);
        // The same post now lists the whisper as well, newest first.
        waitFor(() -> comments(again.getView()).equals(Arrays.asList("悄悄告诉你，我也在那个班。", "勇敢一点，去说吧！")));
    }

    @Test
    public void aBurnAfterReadingImageIsSeenOnce() {
        login("612345601", "123456", "+33");
        MainActivity main = start();
        TreeFragment tree = openTreeTab();
        click(tree.getView().findViewById(R.id.btn_xyw));
        TreeDetailFragment detail = openPost(main, tree, P304);
        // On the detail page the image stays covered until it is opened.
        assertEquals("阅后即焚\n点击查看", shownText(detail.getView(), R.id.card_view_img_cover));

        click(detail.getView().findViewById(R.id.card_view_img));
        QMUIFragment burner = main.getCurrentFragment();
        // Tapping the covered image pushes a separate viewer page.
        assertTrue(burner instanceof TreeDetailReadDestroyFragment);
        View image = burner.getView().findViewById(R.id.card_view_img);
        assertEquals("阅后即焚\n长按开启", shownText(burner.getView(), R.id.card_view_img_cover));
        image.performLongClick(); // held: the picture shows with its countdown
        // Holding the image clears its cover and shows the countdown.
        assertEquals("", shownText(burner.getView(), R.id.card_view_img_cover));
        assertEquals(View.VISIBLE, burner.getView().findViewById(R.id.cpb_countdown).getVisibility());
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP dispatched to the image ends viewing at once, well before the countdown
        // runs out, and the image is marked destroyed.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0)); // let go
        assertEquals("图片已销毁", shownText(burner.getView(), R.id.card_view_img_cover));
        image.performLongClick();
        // Once destroyed, a new long press does not show the image again.
        assertEquals("图片已销毁", shownText(burner.getView(), R.id.card_view_img_cover));

        main.onBackPressed();
        idle(50);
        // After back returns to the detail page, btn_back leaves it, so the post is opened afresh
        // below.
        click(main.getCurrentFragment().getView().findViewById(R.id.btn_back));
        TreeDetailFragment again = openPost(main, tree, P304);
        // The freshly opened page still shows the image as destroyed, so that state lasts beyond
        // the viewer's page.
        assertEquals("图片已销毁", shownText(again.getView(), R.id.card_view_img_cover));
        click(again.getView().findViewById(R.id.card_view_img));
        // Tapping a destroyed image no longer opens the viewer.
        assertTrue(main.getCurrentFragment() == again);
    }

    @Test
    public void reportAPostAndAComment() {
        login("612345601", "123456", "+33");
        MainActivity main = start();
        TreeDetailFragment detail = openPost(main, openTreeTab(), P305);
        // The comments must have loaded so that row 0 exists for the comment report below.
        waitFor(() -> comments(detail.getView()).size() == 1);

        click(detail.getView().findViewById(R.id.btn_report));
        QMUIFragment report = main.getCurrentFragment();
        assertTrue(report instanceof TreeReportFragment);
        // Submitting an empty reason is refused with a toast, and the report page stays on top.
        click(text(report.getView(), "提交"));
        assertEquals("请输入正确内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() == report);
        ((EditText) report.getView().findViewById(R.id.tree_report)).setText("广告");
        click(text(report.getView(), "提交"));
        // A successful report pops back to the detail page.
        waitFor(() -> main.getCurrentFragment() == detail);
        waitFor(() -> "举报成功，我们会尽快核实处理，感谢你的反馈！".equals(ShadowToast.getTextOfLatestToast()));

        click(row(detail.getView(), R.id.detail_comment_recyclerView, 0).findViewById(R.id.btn_report_comment));
        QMUIFragment commentReport = main.getCurrentFragment();
        assertTrue(commentReport instanceof TreeReportFragment);
        ((EditText) commentReport.getView().findViewById(R.id.tree_report)).setText("人身攻击");
        // Clears the recorded toasts so the wait below cannot be met by the success toast left
        // over from the post report.
        ShadowToast.reset();
        click(text(commentReport.getView(), "提交"));
        waitFor(() -> main.getCurrentFragment() == detail);
        waitFor(() -> "举报成功，我们会尽快核实处理，感谢你的反馈！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
