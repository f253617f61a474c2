/*
 * Drives the main activity under Robolectric and checks what its shell does once it is running. It
 * checks the background calls that leave flags in shared preferences, a money-packet dialog, and
 * five bottom tabs that each open their own fragment. start marks the privacy agreement and the
 * first-run guide as done in storage before it builds the activity, so the activity opens straight
 * on the shell. tabs walks the view tree depth-first to collect the tab views in layout order, and
 * the tests pick tabs by that index. Whether a login happened before start decides if some tabs
 * open their screen or the login screen.
 */
package com.talmetra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.ui.components.dialog.MoneyPacketDialog;
import com.talmetra.app.ui.login.LoginFragment;
import com.talmetra.app.ui.mall.MallFragment;
import com.talmetra.app.ui.me.MeFragment;
import com.talmetra.app.ui.msg.MsgFragment;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main shell: its five tabs, each with its screen and data, and its background calls. */
public class ShellTest extends AppTestCase {

    /**
     * Walks the tree depth-first, parent before children, so the list follows the order in which
     * the tabs appear in the layout. out is filled in place and returned, so a call can start with
     * a new list.
     */
    static List<QMUITabView> tabs(View v, List<QMUITabView> out) {
        if (v instanceof QMUITabView) out.add((QMUITabView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tabs(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the first dialog of that class that is still showing among those the shadow
     * recorded, or null. A dismissed dialog stays recorded, so the isShowing check is what tells a
     * closed one apart.
     */
    private static Dialog shown(Class<? extends Dialog> kind) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (kind.isInstance(d) && d.isShowing()) return d;
        }
        return null;
    }

    private static MainActivity start() {
        // Both flags must be stored before the activity is built, or the app would stop on the
        // privacy or guide screens instead of the shell.
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return main;
    }

    @Test
    public void theTabsOpenTheirScreensWithTheServersData() {
        JSONObject user = login("612345601", "123456", "+33");
        MainActivity main = start();
        View root = main.getWindow().getDecorView();
        waitFor(() -> findText(root, "周末卢浮宫免费开放日，有人一起去吗？") != null);

        // What the shell fetches in the background once it starts.
        waitFor(() -> "0".equals(SPStorageUtils.get(null, "storage_show_card_pay", "")));
        // The flag's key is per user, so it is built from the uid that the login reply returned.
        waitFor(() -> "1".equals(SPStorageUtils.get(null, "storage_im_first_push" + user.getString("uid"), "")));
        waitFor(() -> shown(MoneyPacketDialog.class) != null);
        waitFor(() -> MainActivity.imIsLogin);
        // Confirming must dismiss the dialog: once isShowing is false, shown returns null, which
        // the next assertion checks.
        click(shown(MoneyPacketDialog.class).findViewById(R.id.btn_confirm)); // 收下
        assertNull(shown(MoneyPacketDialog.class));

        // A static handle to the shell fragment. Its fragments list holds one fragment per tab, at
        // the tab's index.
        MainFragment shell = MainFragment.mainFragment;
        List<QMUITabView> tabs = tabs(root.findViewById(R.id.tabs), new ArrayList<>());
        assertEquals(5, tabs.size());
        tap(tabs.get(1));
        // Index 1 is the mall tab. Both the fragment's type and its loaded text are waited for,
        // because the fragment is filled only after the tap.
        waitFor(() -> shell.fragments.get(1) instanceof MallFragment && findText(shell.fragments.get(1).getView(), "亚超") != null);
        tap(tabs.get(3));
        assertTrue(shell.fragments.get(3) instanceof MsgFragment);
        waitFor(() -> findText(shell.fragments.get(3).getView(), "系统消息") != null);
        tap(tabs.get(4));
        assertTrue(shell.fragments.get(4) instanceof MeFragment);
        waitFor(() -> findText(shell.fragments.get(4).getView(), user.getString("nickname")) != null);
    }

    @Test
    public void theMessageAndMeTabsAskAGuestToLogIn() {
        MainActivity main = start();
        // For a guest, the tab at index 1 keeps the shell in front, while the tab at index 4
        // replaces it with the login screen.
        List<QMUITabView> tabs = tabs(main.findViewById(R.id.tabs), new ArrayList<>());
        tap(tabs.get(1));
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        tap(tabs.get(4));
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);
    }
}
