/*
 * Drives the older tree-hole screens in Robolectric against a stub server that is restarted before
 * each test. Each test signs a seeded user in with OldNoticeTest's helpers, then builds or follows
 * activities and acts on views by id. It then waits until the list adapters, or the server's own
 * comment list, show the result. Server-side checks call NormalManager with a listener that sets a
 * one-element flag array, which waitFor polls. openHole, send and rowWith wrap the steps the tests
 * repeat, moreComments seeds comments straight through the manager, and write and commit start and
 * finish WriteReportActivity with hand-built extras. Signing in as another user between steps is
 * how each test checks who may read a whisper.
 */
package com.talmetra.app.ui;

import static com.talmetra.app.ui.OldNoticeTest.column;
import static com.talmetra.app.ui.OldNoticeTest.header;
import static com.talmetra.app.ui.OldNoticeTest.latestDialog;
import static com.talmetra.app.ui.OldNoticeTest.noticeTab;
import static com.talmetra.app.ui.OldNoticeTest.page;
import static com.talmetra.app.ui.OldNoticeTest.pickPhoto;
import static com.talmetra.app.ui.OldNoticeTest.listRow;
import static com.talmetra.app.ui.OldNoticeTest.shows;
import static com.talmetra.app.ui.OldNoticeTest.signIn;
import static com.talmetra.app.ui.OldNoticeTest.tapAddPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.app.AppTestCase;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.ui.home.tree.TreeFragment;
import com.talmetra.app.ui.home.tree.TreeTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The older generation's tree hole (the msg tab's 树洞 page, a post's page, publishing), its
 * comment screens (all comments, a thread) and WriteReportActivity's five modes.
 */
public class OldHoleTest extends AppTestCase {

    /**
     * Post texts the tests expect for ids 303 and 304. List columns and headers are compared with
     * them by equality, so they must match the seeded contents exactly.
     */
    static final String P303 = "有些话只想说给陌生人听：我好像喜欢上了语言班的同学。"; // by 小鹿 (10001)
    static final String P304 = "阅后即焚，看过就忘了吧。"; // by 阿杰 (10002)
    /**
     * page() uses this tip text to pick the tree-hole page out of the msg tab's pager.
     */
    static final String HOLE_TIP = "树洞里的发言都是匿名的";

    @Before
    public void freshServer() throws Exception {
        // The lambda adds nothing to the restart. Tests that count comments or check list order
        // rely on every test starting from the same data.
        restartServer(() -> { });
    }

    /** A tree-hole post's page as the list, the home page and my posts open it: by its id. */
    static HoleDetailActivity openHole(String id) {
        // The id goes in as a String extra under "id", the key OldNoticeTest also finds on the
        // intent that my tree-hole list starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HoleDetailActivity.class).putExtra("id", id);
        // setup() takes the activity through create, start and resume, so loading of the post has
        // already begun when waitFor starts polling.
        HoleDetailActivity detail = Robolectric.buildActivity(HoleDetailActivity.class, intent).setup().get();
        // Its comments come after the post: a comment sent before them would be listed over.
        waitFor(() -> ((TextView) header(detail).findViewById(R.id.content)).length() > 0 && !detail.isLoading);
        return detail;
    }

    /**
     * The window's decor view, passed to column, shows and listRow when a test holds an activity
     * rather than a category page, so they can find R.id.list under it.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Writes a comment on a detail or comment page, a whisper when asked. */
    static void send(Activity page, String words, boolean whisper) {
        // R.id.secret is tapped only when a whisper is asked for, and before the text is set and
        // sent, so the toggle applies to this comment.
        if (whisper) click(page.findViewById(R.id.secret));
        ((EditText) page.findViewById(R.id.comment_edit)).setText(words);
        click(page.findViewById(R.id.send));
        // send returns only once the screen has emptied the edit box, which the tests take as the
        // comment having been accepted.
        waitFor(() -> ((EditText) page.findViewById(R.id.comment_edit)).length() == 0);
    }

    /** The comments (and their replies) the server lists for a post, as the given user sees them. */
    static List<String> listedComments(String type, String id) {
        List<String> out = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, because a captured local
        // must be effectively final.
        boolean[] done = new boolean[1];
        // Fetches page 1 of the list as whichever user is signed in at the time of the call, which
        // is how the tests tell who can see a whisper.
        NormalManager.instance().getCommentList(1, type, id, new ContentListener<ResultInfo<JSONObject>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                // The result is flat: each top-level content is followed by its replies' contents,
                // then the next comment. For example, a comment A with reply r gives [A, r, B].
                for (JSONObject c : result.getInfoList()) {
                    out.add(c.optString("content"));
                    org.json.JSONArray replies = c.optJSONArray("commentlist");
                    for (int i = 0; replies != null && i < replies.length(); i++) {
                        // Reply entries whose type is "more" are left out, so only reply contents
                        // are added. A missing commentlist adds nothing for that comment.
                        if (!"more".equals(replies.optJSONObject(i).optString("type"))) out.add(replies.optJSONObject(i).optString("content"));
                    }
                }
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                // A server error becomes an assertion failure instead of an empty list being
                // returned.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
        return out;
    }

    @Test
    public void theTreeHoleListsItsPostsByLastReplyOrByPublishTime() {
        signIn("612345601", "+33");
        MainActivity main = noticeTab();
        View holes = page(main, HOLE_TIP);
        // The default order puts 304 above 303, and the test waits for the adapter to hold exactly
        // these two.
        waitFor(() -> column(holes, "content").equals(List.of(P304, P303)));
        View mine = listRow(holes, P303);
        // The signed-in user wrote 303, so its name line ends with the own-post suffix checked
        // here.
        assertTrue(((TextView) mine.findViewById(R.id.name)).getText().toString().endsWith("\u3163我"));
        assertEquals("2", ((TextView) mine.findViewById(R.id.comments)).getText().toString()); // the whisper to me counts

        click(listRow(holes, P303));
        // The row tap started the detail page for a result, so building it from that intent loads
        // whatever id the list passed.
        HoleDetailActivity detail = (HoleDetailActivity) Robolectric.buildActivity(HoleDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        send(detail, "谢谢大家的鼓励！", false);
        // Closing the post's page returns to the list, whose filter dialog is then opened on the
        // same page view.
        click(header(detail).findViewById(R.id.close));

        click(holes.findViewById(R.id.filter));
        Dialog order = latestDialog();
        assertEquals("最近回复", ((TextView) order.findViewById(R.id.type01)).getText().toString());
        // Committing with the reply order selected moves 303, which was just commented on, above
        // 304.
        click(order.findViewById(R.id.commit));
        waitFor(() -> column(holes, "content").equals(List.of(P303, P304)));
        click(holes.findViewById(R.id.filter));
        click(latestDialog().findViewById(R.id.type02)); // 最新发布
        click(latestDialog().findViewById(R.id.commit));
        // Choosing type02 and committing brings back publish order, with 304 first again.
        waitFor(() -> column(holes, "content").equals(List.of(P304, P303)));
    }

    @Test
    public void aTreeHolePostIsVotedDownWhisperedToAndReported() {
        signIn("7700900102", "+44");
        // This user's own up vote is the 1 shown under good.
        HoleDetailActivity detail = openHole("303");
        View head = header(detail);
        assertEquals(P303, ((TextView) head.findViewById(R.id.content)).getText().toString());
        assertEquals("1", ((TextView) head.findViewById(R.id.good)).getText().toString()); // mine
        // Switching to a down vote removes the up vote. good then shows a single space rather than
        // 0, and bad reads 2.
        click(head.findViewById(R.id.bad));
        assertEquals(" ", ((TextView) head.findViewById(R.id.good)).getText().toString());
        assertEquals("2", ((TextView) head.findViewById(R.id.bad)).getText().toString());

        send(detail, "我也有过这样的时候。", true);
        // The new whisper is adapter item 1, the first one after the post at 0, so it is listed on
        // top with is_private set to 1.
        JSONObject whisper = (JSONObject) ((ListView) detail.findViewById(R.id.list)).getAdapter().getItem(1);
        assertEquals("我也有过这样的时候。", whisper.optString("content"));
        assertEquals(1, whisper.optInt("is_private"));

        HoleDetailActivity again = openHole("303"); // as the server has it now
        // A fresh page reads the counts back from the server, so the vote change was saved and was
        // not only drawn on screen.
        assertEquals("2", ((TextView) header(again).findViewById(R.id.bad)).getText().toString());
        assertEquals(" ", ((TextView) header(again).findViewById(R.id.good)).getText().toString());

        click(header(again).findViewById(R.id.report_notice));
        // follow() builds the activity that the report button started from this page.
        WriteReportActivity report = follow(again, WriteReportActivity.class);
        assertEquals("我要举报", ((TextView) report.findViewById(R.id.title)).getText().toString());
        ((EditText) report.findViewById(R.id.edit_report)).setText("内容不适");
        click(report.findViewById(R.id.commit));
        // The report screen finishing is the sign that the report was sent, and the success toast
        // is checked only after that.
        waitFor(report::isFinishing);
        assertEquals("举报成功，我们会尽快核实处理，感谢你的反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWhisperIsReadByThePostsWriterButNotByAThirdUser() {
        signIn("15112345603", "+49");
        // A third user whispers on 304, which another user wrote.
        send(openHole("304"), "悄悄说一句：看到了。", true);
        signIn("7700900102", "+44"); // the post's writer
        assertTrue(listedComments("notice_anonymous", "304").contains("悄悄说一句：看到了。"));
        // For the writer, the header's count includes the whisper: 1.
        assertEquals("1", ((TextView) header(openHole("304")).findViewById(R.id.comments)).getText().toString());
        signIn("612345601", "+33");
        // A user who is neither the whisperer nor the writer gets neither the text nor the count,
        // which reads 0.
        assertFalse(listedComments("notice_anonymous", "304").contains("悄悄说一句：看到了。"));
        assertEquals("0", ((TextView) header(openHole("304")).findViewById(R.id.comments)).getText().toString());
    }

    @Test
    public void aPostWrittenAnonymouslyWithAPhotoJoinsBothGenerationsTreeHole() throws Exception {
        signIn("612345601", "+33");
        MainActivity main = noticeTab();
        click(main.findViewById(R.id.info_publish));
        MainPublishActivity chooser = follow(main, MainPublishActivity.class);
        click(chooser.findViewById(R.id.hole_publish));
        HolePublishActivity publish = follow(chooser, HolePublishActivity.class);
        TextView name = publish.findViewById(R.id.hole_name);
        // The anonymous name arrives asynchronously, so the test waits for it, keeps it, and then
        // waits for hole_change to produce a different name.
        waitFor(() -> name.length() > 0);
        String first = name.getText().toString();
        click(publish.findViewById(R.id.hole_change));
        waitFor(() -> !first.contentEquals(name.getText()));

        EditText content = publish.findViewById(R.id.hole_content);
        content.setText("好想家");
        click(publish.findViewById(R.id.commit));
        // "好想家" has three characters, under the minimum of five, so the form refuses it with a
        // toast before any photo is asked for.
        assertEquals("树洞内容不得少于5个字", ShadowToast.getTextOfLatestToast());
        content.setText("第一次一个人过生日，给自己买了块蛋糕。");
        tapAddPhoto(publish.findViewById(R.id.hole_img));
        pickPhoto(publish);
        click(publish.findViewById(R.id.commit));
        waitFor(publish::isFinishing);
        // The publish screen finishes with RESULT_OK, the result its starter receives.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        View holes = page(main, HOLE_TIP);
        click(holes.findViewById(R.id.filter));
        // Committing the dialog with nothing changed reloads the list, and the new post becomes
        // its first row.
        click(latestDialog().findViewById(R.id.commit));
        waitFor(() -> column(holes, "content").get(0).equals("第一次一个人过生日，给自己买了块蛋糕。"));
        View row = listRow(holes, "第一次一个人过生日，给自己买了块蛋糕。");
        // The row's name is the anonymous name last shown on the form, followed by the own-post
        // suffix.
        assertEquals(name.getText().toString() + "\u3163我", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.hole_img).getVisibility());

        // The newer generation's tree hole: its 小欲望 channel is the older one's.
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to Paris only around the newer tree's checks and is
        // restored in finally, so later tests keep the zone they started with.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // The newer generation signs in through login(), not the older signIn().
            login("612345601", "123456", "+33");
            TreeTest.start();
            TreeFragment tree = TreeTest.openTreeTab();
            click(tree.getView().findViewById(R.id.btn_xyw));
            // The btn_xyw channel of the newer tree must list the post just written in the older
            // tree hole.
            waitFor(() -> TreeTest.posts(tree).contains("第一次一个人过生日，给自己买了块蛋糕。"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Five more comments on 303, so that its page offers all comments (it shows six). */
    private static void moreComments() {
        // The comments are sent one by one, each waiting for its callback before the next, so 第1条
        // to 第5条 reach the server in that order.
        for (int i = 1; i <= 5; i++) {
            boolean[] done = new boolean[1];
            NormalManager.instance().comment("notice_anonymous", "303", "第" + i + "条", null, new ContentListener<JSONObject>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    done[0] = true;
                }

                @Override
                public void onError(String msg) {
                    throw new AssertionError(msg);
                }
            });
            waitFor(() -> done[0]);
        }
    }

    @Test
    public void allCommentsAreListedOneRepliedToInAWhisperAndMyOwnDeleted() {
        signIn("612345601", "+33");
        moreComments();
        HoleDetailActivity detail = openHole("303");
        // The page stops at six rows even though the post now has more comments; the full list
        // below holds seven.
        waitFor(() -> column(root(detail), "content").size() == 6);
        // Called with an empty text only for its layout pass, so the footer exists as a child
        // view.
        shows(root(detail), "");
        ListView comments = detail.findViewById(R.id.list);
        View foot = comments.getChildAt(comments.getChildCount() - 1); // the list's footer
        assertEquals(View.VISIBLE, foot.getVisibility());
        click(foot);
        CommentListActivity all = follow(detail, CommentListActivity.class);
        // The all-comments screen lists all seven and offers the whisper toggle.
        waitFor(() -> column(root(all), "content").size() == 7);
        assertEquals(View.VISIBLE, all.findViewById(R.id.secret).getVisibility());

        // The reply button on a row aims the next comment at that comment, and the hint changes to
        // start with "回复 ".
        click(listRow(root(all), "勇敢一点，去说吧！").findViewById(R.id.reply));
        assertTrue(((EditText) all.findViewById(R.id.comment_edit)).getHint().toString().startsWith("回复 "));
        send(all, "谢谢，我会的。", true);
        signIn("7700900102", "+44"); // the one answered reads the whisper
        assertTrue(listedComments("notice_anonymous", "303").contains("谢谢，我会的。"));
        signIn("15112345603", "+49");
        // A third user, who is neither the replier nor the one answered, does not get the whisper.
        assertFalse(listedComments("notice_anonymous", "303").contains("谢谢，我会的。"));

        signIn("612345601", "+33");
        // Only the signed-in author deletes a comment here, and the deletion waits for the confirm
        // dialog's OK.
        click(listRow(root(all), "第5条").findViewById(R.id.del));
        click(latestDialog().findViewById(R.id.btnOK));
        waitFor(() -> !column(root(all), "content").contains("第5条"));
        // The deletion is checked on the server as well as on the screen.
        assertFalse(listedComments("notice_anonymous", "303").contains("第5条"));
    }

    @Test
    public void aCommentThreadIsAnsweredLikedAndMyAnswerDeleted() {
        signIn("7700900102", "+44"); // the notice's owner
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class).putExtra("id", "701");
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
        waitFor(() -> shows(root(detail), "还在吗？想周末看房。"));
        click(listRow(root(detail), "还在吗？想周末看房。"));
        // Tapping a comment row on a notice opens its thread with a plain start, not for a result.
        Intent thread = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubReplyListActivity.class.getName(), thread.getComponent().getClassName());
        SubReplyListActivity sub = Robolectric.buildActivity(SubReplyListActivity.class, thread).setup().get();
        View head = header(sub);
        assertEquals("还在吗？想周末看房。", ((TextView) head.findViewById(R.id.content)).getText().toString());

        // Tapping reply on the header aims the answer at the thread's comment before send.
        click(head.findViewById(R.id.reply));
        send(sub, "在的，周六下午可以来。", false);
        waitFor(() -> column(root(sub), "content").contains("在的，周六下午可以来。"));
        click(head.findViewById(R.id.dig_status));
        // header() is called again on each poll, because the list may rebuild its rows after the
        // like.
        waitFor(() -> ((TextView) header(sub).findViewById(R.id.dig_count)).getText().toString().equals("1"));

        signIn("612345601", "+33"); // the comment's writer sees the answer and the like
        // Reusing the thread intent rebuilds the same thread as another user.
        SubReplyListActivity again = Robolectric.buildActivity(SubReplyListActivity.class, thread).setup().get();
        waitFor(() -> column(root(again), "content").equals(List.of("在的，周六下午可以来。")));
        // listedComments flattens replies, so the answer appears among notice 701's comment
        // contents.
        List<String> replies = listedComments("notice", "701");
        assertTrue(replies.contains("在的，周六下午可以来。"));

        signIn("7700900102", "+44");
        SubReplyListActivity mine = Robolectric.buildActivity(SubReplyListActivity.class, thread).setup().get();
        waitFor(() -> column(root(mine), "content").size() == 1);
        // rowWith is used because the row's text holds more than the answer, so it matches by
        // substring.
        click(rowWith(root(mine), "在的，周六下午可以来。").findViewById(R.id.del));
        click(latestDialog().findViewById(R.id.btnOK));
        // With the only answer deleted, the thread's list is empty.
        waitFor(() -> column(root(mine), "content").isEmpty());
        assertFalse(listedComments("notice", "701").contains("在的，周六下午可以来。"));
    }

    /** The list's row whose text contains the words (a thread's row shows "name : words"). */
    static View rowWith(View page, String words) {
        ListView list = page.findViewById(R.id.list);
        // shows() is called only for its layout pass, so the list has child views to scan.
        shows(page, "");
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child row holding the words anywhere in its tree is returned.
            if (contains(list.getChildAt(i), words)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + words);
    }

    private static boolean contains(View v, String words) {
        // Depth-first search: a TextView matches on a substring, a ViewGroup matches if any
        // descendant does, and any other view never matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) v).getChildAt(i), words)) return true;
            }
        }
        return false;
    }

    /** WriteReportActivity as its callers start it. */
    private static WriteReportActivity write(Intent extras, String words) {
        // Copies the given extras into a new intent aimed at WriteReportActivity, so each test
        // picks the mode through "type" and its other keys.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), WriteReportActivity.class);
        WriteReportActivity w = Robolectric.buildActivity(WriteReportActivity.class, intent).setup().get();
        ((EditText) w.findViewById(R.id.edit_report)).setText(words);
        return w;
    }

    private static void commit(WriteReportActivity w) {
        click(w.findViewById(R.id.commit));
        // A finished screen is taken as a successful submit, so commit returns only after that.
        waitFor(w::isFinishing);
    }

    @Test
    public void theWritingScreenAddsToATipReportsAnErrorAndRepliesToAFoodDealOrAMessage() throws Exception {
        signIn("612345601", "+33");
        // A tip's supplement, with a photo (TipsDetailActivity).
        WriteReportActivity tip = write(new Intent().putExtra("type", 0).putExtra("id", "2"), "柏林的玻璃瓶周日不能扔。");
        assertEquals("贴士补充", ((TextView) tip.findViewById(R.id.title)).getText().toString());
        tapAddPhoto(tip.findViewById(R.id.report_img));
        pickPhoto(tip);
        commit(tip);
        // The toast is polled rather than asserted at once.
        waitFor(() -> "补充成功，感谢你的分享".equals(ShadowToast.getTextOfLatestToast()));

        // An error in a place's page (FindDetailActivity).
        WriteReportActivity error = write(new Intent().putExtra("type", 2).putExtra("info", "{\"t\":\"find\",\"id\":\"501\"}"), "营业时间不对");
        assertEquals("我要报错", ((TextView) error.findViewById(R.id.title)).getText().toString());
        commit(error);

        // A reply to a food deal's review (its review list): it goes under that review.
        JSONObject[] review = new JSONObject[1];
        // The review is posted through the manager, and "currentcomment" from the response is kept
        // so that waitFor knows it exists before the list screen loads.
        NormalManager.instance().comment("meal", "501", "炸酱面很地道", null, 5, null, null, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                review[0] = result.optJSONObject("currentcomment");
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> review[0] != null);
        // The list screen gets the id, the type and an info JSON string carrying the meal's name.
        Intent deal = new Intent(RuntimeEnvironment.getApplication(), FoodCommentListActivity.class).putExtra("id", "501")
                .putExtra("type", "meal").putExtra("info", "{\"id\":\"501\",\"meal_name\":\"老北京炸酱面馆\"}");
        FoodCommentListActivity food = Robolectric.buildActivity(FoodCommentListActivity.class, deal).setup().get();
        waitFor(() -> shows(root(food), "炸酱面很地道"));
        click(listRow(root(food), "炸酱面很地道").findViewById(R.id.reply));
        WriteReportActivity reply = follow(food, WriteReportActivity.class);
        assertEquals("回复", ((TextView) reply.findViewById(R.id.title)).getText().toString());
        ((EditText) reply.findViewById(R.id.edit_report)).setText("同意，还有卤煮");
        commit(reply);
        // In the flattened list the new review comes first and the reply just sent follows it.
        assertEquals(List.of("炸酱面很地道", "同意，还有卤煮"), listedComments("meal", "501").subList(0, 2)); // the newest review first, then the older ones

        // A reply from the message centre (MsgListActivity) to a comment on my tree-hole post.
        WriteReportActivity message = write(new Intent().putExtra("type", 4).putExtra("typeName", "notice_anonymous")
                .putExtra("id", "303").putExtra("code", "403"), "谢谢你的鼓励");
        commit(message);
        assertTrue(listedComments("notice_anonymous", "303").contains("谢谢你的鼓励"));
        // Its index is not 0, so the reply is not listed as the newest top-level comment; in
        // listedComments' flattened order it follows another comment.
        assertNotEquals(0, listedComments("notice_anonymous", "303").indexOf("谢谢你的鼓励"));
    }
}
