/*
 * Drives the app's sign-in flows end to end under Robolectric: each test starts MainActivity
 * through startShell, reaches a screen by tapping tabs and buttons, fills EditTexts with type,
 * then checks toasts, the current QMUI fragment and the user stored by AuthService. SMS codes are
 * read back from the server's passport store, and accounts are prepared directly through
 * PassportService via call, which waits on the DataServiceHandle callback. The main field is
 * shared by the helpers and is set only by startShell, so every test must start the shell before
 * using tabs, top or pickDialCode. Navigation and replies arrive asynchronously, so steps after a
 * click wait with waitFor instead of asserting at once.
 */
package com.talmetra.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.service.AuthService;
import com.talmetra.app.service.module.PassportService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.me.MeAccountFragment;
import com.talmetra.app.ui.me.MePersonalSettingFragment;
import com.talmetra.app.ui.me.MeSettingFragment;
import com.talmetra.app.ui.publish.PublishFragment;
import com.talmetra.app.ui.third.citySelect.TelCodeFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.SystemUtil;
import com.tencent.imsdk.LocalIMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;

/** Sign in, register, passwords, phone binding, log out, and the login gate, from the main shell. */
public class LoginTest extends AppTestCase {

    /**
     * The activity under test, replaced by each startShell call; helpers read views and the
     * current fragment through it.
     */
    private MainActivity main;

    // ------------------------------------------------------------------ jobs

    @Test
    public void logInWithAPhoneNumberAndItsDialCode() {
        // openLoginOther starts a fresh shell as a guest, so the test begins logged out.
        LoginOtherFragment login = openLoginOther();
        // Picking the row "法国" must set the login screen's dial code, read back from login_code as
        // +33.
        pickDialCode(login.getView().findViewById(R.id.code_select), "法国");
        assertEquals("+33", ((TextView) login.getView().findViewById(R.id.login_code)).getText().toString());
        type(login, R.id.login_account, "612345601");
        type(login, R.id.login_password, "123456");
        click(login.getView().findViewById(R.id.login_login_btn));

        // Sign-in navigates asynchronously, so MainFragment is awaited before the toast and the
        // stored user are checked.
        waitFor(() -> main.getCurrentFragment() instanceof MainFragment);
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored user must be the account behind this mobile, dial code and password, uid
        // "10001".
        assertEquals("10001", AuthService.getUserInfo(main).getString("uid"));
        // Index 4 is the Me tab; once signed in it shows the profile with the nickname "小鹿"
        // instead of the login screen.
        tap(tabs().get(4));
        waitFor(() -> findText(main.getWindow().getDecorView(), "小鹿") != null);
    }


    @Test
    public void theLoginScreenChecksItsFieldsAndRefusesAWrongPassword() {
        LoginOtherFragment login = openLoginOther();
        View go = login.getView().findViewById(R.id.login_login_btn);
        // With empty fields the click stops at the account check, a local check, so its toast is
        // asserted at once without waiting.
        click(go);
        assertEquals(main.getString(R.string.login_toast_account), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "612345601");
        click(go);
        assertEquals(main.getString(R.string.login_toast_password), ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server, so the failure toast is awaited; nothing is stored
        // and the login screen stays on top.
        type(login, R.id.login_password, "654321");
        click(go);
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AuthService.hasLogin(main));
        assertTrue(main.getCurrentFragment() instanceof LoginOtherFragment);
    }

    @Test
    public void registerWithAnSmsCodeAndEndLoggedIn() {
        LoginOtherFragment login = openLoginOther();
        // The dial code chosen on the login screen carries over to the register screen, shown
        // there as +44 in text_code.
        pickDialCode(login.getView().findViewById(R.id.code_select), "英国");
        click(login.getView().findViewById(R.id.btn_register));
        // Register and forgotten password share LoginForgetPasswordFragment; only the top bar
        // title tells them apart, which is why title(sms) is checked.
        LoginForgetPasswordFragment sms = top(LoginForgetPasswordFragment.class);
        assertEquals(main.getString(R.string.login_user_register), title(sms));
        assertEquals("+44", ((TextView) sms.getView().findViewById(R.id.text_code)).getText().toString());
        // A fresh number, so registering does not meet an existing account.
        String mobile = newMobile();
        type(sms, R.id.text_phone, mobile);
        click(sms.getView().findViewById(R.id.btn_get_code));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code comes from the server's passport store, the last one sent to this mobile,
        // instead of a real SMS.
        type(sms, R.id.text_verificaCode, server.store.passport.lastCode(mobile));
        click(sms.getView().findViewById(R.id.btn_next));

        LoginRegisterFragment register = top(LoginRegisterFragment.class);
        type(register, R.id.text_nickname, "新来的");
        type(register, R.id.text_password, "pw-1234");
        type(register, R.id.text_confirm_new_password, "pw-1234");
        click(register.getView().findViewById(R.id.btn_register));
        waitFor(() -> main.getCurrentFragment() instanceof MainFragment);
        waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新来的", AuthService.getUserInfo(main).getString("nickname"));
        // The account is the mobile with the dial code picked on the login screen.
        assertEquals(AuthService.getUserInfo(main).getString("uid"), login(mobile, "pw-1234", "+44").getString("uid"));
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        String mobile = newMobile();
        // The account is made directly through PassportService, so the test starts with a known
        // old password.
        newAccount(mobile, "+44", "old-pass");
        LoginOtherFragment login = openLoginOther();
        pickDialCode(login.getView().findViewById(R.id.code_select), "英国");
        click(login.getView().findViewById(R.id.btn_forget));
        LoginForgetPasswordFragment sms = top(LoginForgetPasswordFragment.class);
        assertEquals(main.getString(R.string.me_setting_reset_password), title(sms));
        type(sms, R.id.text_phone, mobile);
        click(sms.getView().findViewById(R.id.btn_get_code));
        // Here the code itself is awaited instead of the toast, since only its value is needed.
        waitFor(() -> server.store.passport.lastCode(mobile) != null);
        type(sms, R.id.text_verificaCode, server.store.passport.lastCode(mobile));
        click(sms.getView().findViewById(R.id.btn_next));

        LoginForgetResetPasswordFragment reset = top(LoginForgetResetPasswordFragment.class);
        type(reset, R.id.text_new_password, "new-pass");
        type(reset, R.id.text_confirm_new_password, "new-pass");
        click(reset.getView().findViewById(R.id.btn_reset));
        // After the reset the stack pops back to the very same LoginOtherFragment instance, so the
        // earlier reference login is reused for signing in.
        assertTrue(top(LoginOtherFragment.class) == login);
        waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.login_account, mobile);
        type(login, R.id.login_password, "new-pass");
        click(login.getView().findViewById(R.id.login_login_btn));
        waitFor(() -> main.getCurrentFragment() instanceof MainFragment && AuthService.hasLogin(main));
    }

    @Test
    public void changeThePasswordFromTheAccountSettings() {
        String mobile = newMobile();
        newAccount(mobile, "+49", "old-pass");
        // Signing in before openAccountSettings means the new shell it starts opens as this stored
        // user.
        login(mobile, "old-pass", "+49");
        MeAccountFragment account = openAccountSettings();
        clickText(account.getView(), main.getString(R.string.me_setting_reset_password));
        LoginResetPasswordFragment change = top(LoginResetPasswordFragment.class);
        // A wrong current password first: the server must refuse it with the toast before the
        // right one is tried.
        type(change, R.id.text_old_password, "not-it");
        type(change, R.id.text_new_password, "new-pass");
        type(change, R.id.text_confirm_password, "new-pass");
        clickText(change.getView(), "保存");
        waitFor(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.text_old_password, "old-pass");
        clickText(change.getView(), "保存");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Signing in with the new password afterwards is the proof that the change was saved.
        login(mobile, "new-pass", "+49");
    }

    @Test
    public void bindAPhoneNumberFromThePersonalSettings() {
        // A WeChat account with a unique union id, so it has no mobile yet.
        JSONObject user = weChatAccount("wx-bind-" + newMobile());
        // Stores that user as the current one before the shell starts, so the Me tab opens as the
        // WeChat account.
        SPStorageUtils.put(null, "storage_cur_user", user.toString());
        startShell();
        tap(tabs().get(4));
        click(main.findViewById(R.id.me_avatar));
        MePersonalSettingFragment settings = top(MePersonalSettingFragment.class);
        click(settings.getView().findViewById(R.id.text_mobile));
        LoginBindPhoneFragment bind = top(LoginBindPhoneFragment.class);
        // On the bind screen the dial-code button is btn_code_div, not code_select; the picker
        // sets text_code to +49.
        pickDialCode(bind.getView().findViewById(R.id.btn_code_div), "德国");
        assertEquals("+49", ((TextView) bind.getView().findViewById(R.id.text_code)).getText().toString());
        String mobile = newMobile();
        type(bind, R.id.text_phone, mobile);
        click(bind.getView().findViewById(R.id.btn_get_code));
        waitFor(() -> server.store.passport.lastCode(mobile) != null);
        type(bind, R.id.text_verificaCode, server.store.passport.lastCode(mobile));
        type(bind, R.id.text_password, "pw-bind");
        type(bind, R.id.text_confirm_password, "pw-bind");
        click(bind.getView().findViewById(R.id.btn_bind));
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        // Going back must return to the same personal settings instance, whose mobile field then
        // refreshes to the bound number.
        main.onBackPressed();
        idle(100);
        assertTrue(top(MePersonalSettingFragment.class) == settings);
        EditText shown = settings.getView().findViewById(R.id.text_mobile);
        waitFor(() -> mobile.equals(shown.getText().toString()));
        // Signing in with the new mobile and password must reach the WeChat account's uid, so the
        // phone was bound to it instead of making a new account.
        assertEquals(user.getString("uid"), login(mobile, "pw-bind", "+49").getString("uid"));
    }

    @Test
    public void logInWithWeChatOnlyWhenWeChatHasAUser() {
        startShell();
        tap(tabs().get(4));
        LoginFragment entry = top(LoginFragment.class);
        // With no WeChat user on the platform, the WeChat button must fail and leave the app
        // logged out.
        click(entry.getView().findViewById(R.id.login_wx_btn));
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AuthService.hasLogin(main));

        String unionId = "wx-union-" + newMobile();
        // Gives the WeChat platform a user with this union id and token; the finally block sets it
        // back to nulls and zero so later tests see no WeChat user.
        Platform.handIdentity("Wechat", "wx-user", unionId, "wx-open", "wx-token", 7200);
        try {
            click(entry.getView().findViewById(R.id.login_wx_btn));
            waitFor(() -> main.getCurrentFragment() instanceof MainFragment && AuthService.hasLogin(main));
        } finally {
            Platform.handIdentity("Wechat", null, null, null, null, 0);
        }
        // The account the server made for that WeChat user, the same at its next sign-in.
        assertEquals(weChatAccount(unionId).getString("uid"), AuthService.getUserInfo(main).getString("uid"));
    }

    @Test
    public void logOutClearTheCacheAndSeeTheVersion() throws Exception {
        // Signs in the known +33 account before the shell starts, so the account screen belongs to
        // a logged-in user.
        login("612345601", "123456", "+33");
        java.io.File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A 4096-byte file in the cache dir makes the shown cache size non-zero, so the clearing
        // can be seen.
        java.nio.file.Files.write(new java.io.File(cache, "picture.cache").toPath(), new byte[4096]);
        MeAccountFragment account = openAccountSettings();
        // The IM login follows the app login, so it is awaited before logout is checked to undo
        // it.
        waitFor(() -> LocalIMService.getLoginUser() != null);
        assertNotNull(findText(account.getView(), SystemUtil.getVersionName(main)));

        // The size label sits in the same row as the clear-cache text, so the row is reached
        // through the text's parent and its detail TextView read.
        TextView cacheSize = ((View) text(account.getView(), main.getString(R.string.me_setting_clear_cache)).getParent())
                .findViewById(R.id.group_list_item_detailTextView);
        // getText returns a CharSequence, hence contentEquals rather than equals.
        assertFalse("0K".contentEquals(cacheSize.getText()));
        clickText(account.getView(), main.getString(R.string.me_setting_clear_cache));
        // Clearing asks for confirmation in a bottom sheet; after "是" the label reads 0K and the
        // file is gone, checked without waiting.
        clickText(sheet(), "是");
        assertEquals("0K", cacheSize.getText().toString());
        assertFalse(new java.io.File(cache, "picture.cache").exists());

        // Logout also confirms through a bottom sheet; afterwards the login screen is on top, the
        // stored user is gone and the IM user is awaited until null.
        click(account.getView().findViewById(R.id.btn_logout));
        clickText(sheet(), "退出账号");
        LoginFragment entry = top(LoginFragment.class);
        assertFalse(AuthService.hasLogin(main));
        waitFor(() -> LocalIMService.getLoginUser() == null);
        // Closing the login screen goes back to the shell, whose Me tab asks for a login again.
        click(entry.getView().findViewById(R.id.login_backbtn));
        top(MainFragment.class);
        tap(tabs().get(4));
        top(LoginFragment.class);
    }

    @Test
    public void theLoginGateSendsAGuestToLogInAndLetsAUserGoOn() {
        startShell();
        // The publish tab is gated: a guest is sent to the login screen, and closing it returns to
        // the shell.
        click(main.findViewById(R.id.tab_publish));
        LoginFragment entry = top(LoginFragment.class);
        click(entry.getView().findViewById(R.id.login_backbtn));
        top(MainFragment.class);

        // After signing in, the same tab in the same shell opens PublishFragment directly.
        login("7700900102", "123456", "+44");
        click(main.findViewById(R.id.tab_publish));
        top(PublishFragment.class);
    }

    // ------------------------------------------------------------------ the checks the jobs rest on

    @Test
    public void theSmsCodeStepChecksTheMobileAndTheCode() {
        LoginOtherFragment login = openLoginOther();
        click(login.getView().findViewById(R.id.btn_register));
        LoginForgetPasswordFragment sms = top(LoginForgetPasswordFragment.class);
        View getCode = sms.getView().findViewById(R.id.btn_get_code);
        View next = sms.getView().findViewById(R.id.btn_next);
        // Checks run in order, no mobile first, then no code; both fail locally, so their toasts
        // are asserted at once.
        click(next);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Registering wants a new mobile.
        type(sms, R.id.text_phone, "7700900102");
        // This number already has an account, so the server refuses to send a register code for
        // it.
        click(getCode);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        String mobile = newMobile();
        type(sms, R.id.text_phone, mobile);
        click(next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A code typed before any was requested is refused with its own toast, distinct from a
        // wrong code.
        type(sms, R.id.text_verificaCode, "000000");
        click(next);
        waitFor(() -> "请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));
        click(getCode);
        waitFor(() -> server.store.passport.lastCode(mobile) != null);
        String first = server.store.passport.lastCode(mobile);
        // Types a code sure to differ from the one sent: if the real code is 000000 it types
        // 000001, otherwise 000000.
        type(sms, R.id.text_verificaCode, first.equals("000000") ? "000001" : "000000");
        click(next);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A new code replaces the one sent before.
        click(getCode);
        // Waits until the store holds a newer code than first.
        waitFor(() -> !first.equals(server.store.passport.lastCode(mobile)));
        // The first code, now replaced, must be refused like any wrong one, and sms must stay on
        // top.
        type(sms, R.id.text_verificaCode, first);
        click(next);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getCurrentFragment() == sms);

        // A forgotten password wants a mobile that has an account.
        main.onBackPressed();
        // The forgotten-password variant of the same screen refuses this mobile, which was never
        // registered.
        click(top(LoginOtherFragment.class).getView().findViewById(R.id.btn_forget));
        LoginForgetPasswordFragment forgot = top(LoginForgetPasswordFragment.class);
        type(forgot, R.id.text_phone, mobile);
        click(forgot.getView().findViewById(R.id.btn_get_code));
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePasswordScreensWantBothPasswordsAlike() {
        // The register screen normally gets mobile, dial code and SMS code from the SMS step; here
        // they are given by hand.
        JSONObject sent = new JSONObject();
        sent.put("mobile", newMobile());
        sent.put("code", "+86");
        sent.put("verificaCode", "123456");
        startShell();
        LoginRegisterFragment register = new LoginRegisterFragment();
        main.startFragment(register);
        // Posted sticky, so it is still delivered when the screen registers with EventBus after
        // being started.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                new com.talmetra.app.ui.base.EventBusMsg("ebus_get_register_data", sent));
        top(LoginRegisterFragment.class);
        // Each click stops at the first failing check, nickname, then password, then the two
        // passwords differing; all are local, so toasts are asserted at once.
        click(register.getView().findViewById(R.id.btn_register));
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(register, R.id.text_nickname, "某人");
        click(register.getView().findViewById(R.id.btn_register));
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.text_password, "one");
        type(register, R.id.text_confirm_new_password, "two");
        click(register.getView().findViewById(R.id.btn_register));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        LoginForgetResetPasswordFragment reset = new LoginForgetResetPasswordFragment();
        main.startFragment(reset);
        top(LoginForgetResetPasswordFragment.class);
        // Only the new password is filled; the empty confirmation counts as not matching.
        type(reset, R.id.text_new_password, "one");
        click(reset.getView().findViewById(R.id.btn_reset));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        LoginBindPhoneFragment bind = new LoginBindPhoneFragment();
        main.startFragment(bind);
        top(LoginBindPhoneFragment.class);
        // Mobile and code are filled so the bind screen gets past them to its password checks; its
        // mismatch toast wording differs from the register screen's.
        type(bind, R.id.text_phone, "612345699");
        type(bind, R.id.text_verificaCode, "123456");
        click(bind.getView().findViewById(R.id.btn_bind));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.text_password, "one");
        click(bind.getView().findViewById(R.id.btn_bind));
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        LoginResetPasswordFragment change = new LoginResetPasswordFragment();
        main.startFragment(change);
        top(LoginResetPasswordFragment.class);
        // Save is found by its text "保存", since no id is used for it.
        clickText(change.getView(), "保存");
        assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.text_old_password, "old");
        type(change, R.id.text_new_password, "one");
        clickText(change.getView(), "保存");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** The main shell as a returning user sees it (privacy agreed, guide seen). */
    private MainActivity startShell() {
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        // setup() runs the activity through create, start and resume; idle(300) lets the first
        // fragment settle before tests look at it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return main;
    }

    /** A guest taps the Me tab, lands on the login screen and chooses the password login. */
    private LoginOtherFragment openLoginOther() {
        startShell();
        // Index 4 counts QMUITabView instances found depth-first under R.id.tabs, so it follows
        // the tab order of the layout.
        tap(tabs().get(4));
        LoginFragment entry = top(LoginFragment.class);
        click(entry.getView().findViewById(R.id.login_other_btn));
        return top(LoginOtherFragment.class);
    }

    /** Me tab, its settings button, then the "账号" row: the account screen of the stored user. */
    private MeAccountFragment openAccountSettings() {
        startShell();
        tap(tabs().get(4));
        click(main.findViewById(R.id.me_setting_btn));
        MeSettingFragment settings = top(MeSettingFragment.class);
        clickText(settings.getView(), main.getString(R.string.me_setting_account));
        return top(MeAccountFragment.class);
    }

    /** The content of the bottom sheet on screen. */
    private static View sheet() {
        // A one-element array, because the lambda can write only through an effectively final
        // reference; if several sheets show, the last one found wins.
        QMUIBottomSheet[] shown = new QMUIBottomSheet[1];
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof QMUIBottomSheet && d.isShowing()) shown[0] = (QMUIBottomSheet) d;
            }
            return shown[0] != null;
        });
        // The decor view, so clickText can search the sheet's rows.
        return shown[0].getWindow().getDecorView();
    }

    /** Clicks the clickable view (a row, a button) that shows this text. */
    private static void clickText(View root, String text) {
        View v = text(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        click(v);
    }

    /** A mobile number no account has yet. */
    private static String newMobile() {
        // nextInt(900000000) gives 0 to 899999999, so the number runs from 7000000000 to
        // 7899999999, always ten digits starting with 7; e.g. 123 gives "7000000123".
        return String.valueOf(7000000000L + RANDOM.nextInt(900000000));
    }

    private static final java.util.Random RANDOM = new java.util.Random();

    /** Makes an account with that mobile and password through the passport service (SMS code, register). */
    private static JSONObject newAccount(String mobile, String dialCode, String password) {
        JSONObject ask = new JSONObject();
        ask.put("mobile", mobile);
        ask.put("code", dialCode);
        ask.put("type", "1");
        // A code is requested first so the passport store holds one to put into the register
        // request.
        call(PassportService::getMobileCode, ask);
        JSONObject account = new JSONObject();
        account.put("mobile", mobile);
        account.put("code", dialCode);
        account.put("verificaCode", server.store.passport.lastCode(mobile));
        // substring(6) of a ten-digit mobile keeps the last four digits; 7000000123 gives the
        // nickname 用户0123.
        account.put("nickname", "用户" + mobile.substring(6));
        account.put("password", password);
        return call(PassportService::register, account);
    }

    /** Signs in through the passport service as a WeChat user with that union id (made on its first sign-in). */
    private static JSONObject weChatAccount(String unionId) {
        // Everything but uid is fixed, so a second call with the same union id signs in to the
        // account made by the first and returns its uid.
        JSONObject params = new JSONObject();
        params.put("type", "wechat");
        params.put("uid", unionId);
        params.put("token", "wx-token");
        params.put("tokenExpire", "7200");
        params.put("openid", "wx-open");
        return call(PassportService::associateLogin, params);
    }

    /** Calls a service and waits for its reply; a refusal fails the test. */
    private static JSONObject call(java.util.function.BiConsumer<JSONObject, DataServiceHandle> service, JSONObject params) {
        JSONObject[] reply = new JSONObject[1];
        // Success and Error both fill the slot, so waitFor ends either way; an Error is wrapped
        // under "refused", so it still counts when its json is null.
        service.accept(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject json, String message) {
                reply[0] = json;
            }

            @Override
            public void Error(JSONObject json) {
                reply[0] = new JSONObject();
                reply[0].put("refused", json);
            }
        });
        waitFor(() -> reply[0] != null);
        // A refusal becomes an AssertionError carrying the reply, failing the test that asked.
        if (reply[0].containsKey("refused")) throw new AssertionError("refused: " + reply[0]);
        return reply[0];
    }

    private List<QMUITabView> tabs() {
        List<QMUITabView> out = new ArrayList<>();
        // Collected afresh on each call, since every startShell replaces main and its views.
        collectTabs(main.findViewById(R.id.tabs), out);
        return out;
    }

    private static void collectTabs(View v, List<QMUITabView> out) {
        // Pre-order depth-first walk, so tabs come out in layout order.
        if (v instanceof QMUITabView) out.add((QMUITabView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTabs(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The screen on top once it is the expected one. */
    private <T extends QMUIFragment> T top(Class<T> expected) {
        // Also waits for the view, since a fragment can be current before getView returns
        // non-null, and callers read views right away.
        waitFor(() -> expected.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().getView() != null);
        return expected.cast(main.getCurrentFragment());
    }

    private static String title(QMUIFragment screen) {
        return ((QMUITopBarLayout) screen.getView().findViewById(R.id.topbar)).getTitleView().getText().toString();
    }

    /**
     * Sets the EditText's text directly, without focus or key events.
     */
    private static void type(QMUIFragment screen, int id, String text) {
        ((EditText) screen.getView().findViewById(id)).setText(text);
    }

    /** Taps the dial-code button, then the country's row in the list; back on the screen that asked. */
    private void pickDialCode(View button, String country) {
        // Remembers the asking screen, so the final wait can tell the picker has closed.
        QMUIFragment asking = main.getCurrentFragment();
        click(button);
        TelCodeFragment picker = top(TelCodeFragment.class);
        ListView list = picker.getView().findViewById(R.id.listview);
        // Only laid-out rows are searched; i is a child index, so the first visible position is
        // added to get the adapter position, e.g. first visible 3 and child 2 give position 5.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), country) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                break;
            }
        }
        waitFor(() -> main.getCurrentFragment() == asking);
    }
}
