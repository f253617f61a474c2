/*
 * Robolectric tests that drive the older event, lottery, points, message-centre, private-chat,
 * push and favourites screens against the stub server in `server.store`. Most tests sign in with
 * `oldLogin`, build a screen, wait with `waitFor` for the server's answer, follow the started
 * intent to the next screen, and check views, toasts or the store. Helpers either enter text and
 * read it back, call the page script's bridge, or wait on IM and favourite callbacks. The server
 * and its store carry over between tests, so tests that block a user or add a favourite remove it
 * again before they end.
 */
package com.talmetra.app.ui;

import static com.talmetra.app.ui.OldPlacesTest.clickable;
import static com.talmetra.app.ui.OldPlacesTest.laidOut;
import static com.talmetra.app.ui.OldPlacesTest.listRow;
import static com.talmetra.app.ui.OldPlacesTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.message.GTTransmitMessage;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.LcIntentService;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.WebAppInterface;
import com.tencent.imsdk.LocalIMService;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The older events and lottery, points and the points mall, the message centre, private chat, push and favourites. */
public class OldEventsTest extends AppTestCase {

    /**
     * Casts the view to EditText and replaces its text, so any text watchers on the field run as
     * if the user typed.
     */
    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /**
     * Reads a TextView's current text as a plain String; the view must exist and be a TextView, or
     * the cast or the call fails.
     */
    private static String shown(Activity a, int view) {
        return ((TextView) a.findViewById(view)).getText().toString();
    }

    /**
     * The list holds the banner at position 0, so the first kind of event is at position 1. Each
     * event row shows its state: not started, drawn, or a join button for the one that is running.
     */
    @Test
    public void theEventsOfAKindShowWhetherTheyRunAndOpenTheirPage() {
        // DoingFragment has no host in the shell; a bare screen hosts it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so its list can be found on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new DoingFragment()).commitNow();
        ListView kinds = host.findViewById(R.id.list);
        waitFor(() -> laidOut(kinds).getAdapter().getCount() == 3); // the banner and two kinds
        // Clicks position 1, the first kind after the banner row.
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        DoingDetailActivity events = follow(host, DoingDetailActivity.class);
        ListView list = events.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(list), "回国机票抽奖") != null);
        assertNotNull(findText(clickable(list, "中秋月饼抽奖"), "未开始"));
        assertNotNull(findText(clickable(list, "新年红包抽奖"), "已开奖"));
        View running = clickable(list, "回国机票抽奖");
        click(text(running, "我要参加"));
        // The join button starts its page from a context whose shadow is not the host's, so the
        // intent is read from the application's shadow.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/m/default/activity/lottery?id=301", page.getStringExtra("url"));
    }

    /** The event page's script calls the app (SahuanJs) as the page would. */
    private static void pageCalls(UrlActivity page, String method, String args) {
        // The page screen's own event hooks are skipped. The bridge object registered under
        // "SahuanJs" is taken from the WebView's shadow and called directly with a null callback,
        // and a short idle lets the screen start whatever the call asks for.
        WebView web = findWebView(page.getWindow().getDecorView());
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("SahuanJs")).callHandler(method, args, null);
        idle(50);
    }

    /**
     * Depth-first search that returns the first WebView in child order, checking the view itself
     * first; it returns null when the tree holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * A user who has joined gets the same lottery number each time they ask. The address form
     * checks its own fields before sending, and only a user who joined may send a prize address.
     */
    @Test
    public void aLotteryNumberIsOneAUserAndThePrizeAddressGoesToOneWhoJoined() {
        oldLogin("612345601", "123456", "+33");
        Intent toPage = new Intent(RuntimeEnvironment.getApplication(), UrlActivity.class)
                .putExtra("url", server.baseUrl() + "/m/default/activity/lottery?id=301");
        UrlActivity page = Robolectric.buildActivity(UrlActivity.class, toPage).setup().get();
        // The "lotteryBox" call opens the number form for event 301.
        pageCalls(page, "lotteryBox", "{\"id\":\"301\"}");
        LotteryActivity lottery = follow(page, LotteryActivity.class);
        View get = lottery.findViewById(R.id.get_lotterycode);
        type(lottery, R.id.edit_name, "小鹿");
        type(lottery, R.id.edit_mobile, "612345601");
        // The button stays disabled until name, mobile and email are all filled; the email is the
        // last one set here.
        assertFalse(get.isEnabled()); // the email is still missing
        type(lottery, R.id.edit_mail, "xiaolu@mail.example");
        assertTrue(get.isEnabled());
        click(get);
        waitFor(() -> "000001".equals(shown(lottery, R.id.lottery_code)));
        // Asked again, the number is the same; the form remembers what was typed.
        ActivityController<LotteryActivity> form = Robolectric.buildActivity(LotteryActivity.class, lottery.getIntent()).setup();
        LotteryActivity again = form.get();
        assertEquals("xiaolu@mail.example", ((EditText) again.findViewById(R.id.edit_mail)).getText().toString());
        // A dial code picked in the list is the one the form shows on return.
        click(again.findViewById(R.id.country_code));
        // The form is paused before the dial-code list opens and resumed after the pick. The
        // resume is what makes it read the picked code, as it would on returning from that screen.
        form.pause();
        CodeListActivity codes = follow(again, CodeListActivity.class);
        click(clickable(laidOut(codes.findViewById(R.id.list)), "+33"));
        form.resume();
        assertEquals("+33", shown(again, R.id.country_code));
        click(again.findViewById(R.id.get_lotterycode));
        waitFor(() -> "000001".equals(shown(again, R.id.lottery_code)));

        // The "addressBox" call opens the prize address form for the same event.
        pageCalls(page, "addressBox", "{\"id\":\"301\"}");
        LotteryAddressActivity address = follow(page, LotteryAddressActivity.class);
        type(address, R.id.name, "小鹿");
        type(address, R.id.street, "Rue de Rivoli 1");
        click(address.findViewById(R.id.comment));
        // With PLZ empty, the toast appears at once, before any request, so no wait is needed
        // here.
        assertEquals("请输入您的PLZ", ShadowToast.getTextOfLatestToast());
        type(address, R.id.plz, "75001");
        type(address, R.id.city, "Paris");
        click(address.findViewById(R.id.comment));
        waitFor(() -> "地址已提交，奖品将寄往此地址".equals(ShadowToast.getTextOfLatestToast()));

        // One who did not join gives no address.
        oldLogin("15112345603", "123456", "+49");
        LotteryAddressActivity other = Robolectric.buildActivity(LotteryAddressActivity.class, address.getIntent()).setup().get();
        // All four fields get "x", so the form's own checks pass and only the server can refuse.
        // Each inner array holds a single view id.
        for (int[] f : new int[][]{{R.id.name}, {R.id.street}, {R.id.plz}, {R.id.city}}) type(other, f[0], "x");
        click(other.findViewById(R.id.comment));
        waitFor(() -> "你还没有参加这个活动".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Walks the points history, the mall and its sorting, a refusal for goods that cost more than
     * the balance, one exchange, a second refused exchange, and the updated balance and history.
     */
    @Test
    public void myPointsBuyGoodsInThePointsMallUntilTheyAreShort() {
        oldLogin("612345601", "123456", "+33"); // 150 points in the seed
        MyAccumulateActivity mine = Robolectric.buildActivity(MyAccumulateActivity.class).setup().get();
        ListView history = mine.findViewById(R.id.list);
        waitFor(() -> findTextContaining(laidOut(history), "炸酱面双人套餐") != null);
        assertEquals("150", ((TextView) history.findViewById(R.id.score)).getText().toString());
        click(history.findViewById(R.id.to_mall));
        AccumulateMallActivity mall = follow(mine, AccumulateMallActivity.class);
        ListView goods = mall.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(goods), "撩城帆布袋") != null);
        assertEquals("150积分", ((TextView) goods.findViewById(R.id.my_accumulate)).getText().toString());
        // After this tap the mall sorts by points, high to low, so the dearest goods come first.
        click(goods.findViewById(R.id.sort_change_layout)); // points high to low
        // Child 1 is read rather than child 0 because the row above it is not a goods row; the
        // dearest voucher must be the first goods row.
        waitFor(() -> findText(laidOut(goods).getChildAt(1), "中超代金券10欧") != null);

        // Goods dearer than my points: the page says so and exchanges nothing.
        click(clickable(goods, "中超代金券10欧"));
        AccumulateDetailActivity dear = follow(mall, AccumulateDetailActivity.class);
        // The score label holds a caption and the balance on two lines, joined by a newline.
        waitFor(() -> shown(dear, R.id.score).equals("我的积分\n150"));
        click(dear.findViewById(R.id.exchange_layout));
        // The refusal toast is read without waiting, which shows the balance is checked on the
        // page before any request.
        assertEquals("您的积分不足，去赚取更多积分吧", ShadowToast.getTextOfLatestToast());

        click(clickable(goods, "撩城帆布袋"));
        AccumulateDetailActivity bag = follow(mall, AccumulateDetailActivity.class);
        waitFor(() -> shown(bag, R.id.score).equals("我的积分\n150"));
        type(bag, R.id.name, "小鹿");
        type(bag, R.id.address, "Rue de Rivoli 1, 75001 Paris");
        type(bag, R.id.mail, "xiaolu@mail.example");
        type(bag, R.id.mobile, "+33 612345601");
        click(bag.findViewById(R.id.exchange_layout));
        // The exchange succeeds once name, address, mail and mobile are filled; 80 points are
        // charged.
        waitFor(() -> "兑换成功，礼品将寄往您填写的地址".equals(ShadowToast.getTextOfLatestToast()));
        // The page still offers it, but 70 points do not pay for a second one.
        click(bag.findViewById(R.id.exchange_layout));
        // 150 − 80 leaves 70, which is less than the bag's 80, so the same button is now refused.
        waitFor(() -> "您的积分不足，去赚取更多积分吧".equals(ShadowToast.getTextOfLatestToast()));

        MyAccumulateActivity after = Robolectric.buildActivity(MyAccumulateActivity.class).setup().get();
        ListView history2 = after.findViewById(R.id.list);
        waitFor(() -> findTextContaining(laidOut(history2), "撩城帆布袋") != null);
        assertEquals("70", ((TextView) history2.findViewById(R.id.score)).getText().toString());
        // The history lists the exchange as a −80 entry beside the new balance of 70.
        assertNotNull(findTextContaining(history2, "-80"));
    }

    /** A comment by that user on a post (type feed or notice_anonymous): the message the server leaves the post's writer. */
    static JSONObject commentOn(String account, String code, String type, String postId, String words) {
        oldLogin(account, "123456", code);
        OldFeedTest.Heard<org.json.JSONObject> sent = new OldFeedTest.Heard<>();
        NormalManager.instance().comment(type, postId, words, null, sent);
        waitFor(() -> sent.result != null || sent.error != null);
        assertNull(sent.error);
        return server.store.messages.get(server.store.messages.size() - 1);
    }

    /**
     * Finds the stored message with the same id by a linear scan. It returns the store's current
     * copy, so later changes to is_new show, and null once the message is deleted.
     */
    private static JSONObject stored(JSONObject message) {
        for (JSONObject m : server.store.messages) if (m.getString("id").equals(message.getString("id"))) return m;
        return null;
    }

    /**
     * Four comments are posted first, each under its commenter's login. Then the post's writer
     * signs in, and the message centre's count, likes, opening, reply, deleting, mark-all-read,
     * delete-all and system list are checked against the store.
     */
    @Test
    public void theMessageCentreLikesOpensDeletesReadsAndClearsAndListsTheSystemNotices() {
        // Comments on my post 102 (阿杰's and Mia's) and on my tree-hole post 303 (阿杰's), as the server tells me of them.
        JSONObject first = commentOn("7700900102", "+44", "feed", "102", "还在吗？想看房");
        JSONObject second = commentOn("15112345603", "+49", "feed", "102", "价格可以商量吗？");
        JSONObject hole = commentOn("7700900102", "+44", "notice_anonymous", "303", "抱抱你，去说吧");
        commentOn("15112345603", "+49", "feed", "102", "周末可以看房吗？"); // left unread until 全部已读
        User me = oldLogin("612345601", "123456", "+33");
        // The expected count is every stored message for this user with kind 1 and is_new 1,
        // computed from the store rather than fixed.
        int notices = 0;
        for (JSONObject m : server.store.messages) {
            if (me.getId().equals(m.getString("to_uid")) && m.getIntValue("kind") == 1 && m.getIntValue("is_new") == 1) notices++;
        }
        MsgListActivity msgs = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        ListView list = msgs.findViewById(R.id.list);
        waitFor(() -> findTextContaining(laidOut(list), "还在吗？想看房") != null);
        assertEquals(String.valueOf(notices), shown(msgs, R.id.msg_num));

        // Taps the like control on the row; the idle gives the request time, since nothing on
        // screen is waited on.
        click(listRow(list, "还在吗？想看房").findViewById(R.id.dig_status));
        idle(300);
        tapRow(list, "还在吗？想看房");
        Intent post = shadowOf(msgs).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("102", post.getStringExtra("id"));
        // Opening a message marks only that one read (is_new becomes 0), while the other comment
        // on the same post stays new (is_new 1).
        waitFor(() -> stored(first).getIntValue("is_new") == 0);
        assertEquals(1, stored(second).getIntValue("is_new"));
        // The tree-hole comment's message opens that post, and is liked and answered as that comment.
        tapRow(list, "抱抱你，去说吧");
        Intent holePost = shadowOf(msgs).getNextStartedActivity();
        assertEquals(HoleDetailActivity.class.getName(), holePost.getComponent().getClassName());
        assertEquals("303", holePost.getStringExtra("id"));
        click(listRow(list, "抱抱你，去说吧").findViewById(R.id.dig_status));
        idle(300);
        click(listRow(list, "抱抱你，去说吧").findViewById(R.id.reply));
        // The reply button passes the comment's comment_id to the next screen as the "code" extra.
        assertEquals(hole.getString("comment_id"), shadowOf(msgs).getNextStartedActivity().getStringExtra("code"));

        View other = listRow(list, "价格可以商量吗？");
        // The long-click listener is called directly with the row's position, and the dialog's OK
        // deletes just that message. stored() then returns null.
        list.getOnItemLongClickListener().onItemLongClick(list, other, list.getPositionForView(other), 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        waitFor(() -> stored(second) == null);
        // Reopened, the first message shows the like given to the comment.
        MsgListActivity reopened = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        ListView list2 = reopened.findViewById(R.id.list);
        waitFor(() -> findTextContaining(laidOut(list2), "还在吗？想看房") != null);
        // The screen is rebuilt, so the like counts come from the server, not from the earlier
        // screen's state.
        assertEquals("1", ((TextView) listRow(list2, "还在吗？想看房").findViewById(R.id.dig_count)).getText().toString());
        assertEquals("1", ((TextView) listRow(list2, "抱抱你，去说吧").findViewById(R.id.dig_count)).getText().toString());

        // Mark-all-read is checked on kind-2 messages addressed to this user: none may still have
        // is_new 1.
        click(msgs.findViewById(R.id.read_all));
        waitFor(() -> server.store.messages.stream().noneMatch(m -> me.getId().equals(m.getString("to_uid"))
                && m.getIntValue("kind") == 2 && m.getIntValue("is_new") == 1));
        // Delete-all needs the confirm dialog's OK; afterwards the store holds no kind-2 message
        // for this user.
        click(msgs.findViewById(R.id.del_all));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        waitFor(() -> server.store.messages.stream().noneMatch(m -> me.getId().equals(m.getString("to_uid")) && m.getIntValue("kind") == 2));

        // System notices open their own list, and tapping one starts UrlActivity.
        click(msgs.findViewById(R.id.sys_msg_layout));
        SystemMsgListActivity system = follow(msgs, SystemMsgListActivity.class);
        ListView sys = system.findViewById(R.id.list);
        waitFor(() -> findTextContaining(laidOut(sys), "欢迎加入") != null);
        tapRow(sys, "欢迎加入");
        Intent page = shadowOf(system).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first view of that class in child order, the view itself
     * included, or null if there is none.
     */
    private static <T extends View> T first(View v, Class<T> kind) {
        if (kind.isInstance(v)) return kind.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) v).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * One-element arrays carry the result out of the anonymous callback, which can only touch
     * effectively final locals. waitFor blocks until onSuccess sets the flag; onError throws
     * AssertionError from inside the callback.
     */
    private static Conversation conversationWith(String peer) {
        Conversation[] got = new Conversation[1];
        boolean[] done = new boolean[1];
        RongIMClient.getConversation(Conversation.ConversationType.PRIVATE, peer, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation c) {
                got[0] = c;
                done[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                throw new AssertionError(e.getMessage());
            }
        });
        waitFor(() -> done[0]);
        return got[0];
    }

    /**
     * Sends a text from the chat screen and receives one injected as the peer's. Then it turns on
     * pin and do-not-disturb from the settings screen, checks both on the stored Conversation,
     * clears the history and blocks the peer.
     */
    @Test
    public void aPrivateChatGoesBothWaysAndItsSettingsPinMuteClearAndBlock() {
        User me = oldLogin("612345601", "123456", "+33");
        // The IM's current user must match the app's uid before the chat screen can send as that
        // user.
        waitFor(() -> me.getId().equals(RongIMClient.getCurrentUserId())); // the login connects the IM
        LocalIMService.putUser("10002", "阿杰", server.baseUrl() + "/files/user_10002.png"); // the peer has used the IM
        // The chat opens from a conversation URI carrying targetId and title, as a real start
        // would, with the class set so Robolectric can build it.
        Intent toChat = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.talmetra.app/conversation/private?targetId=10002&title=阿杰"))
                .setClass(RuntimeEnvironment.getApplication(), ConversationActivity.class);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, toChat).setup().get();
        View screen = chat.getWindow().getDecorView();
        assertEquals("阿杰", shown(chat, R.id.title));
        // The chat screen's first EditText and first Button in view order are used as the input
        // and the send control.
        first(screen, EditText.class).setText("周末一起去吃火锅吗");
        click(first(screen, android.widget.Button.class));
        ListView messages = first(screen, ListView.class);
        waitFor(() -> findTextContaining(laidOut(messages), "周末一起去吃火锅吗") != null);
        assertNull(findTextContaining(messages, "发送失败"));
        // LocalIMService delivers a message from the peer to this user, and the open list must
        // show it.
        LocalIMService.sendTextMessage("10002", me.getId(), "好啊，几点？");
        waitFor(() -> findTextContaining(laidOut(messages), "好啊，几点？") != null);

        idle(200); // the chat learns the peer's uid from the server
        click(chat.findViewById(R.id.more));
        ConversationSettingActivity settings = follow(chat, ConversationSettingActivity.class);
        idle(50);
        Switch top = settings.findViewById(R.id.top_switch);
        Switch notify = settings.findViewById(R.id.new_switch);
        // Before any change, the conversation is not pinned and notifications are on.
        assertFalse(top.isChecked());
        assertTrue(notify.isChecked());
        click(top);
        click(notify);
        Conversation c = conversationWith("10002");
        assertTrue(c.isTop());
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, c.getNotificationStatus());

        click(settings.findViewById(R.id.clear_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        // Clearing waits until LocalIMService holds no messages for the peer.
        waitFor(() -> LocalIMService.getMessages("10002").isEmpty());
        click(settings.findViewById(R.id.shield_layout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOK));
        // Blocking is checked in the server's blocked map; getOrDefault keeps the check from
        // failing before the user has any entry.
        waitFor(() -> server.store.blocked.getOrDefault(me.getId(), java.util.Collections.emptySet()).contains("10002"));
        server.store.blocked.get(me.getId()).remove("10002"); // the server is shared by the tests that follow
    }

    /**
     * Feeds the push service three payloads: one with a title, text, type and id, one with another
     * type, and one that is not JSON. Only the first may raise a notification, and its intent must
     * open the food deal page, which then loads the deal.
     */
    @Test
    public void aPushOpensItsTargetWhileOneWithAnUnknownTargetShowsNothing() {
        oldLogin("612345601", "123456", "+33");
        LcIntentService push = Robolectric.buildService(LcIntentService.class).create().get();
        // The client id handed to the service is stored in ConfigManager.mClientid.
        push.onReceiveClientId(push, "getui-client-1");
        assertEquals("getui-client-1", ConfigManager.mClientid);
        NotificationManager notifications = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);

        // What Getui hands on, as it reaches the app's receiving service.
        push.onReceiveMessageData(push, new GTTransmitMessage(
                "{\"n\":\"Talmetra\",\"c\":\"A new deal\",\"t\":\"meal\",\"v\":\"501\"}".getBytes(StandardCharsets.UTF_8)));
        push.onReceiveMessageData(push, new GTTransmitMessage("{\"t\":\"LIVE\",\"v\":\"9\"}".getBytes(StandardCharsets.UTF_8)));
        push.onReceiveMessageData(push, new GTTransmitMessage("not json".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Talmetra", shadowOf(shown).getContentTitle().toString());
        // The notification's PendingIntent shadow gives back the intent it wraps, so its target
        // class can be checked and the screen built from it.
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FoodDetailActivity.class.getName(), target.getComponent().getClassName());
        FoodDetailActivity deal = Robolectric.buildActivity(FoodDetailActivity.class, target).setup().get();
        waitFor(() -> findText(laidOut(deal.findViewById(R.id.list)), "炸酱面双人套餐") != null);
    }

    /**
     * Favourites one item through NormalManager and waits for onSuccess. It uses the same flag
     * pattern as conversationWith; onPreExecute does nothing, and onError throws AssertionError
     * from the callback.
     */
    private static void fav(String type, String id) {
        boolean[] done = new boolean[1];
        NormalManager.instance().fav(type, id, new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
    }

    /**
     * Three favourites of different types are made through the API first, so the type list has
     * counts to show. Unfavouriting from the list must update the server's older favourites, and a
     * newer-screen favourite post must show in its own list.
     */
    @Test
    public void myFavouritesByTypeOpenAndTakeBackWhatIFavourited() {
        User me = oldLogin("7700900102", "123456", "+44");
        fav("find", "501"); // as the place's, the deal's and the goods' pages do
        fav("meal", "501");
        fav("score_goods", "1");
        FavTypeListActivity types = Robolectric.buildActivity(FavTypeListActivity.class).setup().get();
        ListView list = types.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(list), "积分商品") != null);
        // The shop-finding type holds one favourite, the place 501.
        assertEquals("1", ((TextView) listRow(list, "找店").findViewById(R.id.num)).getText().toString());
        click(clickable(list, "找店"));
        FavListActivity places = follow(types, FavListActivity.class);
        assertEquals("收藏 · 找店", shown(places, R.id.title));
        ListView favs = places.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(favs), "老北京炸酱面馆") != null);
        click(listRow(favs, "老北京炸酱面馆").findViewById(R.id.fav));
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // After unfavouriting find/501, the user's older favourites keep exactly the other two
        // entries, in this order.
        assertEquals(java.util.Arrays.asList("score_goods/1", "meal/501"), server.store.olderFavourites.get(me.getId()));
        // The row still opens the place page with id 501 after the unfavourite.
        click(listRow(favs, "老北京炸酱面馆"));
        Intent place = shadowOf(places).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("501", place.getStringExtra("id"));

        // My favourite posts (favourited on the newer screens).
        server.store.favourites.computeIfAbsent(me.getId(), k -> new java.util.ArrayList<>()).add(0, "103");
        InfoFavListActivity posts = Robolectric.buildActivity(InfoFavListActivity.class).setup().get();
        ListView feed = posts.findViewById(R.id.list);
        waitFor(() -> findTextContaining(laidOut(feed), "周六晚上有人一起去唐人街吃火锅吗") != null);
        tapRow(feed, "周六晚上有人一起去唐人街吃火锅吗");
        Intent post = shadowOf(posts).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("103", post.getStringExtra("id"));
        server.store.favourites.get(me.getId()).remove("103"); // the server is shared by the tests that follow
    }
}
