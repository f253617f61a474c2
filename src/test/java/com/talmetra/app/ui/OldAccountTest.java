/*
 * Drives the older shell's account screens under Robolectric against the test server. Each test
 * builds MainActivity or a login screen, taps views by id, follows the activity each tap starts,
 * and checks toasts, finishing screens and the user ConfigManager holds. Helpers register fresh
 * accounts through UserManager using the server's last SMS code, open the mine tab or the settings
 * hub, and confirm dialogs. WeChat sign-in is staged by building the intent WXEntryActivity
 * receives and by intercepting requests to WeChat's OAuth host; that interceptor is global to
 * BaseRequest, so the test clears it in a finally block.
 */
package com.talmetra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lzy.okgo.request.BaseRequest;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The older generation's account jobs from the older shell (ui.MainActivity): sign in with a
 * phone or WeChat, register, reset a forgotten password, change it, bind a phone, the settings.
 */
public class OldAccountTest extends AppTestCase {

    /**
     * Static counter shared by every test in the run; newMobile uses only its last digit, so up to
     * ten numbers made within the same clock reading still differ.
     */
    private static int sequence;

    /** A mobile number no account has yet. */
    static String newMobile() {
        // Takes the clock's last six digits, shifts them one place and adds the counter's last
        // digit: with a clock ending 345678 and sequence 3 this is 1520000000 + 3456780 + 3 =
        // 1523456783.
        return String.valueOf(1520000000L + System.currentTimeMillis() % 1000000 * 10 + sequence++ % 10);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void toasted(String text) {
        // Waits until the latest toast equals the text exactly; a toast with the same text still
        // recorded from before satisfies it at once, which is why one test resets ShadowToast
        // before expecting a repeated message.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers an account with that mobile and password (dial code +49) as RegActivity does. */
    static User register(String mobile, String password) {
        User[] made = new User[1];
        // Asks the server for a code, then polls the server's store rather than the device for the
        // code it generated.
        UserManager.instance().getAuthCode(1, "+49", mobile, new Listener<>());
        waitFor(() -> server.store.passport.lastCode(mobile) != null);
        // The nickname is 新人 followed by the number from its seventh digit on: 1523456783 gives
        // 新人6783.
        UserManager.instance().register("+49", mobile, server.store.passport.lastCode(mobile), "新人" + mobile.substring(6), password,
                new Listener<User>() {
                    @Override
                    public void onSuccess(User user) {
                        made[0] = user;
                    }
                });
        // Blocks until onSuccess fills the one-element array, the way a value is got out of the
        // anonymous listener.
        waitFor(() -> made[0] != null);
        return made[0];
    }

    /**
     * All callbacks do nothing except onError, which throws an AssertionError with the server's
     * message; tests subclass it to capture onSuccess.
     */
    static class Listener<T> extends ContentListener<T> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onError(String msg) {
            throw new AssertionError(msg);
        }
    }

    /** The older shell on its "mine" tab, showing the signed-in user's page. */
    static MainActivity shellOnMine(String nickname) {
        // setup runs the whole create, start and resume cycle; the wait for the nickname means the
        // caller must already have signed that user in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_tab_mine));
        waitFor(() -> findText(main.findViewById(R.id.tab_mine), nickname) != null);
        return main;
    }

    /** From my page's gear to the settings hub. */
    static SystemSettingActivity openHub(MainActivity main) {
        // The gear is looked up inside tab_mine, so the id is resolved within the mine page.
        click(main.findViewById(R.id.tab_mine).findViewById(R.id.setting));
        return follow(main, SystemSettingActivity.class);
    }

    /** Taps the confirm dialog's OK. */
    static void confirm() {
        // Takes the most recent dialog Robolectric recorded, so it must be called right after the
        // tap that shows the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.btnOK));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void logInWithPhoneAndPasswordFromTheShellsMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_tab_mine));
        LoginBeforeActivity before = follow(main, LoginBeforeActivity.class);
        click(before.findViewById(R.id.login));
        // The chooser finishes as soon as it starts the login screen.
        assertTrue(before.isFinishing());
        LoginActivity login = follow(before, LoginActivity.class);
        View go = login.findViewById(R.id.login);
        click(go);
        // The checks come in this order: an empty number, then an empty password, then a password
        // under six characters, as 12345 shows.
        toasted("请输入手机号");
        type(login, R.id.edit_mobile, "15112345603");
        click(go);
        toasted("请输入密码");
        type(login, R.id.edit_pwd, "12345");
        click(go);
        toasted("请输入至少6位数密码");
        type(login, R.id.edit_pwd, "654321");
        click(go);
        // A wrong password is answered with the server's message after 登录失败：, and no user is
        // stored.
        toasted("登录失败：账号或密码错误");
        assertNull(ConfigManager.getUser());

        type(login, R.id.edit_pwd, "123456");
        click(go);
        waitFor(login::isFinishing);
        // The seeded account behind this number has id 10003.
        assertEquals("10003", ConfigManager.getUser().getId());
        assertEquals("24", ConfigManager.getCurCity().id); // her city, 柏林 in the seed
        // Signed in, a tap on the mine tab now shows the user's page instead of starting the
        // chooser.
        click(main.findViewById(R.id.rb_tab_mine));
        waitFor(() -> findText(main.findViewById(R.id.tab_mine), "Mia") != null);
    }

    /**
     * What WeChat hands the app when its user allowed the sign-in: its SendAuth reply with the
     * authorisation code, in the message form the WeChat SDK checks.
     */
    private static Intent fromWeChat(String code) {
        // Builds the reply as a successful authorisation: ERR_OK, the code and a state string,
        // which toBundle writes into the extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The content, SDK version and package appear both as their own extras and as the
        // arguments of the checksum extra, so a change to one must be made in both places.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    /** WeChat's OAuth server: for the code it issued, the user's token and ids; otherwise its error. */
    private static void weChatOAuth(String issued, String unionId) {
        // Installs a global interceptor on BaseRequest: requests to any other host go on
        // unchanged, while those to WeChat's host get a canned 200 reply. That reply carries a
        // token and the unionId only when the query's code equals issued; any other code gets an
        // error body, still with HTTP 200.
        BaseRequest.interceptForTests(chain -> {
            if (!"api.weixin.qq.com".equals(chain.request().url().host())) return chain.proceed(chain.request());
            String body = issued.equals(chain.request().url().queryParameter("code"))
                    ? "{\"access_token\":\"wx-token\",\"expires_in\":7200,\"refresh_token\":\"wx-refresh\",\"openid\":\"wx-open\","
                    + "\"scope\":\"snsapi_userinfo\",\"unionid\":\"" + unionId + "\"}"
                    : "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        });
    }

    @Test
    public void logInWithWeChat() {
        // A fresh unionId per run makes the server create a new account, whose nickname the end of
        // the test derives from it.
        String unionId = "wx-union-" + newMobile();
        weChatOAuth("wx-code-1", unionId);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            click(main.findViewById(R.id.rb_tab_mine));
            ActivityController<LoginBeforeActivity> before =
                    Robolectric.buildActivity(LoginBeforeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            click(before.get().findViewById(R.id.login_wechat)); // the SDK asks WeChat to sign in

            // A code WeChat's server did not issue: no sign-in.
            before.pause();
            // WXEntryActivity toasts success and finishes for any authorised reply; the unissued
            // code fails only at the token exchange, shown as the login failure.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx-code-0")).setup().get().isFinishing());
            assertEquals("微信授权成功", ShadowToast.getTextOfLatestToast());
            before.resume();
            toasted("登录失败：授权失败，请重试");
            assertNull(ConfigManager.getUser());

            before.pause();
            Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx-code-1")).setup();
            before.resume();
            waitFor(before.get()::isFinishing);
            // The account the server made for that WeChat user on its first sign-in.
            assertEquals("用户" + unionId.substring(unionId.length() - 6), ConfigManager.getUser().getNickname());
            click(main.findViewById(R.id.rb_tab_mine));
            waitFor(() -> findText(main.findViewById(R.id.tab_mine), ConfigManager.getUser().getNickname()) != null);
        } finally {
            // Cleared even when an assertion fails, since the interceptor would otherwise catch
            // every later test's requests.
            BaseRequest.interceptForTests(null);
        }
    }

    @Test
    public void registerWithAnSmsCode() {
        String mobile = newMobile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nobody signed in, publishing leads to the login chooser, where registration starts.
        click(main.findViewById(R.id.info_publish));
        LoginBeforeActivity before = follow(main, LoginBeforeActivity.class);
        click(before.findViewById(R.id.reg));
        CheckMobileActivity check = follow(before, CheckMobileActivity.class);
        assertEquals("注册", ((TextView) check.findViewById(R.id.title)).getText().toString());
        View next = check.findViewById(R.id.next);
        // An empty number is refused before any code is asked for.
        click(next);
        toasted("请填写正确的手机号");
        type(check, R.id.edit_mobile, "15112345603");
        // 15112345603 belongs to a seeded account, so asking a registration code for it is
        // refused.
        click(check.findViewById(R.id.get_authcode));
        toasted("该手机号已注册");
        type(check, R.id.edit_mobile, mobile);
        click(next);
        toasted("请填写正确的验证码");
        click(check.findViewById(R.id.get_authcode));
        toasted("验证码已发送");
        assertFalse(check.findViewById(R.id.get_authcode).isEnabled()); // until the countdown ends
        String code = server.store.passport.lastCode(mobile);
        // Types a code sure to differ from the issued one: 111111 when the server issued 000000,
        // otherwise 000000.
        type(check, R.id.edit_authcode, code.equals("000000") ? "111111" : "000000");
        click(next);
        toasted("验证码错误");
        type(check, R.id.edit_authcode, code);
        click(next);
        waitFor(check::isFinishing);

        RegActivity reg = follow(check, RegActivity.class);
        click(reg.findViewById(R.id.reg));
        // An empty nickname is refused with the 注册失败： prefix, while the password mismatch below
        // has its own toast.
        toasted("注册失败：请输入昵称");
        type(reg, R.id.edit_nickname, "新来的");
        type(reg, R.id.edit_pwd, "abcdef");
        type(reg, R.id.edit_pwd_again, "abcdeg");
        click(reg.findViewById(R.id.reg));
        toasted("两次密码不一致，请重新输入");
        type(reg, R.id.edit_pwd_again, "abcdef");
        click(reg.findViewById(R.id.reg));
        waitFor(reg::isFinishing);
        assertEquals("新来的", ConfigManager.getUser().getNickname());
        assertEquals(mobile, ConfigManager.getUser().getMobile());
        // The account is the server's: it signs in with that password.
        ConfigManager.logout(main);
        assertEquals("新来的", oldLogin(mobile, "abcdef", "+49").getNickname());
    }

    @Test
    public void resetAForgottenPassword() {
        String mobile = newMobile();
        // The account is made through UserManager so the screen flow starts at the login screen
        // with a known old password.
        register(mobile, "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.forget_pwd));
        CheckMobileActivity check = follow(login, CheckMobileActivity.class);
        assertEquals("重设密码", ((TextView) check.findViewById(R.id.title)).getText().toString());
        // A fresh number has no account, so the reset flow refuses to send it a code.
        type(check, R.id.edit_mobile, newMobile());
        click(check.findViewById(R.id.get_authcode));
        toasted("该手机号未注册");
        type(check, R.id.edit_mobile, mobile);
        click(check.findViewById(R.id.get_authcode));
        toasted("验证码已发送");
        type(check, R.id.edit_authcode, server.store.passport.lastCode(mobile));
        click(check.findViewById(R.id.next));
        waitFor(check::isFinishing);

        FindPwdActivity find = follow(check, FindPwdActivity.class);
        type(find, R.id.edit_pwd_again, "newpass"); // the first field left empty
        click(find.findViewById(R.id.find));
        toasted("两次密码不一致，请重新输入");
        // Reset so the identical toast below must be a new one; without it toasted would pass on
        // the earlier toast at once.
        ShadowToast.reset();
        type(find, R.id.edit_pwd, "newpass");
        type(find, R.id.edit_pwd_again, "newpas");
        click(find.findViewById(R.id.find));
        toasted("两次密码不一致，请重新输入");
        type(find, R.id.edit_pwd_again, "newpass");
        click(find.findViewById(R.id.find));
        waitFor(find::isFinishing);
        toasted("密码重置成功");

        // Back on the login screen, the new password signs in and the old one no longer does.
        type(login, R.id.edit_mobile, mobile);
        type(login, R.id.edit_pwd, "oldpass");
        click(login.findViewById(R.id.login));
        toasted("登录失败：账号或密码错误");
        type(login, R.id.edit_pwd, "newpass");
        click(login.findViewById(R.id.login));
        waitFor(login::isFinishing);
        assertEquals(mobile, ConfigManager.getUser().getMobile());
    }

    @Test
    public void changeThePasswordFromTheSettings() {
        String mobile = newMobile();
        User me = register(mobile, "first1");
        // Signed in so the shell's mine tab shows the new account's nickname.
        oldLogin(mobile, "first1", "+49");
        SystemSettingActivity hub = openHub(shellOnMine(me.getNickname()));
        click(hub.findViewById(R.id.set_layout));
        SettingActivity settings = follow(hub, SettingActivity.class);
        click(settings.findViewById(R.id.pwd_layout));
        ResetPwdActivity reset = follow(settings, ResetPwdActivity.class);
        View save = reset.findViewById(R.id.save);
        type(reset, R.id.cur_pwd, "first1");
        type(reset, R.id.new_pwd1, "second2");
        click(save); // the third field is empty: nothing is sent
        assertFalse(reset.isFinishing());
        type(reset, R.id.new_pwd2, "second3");
        click(save);
        // This screen's mismatch toast has an ASCII comma, unlike the full-width one on the other
        // screens, so the exact text matters.
        toasted("两次密码不一致,请重新输入");
        type(reset, R.id.new_pwd2, "second2");
        // With matching new passwords, the wrong current password is refused.
        type(reset, R.id.cur_pwd, "wrong1");
        click(save);
        toasted("当前密码错误");
        type(reset, R.id.cur_pwd, "first1");
        click(save);
        waitFor(reset::isFinishing);
        toasted("密码修改成功");
        // Signing in with the new password must return the same user id as the registered account.
        assertEquals(me.getId(), oldLogin(mobile, "second2", "+49").getId());
    }

    @Test
    public void bindAMobileNumberFromTheProfile() {
        String unionId = "wx-bind-" + newMobile();
        User[] weChat = new User[1];
        // Signs in through the server's third-party login with fixed token values and a fresh
        // unionId, without going through WeChat's screens.
        UserManager.instance().thirdLogin("wechat", "wx-token", unionId, "wx-open", "7200000", new Listener<User>() {
            @Override
            public void onSuccess(User user) {
                weChat[0] = user;
            }
        });
        waitFor(() -> weChat[0] != null);
        ConfigManager.setUser(weChat[0], true, 1); // as the WeChat sign-in keeps it
        MainActivity main = shellOnMine(weChat[0].getNickname());
        // Waits until ConfigManager holds the user's JSON before the profile is opened.
        waitFor(() -> ConfigManager.getUserJson() != null);
        click(main.findViewById(R.id.tab_mine).findViewById(R.id.edit));
        ActivityController<EditInfoActivity> editing =
                Robolectric.buildActivity(EditInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        EditInfoActivity edit = editing.get();
        TextView shown = edit.findViewById(R.id.mobile);
        // An account made through the WeChat login has no number, so the field is empty.
        assertEquals("", shown.getText().toString());
        click(shown);
        // The profile is paused while the bind screen is on top; the shown number is checked only
        // after it is resumed.
        editing.pause();
        BindMobileActivity bind = follow(edit, BindMobileActivity.class);

        String mobile = newMobile();
        View reg = bind.findViewById(R.id.reg);
        type(bind, R.id.edit_mobile, mobile);
        click(bind.findViewById(R.id.get_authcode));
        toasted("验证码已发送");
        type(bind, R.id.edit_authcode, server.store.passport.lastCode(mobile));
        type(bind, R.id.edit_pwd, "bindme");
        assertEquals(View.INVISIBLE, reg.getVisibility()); // until all four are filled
        type(bind, R.id.edit_pwd_again, "bindm3");
        // The fourth field filled, reg shows even though the two passwords differ; the mismatch is
        // caught on the tap.
        assertEquals(View.VISIBLE, reg.getVisibility());
        click(reg);
        toasted("两次密码不一致，请重新输入");
        type(bind, R.id.edit_pwd_again, "bindme");
        click(reg);
        waitFor(bind::isFinishing);

        // Back on the profile, the number shows; and the account now signs in with it.
        editing.resume();
        // The profile shows the dial code joined to the number with no separator.
        assertEquals("+49" + mobile, shown.getText().toString());
        // Signing in with the bound number and its password reaches the WeChat account's user id.
        assertEquals(weChat[0].getId(), oldLogin(mobile, "bindme", "+49").getId());
    }

    @Test
    public void settingsShowTheCacheAndTheVersionClearTheCacheAndLogOut() throws Exception {
        oldLogin("612345601", "123456", "+33");
        // Writes a 2048-byte file into the image loader's disk cache directory, created first if
        // missing, so the size field has something to count.
        File cache = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().getDirectory();
        cache.mkdirs();
        Files.write(new File(cache, "picture").toPath(), new byte[2048]); // a picture seen before
        MainActivity main = shellOnMine("小鹿");
        SystemSettingActivity hub = openHub(main);
        click(hub.findViewById(R.id.set_layout));
        SettingActivity settings = follow(hub, SettingActivity.class);
        TextView size = settings.findViewById(R.id.size);
        assertTrue(size.getText().toString().endsWith("KB")); // that one, and what the shell showed
        assertEquals("v1.0", ((TextView) settings.findViewById(R.id.verInfo)).getText().toString());
        click(settings.findViewById(R.id.cache_layout));
        confirm();
        // The size text changes after the confirm, hence the wait for 0Byte before checking that
        // the file is gone.
        waitFor(() -> "0Byte".contentEquals(size.getText()));
        assertFalse(new File(cache, "picture").exists());

        click(settings.findViewById(R.id.logout));
        confirm();
        assertTrue(settings.isFinishing());
        assertNull(ConfigManager.getUser());
        assertEquals("612345601", ConfigManager.getAccount(settings)); // kept for the next sign-in
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings back the existing shell rather than stacking a new one above the
        // settings.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_info)).isChecked()); // the shell is on the feed
        for (int tab : new int[]{R.id.tab_index, R.id.tab_msg}) { // the home and notice tabs keep the city's name
            assertEquals("柏林", ((TextView) main.findViewById(tab).findViewById(R.id.city)).getText().toString());
        }
        // Signed out, the mine tab starts the login chooser again.
        click(main.findViewById(R.id.rb_tab_mine));
        assertEquals(LoginBeforeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsHubOpensEachOfItsPagesAndAsksForALoginWhereItMust() {
        oldLogin("612345601", "123456", "+33");
        fetchInit();
        SystemSettingActivity hub = openHub(shellOnMine("小鹿"));
        // rows and pages are parallel arrays: the i-th row must start the i-th page, and each
        // intent is kept for the extra checks after the loop.
        int[] rows = {R.id.fav_layout, R.id.hole_layout, R.id.black_list_layout, R.id.about_layout, R.id.link_layout, R.id.set_layout};
        Class<?>[] pages = {FavTypeListActivity.class, NoticeMineListActivity.class, BlackListActivity.class,
                UrlActivity.class, ContactUsActivity.class, SettingActivity.class};
        Intent[] started = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            click(hub.findViewById(rows[i]));
            started[i] = shadowOf(hub).getNextStartedActivity();
            assertEquals(pages[i].getName(), started[i].getComponent().getClassName());
        }
        assertEquals("1000091", started[1].getStringExtra("type")); // my tree-hole posts
        // The about row opens UrlActivity on the server's about page.
        assertEquals(server.baseUrl() + "/m/default/common/about", started[3].getStringExtra("url"));

        ConfigManager.logout(hub);
        // After logout these three rows start the login chooser instead of their page.
        for (int row : new int[]{R.id.fav_layout, R.id.hole_layout, R.id.set_layout}) {
            click(hub.findViewById(row));
            assertEquals(LoginBeforeActivity.class.getName(),
                    shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

}
