/*
 * Robolectric tests of the messages tab, using LocalIMService, an in-process IM, to send messages
 * as other users before the app starts and to read what those users received. openMessagesTab logs
 * in, starts the app, waits for the IM login and switches to the fourth tab, whose fragment msgTab
 * returns. find and top locate views on the current screen. lastSeenBy briefly logs the IM in as
 * the peer to read its side of a conversation, then logs back in as the previous user. Message
 * records on the test server's store are checked directly to confirm reads and clears.
 */
package com.talmetra.app.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.common.HelpServiceFragment;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.home.feed.FeedDetailFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.tencent.imsdk.LocalIMService;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The messages tab: conversations and chat (IM), my messages, system notices, groups. */
public class MsgTest extends AppTestCase {

    /**
     * Prefix that turns an app uid into its IM user id, so IM + "10002" is uid 10002's IM account.
     */
    private static final String IM = "talmetra_";

    /** Logs in, starts the app and opens the messages tab once the IM is logged in. */
    private static MainActivity openMessagesTab(String account, String code) {
        login(account, "123456", code);
        MainActivity main = startApp();
        // The conversation list comes from the IM, so the tab is opened only after the IM login
        // flag is set.
        waitFor(() -> MainActivity.imIsLogin);
        return openMessagesTab(main);
    }

    private static MainActivity openMessagesTab(MainActivity main) {
        tapTab(3);
        // The fixed system messages row appearing shows the tab has been built.
        waitFor(() -> findText(msgTab().getView(), "系统消息") != null);
        return main;
    }

    private static Fragment msgTab() {
        return MainFragment.mainFragment.fragments.get(3);
    }

    private static <T extends View> T find(View v, Class<T> kind) {
        // Invisible subtrees are skipped entirely, so only a shown view is returned, the first in
        // depth-first order.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (kind.isInstance(v)) return kind.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), kind);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static View top(MainActivity main) {
        return main.getCurrentFragment().getView();
    }

    /** The last message of the conversation between two IM users, as the other one sees it. */
    private static V2TIMMessage lastSeenBy(String userId, String peer) {
        // Remembers the current IM user, reads as the peer, then logs the remembered user back in,
        // so the app's IM session ends where it started.
        String me = LocalIMService.getLoginUser();
        LocalIMService.login(userId, LocalIMService.issueSig(userId));
        List<V2TIMMessage> got = LocalIMService.getMessages(peer);
        LocalIMService.login(me, LocalIMService.issueSig(me));
        // Null when the conversation is empty; otherwise the newest message.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    @Test
    public void aMessageFromAnotherUserOpensAChatWhoseReplyReachesThem() {
        // The nanoTime suffix makes the text unique, so a message left behind by another test
        // cannot match it.
        String hello = "房子还在吗？" + System.nanoTime();
        LocalIMService.sendTextMessage(IM + "10002", IM + "10001", hello);
        login("612345601", "123456", "+33");
        MainActivity main = startApp();
        // Unread messages show as a count on the messages tab until it is opened.
        waitFor(() -> MainFragment.mainFragment.getTab().getSignCount(3) > 0);
        openMessagesTab(main);
        assertEquals(3, MainFragment.mainFragment.getTab().getSelectedIndex());
        assertEquals(0, MainFragment.mainFragment.getTab().getSignCount(3));

        TextView row = text(msgTab().getView(), hello);
        assertNotNull(findText(msgTab().getView(), "阿杰"));
        clickRow(row);
        assertTrue(main.getCurrentFragment() instanceof MsgConversationFragment);
        View chat = top(main);
        text(chat, hello);

        // An empty or blank message is not sent.
        EditText input = find(chat, EditText.class);
        // Counts the messages exchanged with the peer before a blank send, so an unchanged count
        // proves nothing was sent.
        int before = LocalIMService.getMessages(IM + "10002").size();
        input.setText("   ");
        click(text(chat, "发送"));
        assertEquals(before, LocalIMService.getMessages(IM + "10002").size());

        String reply = "还在，周末可以看房" + System.nanoTime();
        input.setText(reply);
        click(text(chat, "发送"));
        waitFor(() -> findText(chat, reply) != null);
        // A sent message clears the input.
        assertEquals("", input.getText().toString());
        // The reply is read from the other user's side of the conversation.
        assertEquals(reply, lastSeenBy(IM + "10002", IM + "10001").getTextElem().getText());

        // The topbar's "more" opens the chat settings: the other user's profile.
        Fragment chatScreen = main.getCurrentFragment();
        click(chat.findViewById(1));
        assertTrue(main.getCurrentFragment() instanceof MsgConversationSettingFragment);
        text(top(main), "阿杰");

        // Leaving the chat lets it go: it no longer receives the app's events.
        main.onBackPressed();
        idle(100);
        main.onBackPressed();
        idle(100);
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        // Once popped, the chat screen must have unregistered from the event bus.
        assertFalse(EventBus.getDefault().isRegistered(chatScreen));
    }

    @Test
    public void theVoiceAndVideoButtonsAskForTheirPermissions() {
        String hello = "在吗" + System.nanoTime();
        LocalIMService.sendTextMessage(IM + "10003", IM + "10001", hello);
        MainActivity main = openMessagesTab("612345601", "+33");
        clickRow(text(msgTab().getView(), hello));
        View chat = top(main);

        click(text(chat, "语音"));
        // The voice button's request starts with the audio recording permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        click(text(chat, "视频"));
        asked = shadowOf(main).getLastRequestedPermission();
        // The video button asks for two permissions, camera first.
        assertEquals(2, asked.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
    }

    @Test
    public void theQuestionsPageAnswersAndLeadsToCustomerService() {
        MainActivity main = openMessagesTab("612345601", "+33");
        click(msgTab().getView().findViewById(R.id.btn_qa));
        assertTrue(main.getCurrentFragment() instanceof HelpServiceFragment);
        View help = top(main);

        // A question opens its answer (the server's HTML) in the in-app browser.
        clickRow(text(help, "如何查看物流？"));
        waitFor(() -> main.getCurrentFragment() instanceof QDWebExplorerFragment);
        assertTrue(shadowOf((android.webkit.WebView) top(main).findViewById(R.id.webview_content))
                .getLastLoadDataWithBaseURL().data.contains("查看物流"));
        main.onBackPressed();
        idle(100);

        // The customer service button opens a chat whose peer is IM user 10004, checked below.
        click(help.findViewById(R.id.btn_customer));
        assertTrue(main.getCurrentFragment() instanceof MsgConversationFragment);
        View chat = top(main);
        String question = "订单什么时候发货？" + System.nanoTime();
        find(chat, EditText.class).setText(question);
        click(text(chat, "发送"));
        waitFor(() -> findText(chat, question) != null);
        assertEquals(question, lastSeenBy(IM + "10004", IM + "10001").getTextElem().getText());
    }

    @Test
    public void aNoticeFromTheSystemAccountShowsAsDrawnAndOpensItsPost() {
        // A custom notice is sent as UTF-8 JSON bytes from IM user 10005; the app draws it from
        // these fields rather than as plain text.
        JSONObject notice = new JSONObject();
        notice.put("contentc", "Mia 赞了你的动态");
        notice.put("ctype", "feed");
        notice.put("cid", "112");
        notice.put("msg_type", 2);
        LocalIMService.sendCustomMessage(IM + "10005", IM + "10001", notice.toJSONString().getBytes(StandardCharsets.UTF_8));
        MainActivity main = openMessagesTab("612345601", "+33");

        waitFor(() -> findText(msgTab().getView(), "Mia 赞了你的动态") != null);
        clickRow(text(msgTab().getView(), "系统通知"));
        View chat = top(main);
        // The system notice conversation has no text input at all.
        assertNull("no input to the system account", find(chat, EditText.class));
        TextView drawn = text(chat, "Mia 赞了你的动态");
        // A drawn notice shows a look button and its row opens the post named by cid.
        assertEquals(View.VISIBLE, ((View) drawn.getParent()).findViewById(R.id.btn_look).getVisibility());
        click((View) drawn.getParent());
        assertTrue(main.getCurrentFragment() instanceof FeedDetailFragment);
        waitFor(() -> findText(top(main), "周末卢浮宫免费开放日，有人一起去吗？") != null);
    }

    @Test
    public void aCommentOnMyPostIsAMessageThatOpensThePostAndCanBeCleared() throws Exception {
        // 阿杰 comments on Mia's post through the app's own service.
        login("7700900102", "123456", "+44");
        String words = "我也想去" + System.nanoTime();
        JSONObject params = new JSONObject();
        params.put("id", "111");
        params.put("type", "feed");
        params.put("content", words);
        params.put("reply_id", "");
        params.put("private", "0");
        boolean[] done = new boolean[1];
        HttpService.contentService.comment(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject json, String message) {
                done[0] = true;
            }

            @Override
            public void Error(JSONObject json) {
                throw new AssertionError(json.toString());
            }
        });
        waitFor(() -> done[0]);

        // Logs in as uid 10003, the owner the comment message is addressed to.
        MainActivity main = openMessagesTab("15112345603", "+49");
        clickRow(text(msgTab().getView(), "我的消息"));
        assertTrue(main.getCurrentFragment() instanceof MsgMyFragment);
        View mine = top(main);
        waitFor(() -> findTextContaining(mine, words) != null);
        text(mine, "阿杰");
        clickRow(findTextContaining(mine, words));
        assertTrue(main.getCurrentFragment() instanceof FeedDetailFragment);
        waitFor(() -> findText(top(main), "回国前清空：台灯、衣架、锅碗瓢盆，免费送，柏林Mitte自取。") != null);
        // Opening the message marks it read on the server, its is_new flag becoming 0.
        waitFor(() -> server.store.messages.stream().anyMatch(m -> "10003".equals(m.getString("to_uid"))
                && String.valueOf(m.getString("content")).contains(words) && m.getIntValue("is_new") == 0));

        main.onBackPressed();
        idle(100);
        // Clearing removes all of this user's kind 2 messages from the server, not just the
        // visible row.
        click(mine.findViewById(R.id.btn_clear));
        waitFor(() -> findTextContaining(mine, words) == null);
        assertEquals(0, server.store.messages.stream().filter(m -> "10003".equals(m.getString("to_uid"))
                && m.getIntValue("kind") == 2).count());
    }

    /**
     * Counts a user's still-unread server messages of one kind, as the is_new flag records them.
     */
    private static long unread(String uid, int kind) {
        return server.store.messages.stream().filter(m -> uid.equals(m.getString("to_uid"))
                && m.getIntValue("kind") == kind && m.getIntValue("is_new") == 1).count();
    }

    @Test
    public void theSystemNoticesAreReadOnOpeningAndOpenTheirPage() {
        MainActivity main = openMessagesTab("15112345603", "+49");
        clickRow(text(msgTab().getView(), "系统消息"));
        assertTrue(main.getCurrentFragment() instanceof MsgNotifyFragment);
        View notices = top(main);
        waitFor(() -> findTextContaining(notices, "请友善发言") != null);
        // Opening the notices screen alone marks the user's kind 1 messages read.
        waitFor(() -> unread("10003", 1) == 0);

        clickRow(findTextContaining(notices, "请友善发言"));
        waitFor(() -> main.getCurrentFragment() instanceof QDWebExplorerFragment);
        android.webkit.WebView web = top(main).findViewById(R.id.webview_content);
        // The notice opens the agreement page on the test server's base URL.
        assertEquals(server.baseUrl() + "/m/default/common/agreement", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aGroupFoundCanBeJoinedAndListsItsMembers() {
        MainActivity main = openMessagesTab("612345601", "+33");
        clickRow(text(msgTab().getView(), "发现群"));
        assertTrue(main.getCurrentFragment() instanceof MsgFindGroupFragment);
        View groups = top(main);
        waitFor(() -> findText(groups, "柏林跑步群") != null);
        View running = (View) text(groups, "柏林跑步群").getParent();
        while (running.findViewById(R.id.btn_join) == null) running = (View) running.getParent();
        TextView join = running.findViewById(R.id.btn_join);
        assertEquals("加入群", join.getText().toString());
        click(join);
        // The button's text changes once the join succeeds, which the test waits for.
        waitFor(() -> "已加入".contentEquals(join.getText()));

        // The members of the group (no screen of the app opens this one: see the report).
        android.os.Bundle args = new android.os.Bundle();
        // Opens the member list of group 2 directly with a targetId argument, then waits for its
        // members to load.
        args.putString("targetId", "2");
        MsgConversationGroupMemberFragment members = new MsgConversationGroupMemberFragment();
        members.setArguments(args);
        main.startFragment(members);
        idle(100);
        waitFor(() -> findText(members.getView(), "小鹿") != null);
        text(members.getView(), "Mia");
    }
}
