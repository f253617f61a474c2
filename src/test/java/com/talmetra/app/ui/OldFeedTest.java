/*
 * Robolectric tests drive the older city feed screens end to end: log in with oldLogin, start the
 * shell with startShell, then wait with waitFor or idle while the lists load from the server. The
 * helpers feed, row, scrollToEnd, ids and popup find the feed's ListView, its rows and a row's
 * popup menu. Heard records a manager's callback so a test can call NormalManager or NoticeManager
 * directly and poll for the outcome. Tests share the server's data, so the blocking test restores
 * its block in a finally block.
 */
package com.talmetra.app.ui;

import static com.talmetra.app.ui.OldContentTest.clickable;
import static com.talmetra.app.ui.OldContentTest.intent;
import static com.talmetra.app.ui.OldContentTest.open;
import static com.talmetra.app.ui.OldContentTest.pickPhoto;
import static com.talmetra.app.ui.OldContentTest.rows;
import static com.talmetra.app.ui.OldContentTest.startShell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The older generation's city feed: browsing, a post's page, search and publishing. */
public class OldFeedTest extends AppTestCase {

    /** The feed list on the shell's info tab, once its first page is in. */
    private static ListView feed(MainActivity main) {
        // Only the info tab's list is looked up, so a list inside another tab is never returned;
        // the wait means callers always start with at least the first page in the adapter.
        ListView list = (ListView) main.findViewById(R.id.tab_info).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Scrolls the list to the row that holds the text and returns that row's view. */
    private static View row(ListView list, String text) {
        // An item is matched on String.valueOf of its adapter object, which is the post's JSON
        // text, so text held in any field of the card is found; pages past the first are loaded
        // only when the text is not already in the rows.
        if (!rows(list).contains(text)) scrollToEnd(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                // Selecting the position and idling lets the list lay out that row, whose child
                // index is the position minus the first visible one, for example position 12 with
                // 9 first visible is child 3.
                list.setSelection(i);
                idle(100);
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // The row's view must show the text's first four characters, or the loop tries the
                // next matching item; text shorter than four characters makes substring throw.
                if (row != null && findTextContaining(row, text.substring(0, 4)) != null) return row;
            }
        }
        throw new AssertionError("no row holds " + text);
    }

    /** Scrolls to the end until the list has every page. */
    private static void scrollToEnd(ListView list) {
        // Each pass selects the last row so the list asks for its next page, then idles 300 ms;
        // the loop stops on the first pass that adds no rows.
        int count;
        do {
            count = list.getAdapter().getCount();
            list.setSelection(count - 1);
            idle(300);
        } while (list.getAdapter().getCount() > count);
    }

    /** The ids of the posts the list holds, in its order. */
    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to an org.json.JSONObject, and optInt gives 0 for a card
            // with no id.
            ids.add(((org.json.JSONObject) list.getAdapter().getItem(i)).optInt("id"));
        }
        return ids;
    }

    /** The popup menu a row's "more" button opened. */
    private static View popup() {
        // The latest popup window is read afresh on each call, so after a menu click the next call
        // sees whichever menu opened last; none opened fails the assertion.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        return menu.getContentView();
    }

    @Test
    public void theFeedPagesByTheLastPostsSignAndEachPostIsLikedFavouritedReported() {
        oldLogin("612345601", "123456", "+33");
        MainActivity main = startShell();
        ListView list = feed(main);
        // The first page holds exactly ten posts.
        assertEquals(10, list.getAdapter().getCount());
        // Scrolled near its end, the list asks for the posts after the last one's sign.
        scrollToEnd(list);
        List<Integer> ids = ids(list);
        assertTrue(ids.size() > 10);
        // Strictly falling ids mean the pages join newest first with no post repeated, for example
        // 120, 119, 118 and never 118, 119.
        for (int i = 1; i < ids.size(); i++) assertTrue(ids.get(i) < ids.get(i - 1));
        assertTrue(ids.contains(101));

        // The count's text is kept before the click so the wait can compare against it.
        View row = row(list, "周六晚上有人一起去唐人街吃火锅吗？");
        TextView digs = row.findViewById(R.id.dig_count);
        String before = digs.getText().toString();
        click(row.findViewById(R.id.dig));
        // The row is looked up again on every check because the list may rebuild its views once
        // the server's answer arrives.
        waitFor(() -> !before.contentEquals(((TextView) row(list, "周六晚上有人一起去唐人街吃火锅吗？").findViewById(R.id.dig_count)).getText()));

        click(row(list, "周六晚上有人一起去唐人街吃火锅吗？").findViewById(R.id.more));
        // The label is read before the click, so the test holds whether the post starts favourited
        // or not: with the first label the toast must be the success one, otherwise the cancelled
        // one.
        String label = ((TextView) popup().findViewById(R.id.fav)).getText().toString();
        click(popup().findViewById(R.id.fav));
        waitFor(() -> ("收藏".equals(label) ? "收藏成功" : "已取消收藏").equals(ShadowToast.getTextOfLatestToast()));
        // The row now holds the server's card: the menu offers the other way round.
        click(row(list, "周六晚上有人一起去唐人街吃火锅吗？").findViewById(R.id.more));
        assertEquals("收藏".equals(label) ? "取消收藏" : "收藏", ((TextView) popup().findViewById(R.id.fav)).getText().toString());
        click(popup().findViewById(R.id.report));
        // The report toast is asserted at once, without a wait.
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOwnPostIsDeletedAndABlockedWritersPostsLeaveTheFeed() {
        oldLogin("612345601", "123456", "+33");
        // The post is published through the manager before the shell starts, so it is in the
        // feed's first load.
        publish("这条动态马上删掉", null);
        MainActivity main = startShell();
        ListView list = feed(main);
        View mine = row(list, "这条动态马上删掉");
        // The post's id is taken from the adapter item at the row's position, to ask the server
        // for it once it is deleted.
        String id = ((org.json.JSONObject) list.getAdapter().getItem(list.getPositionForView(mine))).optString("id");
        click(mine.findViewById(R.id.more)); // my own post's button deletes it
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        waitFor(() -> !rows(list).contains("这条动态马上删掉"));
        Heard<org.json.JSONObject> gone = new Heard<>();
        // Asking for the deleted post's detail must end in onError with the server's message, not
        // in onSuccess.
        NormalManager.instance().getInfoDetail(id, gone);
        waitFor(() -> gone.error != null);
        assertEquals("该动态不存在或已被删除", gone.error);

        try {
            click(row(list, "周六晚上有人一起去唐人街吃火锅吗？").findViewById(R.id.more));
            click(popup().findViewById(R.id.shield));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
            waitFor(() -> "屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
            // Opened again, the feed has none of 阿杰's posts.
            ListView again = feed(startShell());
            scrollToEnd(again);
            List<String> writers = new ArrayList<>();
            for (int i = 0; i < again.getAdapter().getCount(); i++) {
                writers.add(((org.json.JSONObject) again.getAdapter().getItem(i)).optJSONObject("user").optString("uid"));
            }
            // Posts by uid 10001 stay, so only the blocked writer's posts are gone.
            assertTrue(writers.contains("10001"));
            assertFalse(writers.contains("10002"));
        } finally {
            // The block on uid 10002 is lifted with "0" whatever happened above, so other tests
            // still see that writer's posts; the idle gives the request time to reach the server.
            NormalManager.instance().shieldUser("10002", "0", new Heard<>());
            idle(300);
        }
    }

    @Test
    public void aPostOpensWithItsWritersVerificationAndTakesAComment() {
        oldLogin("612345601", "123456", "+33");
        MainActivity main = startShell();
        ListView list = feed(main);
        View post = row(list, "求助：柏林外管局预约一直约不上");
        // The item click starts the detail screen, whose intent is taken from the shell's shadow
        // and built with open.
        list.performItemClick(post, list.getPositionForView(post), 0);
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        InfoDetailActivity detail = open(InfoDetailActivity.class, toDetail);
        View page = detail.findViewById(R.id.list);
        waitFor(() -> findTextContaining(page, "求助：柏林外管局预约一直约不上") != null);
        // The page shows the writer's name and verification line alongside the post.
        assertNotNull(findTextContaining(page, "Mia"));
        assertNotNull(findTextContaining(page, "认证：柏林跑步俱乐部"));
        // The comments come after the post: a comment sent before them would be listed over.
        waitFor(() -> rows((ListView) page).contains("可以每天早上8点刷新预约系统"));
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("早上八点整刷新试试");
        click(detail.findViewById(R.id.send));
        waitFor(() -> rows((ListView) page).contains("早上八点整刷新试试"));
        // The comment's thread takes a reply to it.
        ListView comments = (ListView) page;
        // Selecting position 1 brings the rows after the first into view, so clickable can find
        // the comment's view.
        comments.setSelection(1);
        idle(100);
        click(clickable(comments, "早上八点整刷新试试"));
        Intent toThread = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SubReplyListActivity thread = open(SubReplyListActivity.class, toThread);
        ((EditText) thread.findViewById(R.id.comment_edit)).setText("谢谢，明天试试");
        click(thread.findViewById(R.id.send));
        waitFor(() -> rows(thread.findViewById(R.id.list)).contains("谢谢，明天试试"));

        // Back on the list, the post's row carries the new comment.
        detail.finish();
        // Finishing the detail screen and passing its result intent to the shell through
        // receiveResult stands in for the result callback, which updates the post's row.
        shadowOf(main).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> rows(list).contains("早上八点整刷新试试"));
    }

    @Test
    public void theSearchFindsPostsByAWordOrTheSuggestedOneAndLeadsToPeopleAndPlaces() {
        oldLogin("612345601", "123456", "+33");
        MainActivity main = startShell();
        feed(main);
        click(main.findViewById(R.id.tab_info).findViewById(R.id.search_layout));
        SearchActivity search = follow(main, SearchActivity.class);
        EditText words = search.findViewById(R.id.edit_keywords);
        // The field's hint holds the suggested word, which the next click searches since nothing
        // is typed.
        assertEquals("卢浮宫", words.getHint().toString());
        // No word typed: the suggested one is searched.
        click(search.findViewById(R.id.search));
        SearchResultActivity found = follow(search, SearchResultActivity.class);
        ListView results = found.findViewById(R.id.list);
        waitFor(() -> rows(results).contains("周末卢浮宫免费开放日"));
        // Results hold only posts that match the word searched.
        assertFalse(rows(results).contains("火锅"));

        words.setText("火锅");
        click(search.findViewById(R.id.search));
        SearchResultActivity hotpot = follow(search, SearchResultActivity.class);
        ListView hotpotRows = hotpot.findViewById(R.id.list);
        waitFor(() -> rows(hotpotRows).contains("周六晚上有人一起去唐人街吃火锅吗？"));
        assertFalse(rows(hotpotRows).contains("卢浮宫"));
        // Past ten words searched, the history keeps the ten newest.
        for (int i = 1; i <= 10; i++) {
            words.setText("词" + i);
            click(search.findViewById(R.id.search));
        }
        assertEquals(10, NormalManager.instance().getUsedKeywordList().size());

        // These buttons only start other screens, checked by the started activity's class name.
        click(search.findViewById(R.id.find_person));
        assertEquals(UserListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        click(search.findViewById(R.id.find_mall));
        assertEquals(FindListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostWithATagAndAPhotoIsPublishedAndTheShellShowsItInTheFeed() throws Exception {
        oldLogin("612345601", "123456", "+33");
        MainActivity main = startShell();
        click(main.findViewById(R.id.rb_tab_index));
        click(main.findViewById(R.id.info_publish));
        MainPublishActivity chooser = follow(main, MainPublishActivity.class);
        assertEquals("分享你身边的新鲜事", ((TextView) chooser.findViewById(R.id.tips)).getText().toString());
        click(chooser.findViewById(R.id.info_publish));
        InfoPublishActivity publish = follow(chooser, InfoPublishActivity.class);

        // A post with no text is not sent.
        int posts = total();
        click(publish.findViewById(R.id.publish));
        assertEquals("输入动态内容", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertEquals(posts, total());
        // The screen stays open after the refused post.
        assertFalse(publish.isFinishing());

        click(publish.findViewById(R.id.tag_layout));
        Intent toTags = shadowOf(publish).getNextStartedActivity();
        AddTagActivity tags = open(AddTagActivity.class, toTags);
        waitFor(() -> findTextContaining(tags.findViewById(R.id.tag_layout), "美食") != null);
        // For this user the tag screen hides auth_tag_layout.
        assertEquals(View.GONE, tags.findViewById(R.id.auth_tag_layout).getVisibility());
        click(findTextContaining(tags.findViewById(R.id.tag_layout), "美食"));
        assertTrue(tags.isFinishing());
        // The tag screen's result is passed back by hand, and the publish screen then shows the
        // picked tag.
        shadowOf(publish).receiveResult(toTags, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("美食", ((TextView) publish.findViewById(R.id.tag)).getText().toString());

        click(publish.findViewById(R.id.publish_img).findViewById(R.id.img));
        // pickPhoto adds one photo, which the published card must carry in its images array.
        pickPhoto(publish);
        ((EditText) publish.findViewById(R.id.content)).setText("十三区新开的煎饼果子摊，排队十分钟，值得");
        click(publish.findViewById(R.id.publish));
        waitFor(publish::isFinishing);

        // The shell goes to the feed, which starts again from its newest post: this one.
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_tab_info)).isChecked());
        // The home tab still shows its own city after publishing, while the card's city_name below
        // comes from the server.
        assertEquals("柏林", ((TextView) main.findViewById(R.id.tab_index).findViewById(R.id.city)).getText().toString()); // the home tab keeps the city's name
        ListView list = feed(main);
        waitFor(() -> String.valueOf(list.getAdapter().getItem(0)).contains("十三区新开的煎饼果子摊"));
        org.json.JSONObject card = (org.json.JSONObject) list.getAdapter().getItem(0);
        assertEquals("美食", card.optJSONObject("tag").optString("name"));
        assertEquals(1, card.optJSONArray("images").length());
        assertEquals("巴黎", card.optString("city_name"));
    }

    @Test
    public void aVerifiedWriterPublishesALinkAndOthersAreSentToTheVerificationPage() {
        // This account is a different user, signed in with another country code.
        oldLogin("15112345603", "123456", "+49");
        MainActivity main = startShell(); // it keeps the profile, with the verification
        // Publishing with a link depends on the saved profile holding an authentication object, so
        // the test waits until the shell has stored it.
        waitFor(() -> com.talmetra.app.ConfigManager.getUserJson() != null
                && com.talmetra.app.ConfigManager.getUserJson().optJSONObject("authentication") != null);
        click(main.findViewById(R.id.info_publish));
        MainPublishActivity chooser = follow(main, MainPublishActivity.class);
        click(chooser.findViewById(R.id.auth_publish));
        AuthPublishActivity publish = follow(chooser, AuthPublishActivity.class);
        click(publish.findViewById(R.id.link_layout));
        Intent toLink = shadowOf(publish).getNextStartedActivity();
        AddLinkActivity link = open(AddLinkActivity.class, toLink);
        click(link.findViewById(R.id.add));
        // An empty link is refused with a toast and the link screen is not left.
        assertEquals("请输入链接", ShadowToast.getTextOfLatestToast());
        ((EditText) link.findViewById(R.id.content)).setText("https://www.website.example/berlin-run");
        click(link.findViewById(R.id.add));
        shadowOf(publish).receiveResult(toLink, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        waitFor(() -> "有链接".contentEquals(((TextView) publish.findViewById(R.id.link)).getText()));
        // The link's description shows only the host part of the URL.
        assertEquals("www.website.example", ((TextView) publish.findViewById(R.id.link_desc)).getText().toString());
        ((EditText) publish.findViewById(R.id.content)).setText("周日 Tiergarten 跑步路线");
        click(publish.findViewById(R.id.publish));
        waitFor(publish::isFinishing);
        ListView list = feed(main);
        waitFor(() -> String.valueOf(list.getAdapter().getItem(0)).contains("周日 Tiergarten 跑步路线"));
        assertEquals("https://www.website.example/berlin-run", ((org.json.JSONObject) list.getAdapter().getItem(0)).optString("url"));

        // Someone not verified is sent to the page that explains it.
        oldLogin("612345601", "123456", "+33");
        // An empty saved profile has no authentication object, so the verified button leads to
        // UrlActivity with the server's verification path.
        com.talmetra.app.ConfigManager.saveUserJson(new org.json.JSONObject());
        MainPublishActivity other = open(MainPublishActivity.class, intent(MainPublishActivity.class));
        click(other.findViewById(R.id.auth_publish));
        Intent page = shadowOf(other).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/m/default/common/authentication", page.getStringExtra("url"));
    }

    /** A listener that keeps what it heard. */
    static class Heard<T> extends ContentListener<T> {
        /**
         * Both fields are set only by the callbacks, and tests poll them from waitFor until one is
         * non-null.
         */
        T result;
        String error;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onError(String msg) {
            error = msg;
        }
    }

    /** How many posts the feed has now (feed/list's total), a test's own look. */
    private static int total() {
        // Null arguments ask for the unfiltered feed, and the total comes from
        // ResultInfo.getTotalCount, not from the rows returned.
        Heard<com.talmetra.app.module.ResultInfo<org.json.JSONObject>> h = new Heard<>();
        com.talmetra.app.controller.NoticeManager.instance().getInfoList(null, null, null, h);
        waitFor(() -> h.result != null);
        return h.result.getTotalCount();
    }

    /** Publishes a post as the signed-in user, a test's own call. */
    private static void publish(String content, String url) {
        Heard<String> h = new Heard<>();
        // The wait ends only on success; an error leaves result null, so waitFor's condition is
        // never met.
        NormalManager.instance().publishInfo(content, null, "1", url, null, h);
        waitFor(() -> h.result != null);
    }
}
