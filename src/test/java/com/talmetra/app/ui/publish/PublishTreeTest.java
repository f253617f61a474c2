/*
 * Tests the tree-hole publish page, reached through the publish tab's fourth button. Before each
 * test the server is restarted to its seed and the default time zone is set to Paris; it is put
 * back afterwards. openPublishTree navigates to the page and waits for its fetched nickname. write
 * edits the text on a separate editor page, and pickPicture drives the app's image picker activity
 * by hand, answering both its own request and the system picker's. publishing reads the page
 * fragment's tipDialog, so the tests can tell when a publish attempt has ended, whether it was
 * refused, failed or succeeded.
 */
package com.talmetra.app.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lwkandroid.imagepicker.ImagePickerActivity;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Tree;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.home.HomeFragment;
import com.talmetra.app.ui.home.tree.TreeFragment;
import com.talmetra.app.ui.home.tree.TreeTest;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.SPStorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

/** Publishing a tree-hole post: identity, city, text, a burn-after-reading picture. */
public class PublishTreeTest extends AppTestCase {

    private TimeZone zone;

    @Before
    public void outsideChina() throws Exception {
        restartServer(() -> { }); // the seed's posts as they were
        zone = TimeZone.getDefault();
        // Dates are then worked out in Paris time rather than in the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** From the shell's publish button to the tree-hole publish page, its identity fetched. */
    private static View openPublishTree(MainActivity main) {
        click(main.findViewById(R.id.tab_publish));
        QMUIFragment publish = main.getCurrentFragment();
        assertTrue(publish instanceof PublishFragment);
        View button = publish.getView().findViewById(R.id.publish_btn4);
        // The button can be hidden, so its visibility is asserted before the click.
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        View page = main.getCurrentFragment().getView();
        TextView nickname = page.findViewById(R.id.publish_tree_nickname);
        // The nickname is fetched after the page opens; empty text means the answer has not come
        // back yet.
        waitFor(() -> nickname.getText().length() > 0);
        return page;
    }

    /** Writes the text on its own page and saves it back to the publish page. */
    private static void write(MainActivity main, View page, String words) {
        // Tapping the page's text opens a separate editor page; 保存 saves the text there and
        // returns to the publish page.
        click(page.findViewById(R.id.publish_tree_text));
        View editor = main.getCurrentFragment().getView();
        ((EditText) editor.findViewById(R.id.publish_tree_content)).setText(words);
        click(text(editor, "保存"));
        // The check goes through the publish page's view kept from before the editor opened, which
        // now shows the saved words.
        assertEquals(words, ((TextView) page.findViewById(R.id.publish_tree_text)).getText().toString());
    }

    /** Picks a picture as a user does: the app's picker, the system's picker, a file. */
    private static void pickPicture(MainActivity main, View page) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // Files.copy below throws if the file already exists, and the page must find no file while
        // it reads the preview, so a file left from an earlier test is removed first.
        photo.delete();
        click(page.findViewById(R.id.publish_tree_choose_img));
        Intent toPicker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The app's picker is started for a result; a real ImagePickerActivity is built from that
        // intent, and it in turn starts the system picker for a result.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The system picker's answer is faked as RESULT_OK with the file's URI and delivered to
        // the app's picker, which then sets its own result.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The file is written only once the page has shown its preview: on Java 17 Robolectric
        // can't close a decoded file's descriptor unless the test JVM opens java.io
        // (--add-opens java.base/java.io=ALL-UNNAMED), so the preview finds no file to decode.
        shadowOf(main).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(50);
        // The stub server's class is used only to find the image among the test resources.
        try (InputStream in = server.StubServer.class.getResourceAsStream("/server/files/tree_1.png")) {
            Files.copy(in, photo.toPath());
        }
        // The picture area shows even though the file was missing when the page read it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.publish_tree_img_div).getVisibility());
    }

    /** Whether the publish page's "正在发布..." wait is showing. */
    private static boolean publishing(View page) {
        // The page's fragment is found by matching its root view; its dialog is null until a
        // publish attempt first makes it, which counts as not publishing.
        for (androidx.fragment.app.Fragment f : ((MainActivity) page.getContext()).getSupportFragmentManager().getFragments()) {
            if (f instanceof PublishTreeFragment && f.getView() == page) {
                QMUITipDialog wait = ((PublishTreeFragment) f).tipDialog;
                return wait != null && wait.isShowing();
            }
        }
        throw new AssertionError("no publish page");
    }

    @Test
    public void publishATextAndABurnAfterReadingPictureInAChosenCity() throws Exception {
        login("612345601", "123456", "+33");
        MainActivity main = TreeTest.start();
        // The tree page is open and loaded first: one made by the hand-off after publishing asks
        // for both channels at once, and the answers may come back in either order.
        TreeFragment tree = TreeTest.openTreeTab();
        // The tree list must hold posts, so its first load has finished before publishing starts
        // another.
        waitFor(() -> !TreeTest.posts(tree).isEmpty());
        View page = openPublishTree(main);
        // The city starts as the account's own, Paris.
        assertEquals("巴黎", ((TextView) page.findViewById(R.id.publish_tree_city)).getText().toString());
        TextView nickname = page.findViewById(R.id.publish_tree_nickname);
        String first = nickname.getText().toString();
        click(page.findViewById(R.id.btn_change_theme)); // another anonymous name
        // The first name is kept so the wait can tell that a new name has arrived: the text must
        // be non-empty and also different.
        waitFor(() -> nickname.getText().length() > 0 && !first.contentEquals(nickname.getText()));

        click(page.findViewById(R.id.publish_tree_city));
        QMUIFragment picker = main.getCurrentFragment();
        assertTrue(picker instanceof CityPickerFragment);
        ListView cities = picker.getView().findViewById(R.id.listview);
        int london = -1;
        // The search stops at the first row named 伦敦; london stays -1 if no row matches.
        for (int i = 0; i < cities.getAdapter().getCount() && london < 0; i++) {
            if ("伦敦".equals(((City) cities.getAdapter().getItem(i)).getName_cn())) london = i;
        }
        // The click goes to the ListView itself with a null row view, at the found position, and
        // the picker then returns to the publish page.
        cities.performItemClick(null, london, london);
        idle(50);
        assertEquals("伦敦", ((TextView) page.findViewById(R.id.publish_tree_city)).getText().toString());

        // btn_xyw picks the channel whose pictures must burn after reading, as the toast below
        // shows.
        click(page.findViewById(R.id.btn_xyw));
        write(main, page, "想在伦敦找个人一起看展");
        // Opened again, the text is there to change.
        click(page.findViewById(R.id.publish_tree_text));
        assertEquals("想在伦敦找个人一起看展", ((EditText) main.getCurrentFragment().getView().findViewById(R.id.publish_tree_content)).getText().toString());
        // Back leaves the editor without saving, so the earlier text stands.
        main.onBackPressed();
        idle(50);

        // A picture in this channel burns after reading, and must.
        pickPicture(main, page);
        // In this channel, tapping publish_tree_tip3 only brings the toast.
        click(page.findViewById(R.id.publish_tree_tip3));
        assertEquals("小欲望图片必须为阅后即焚模式", ShadowToast.getTextOfLatestToast());

        click(text(page, "发布"));
        waitFor(() -> main.getCurrentFragment() instanceof MainFragment);
        // Publishing returns to the main page with the home tabs' fifth entry, index 4, selected.
        assertEquals(4, HomeFragment.homeFragment.getTab().getSelectedIndex());
        // The new post must come first in the tree list; the wait covers the list's refresh.
        waitFor(() -> TreeTest.posts(tree).indexOf("想在伦敦找个人一起看展") == 0);
        assertEquals(View.VISIBLE, tree.getView().findViewById(R.id.xyw_div).getVisibility());
        List<Tree> shown = TreeTest.postItems(tree);
        assertEquals("伦敦", shown.get(0).getCity_name());
        // The burn-after-reading flag comes back as the string "1".
        assertEquals("1", shown.get(0).getDestroy_after_reading());
        assertEquals(1, shown.get(0).getImages().size());
    }

    @Test
    public void withoutTextOrCityNothingIsPublishedAndAFailedUploadEndsTheWait() throws Exception {
        // Started without the launcher's city list: no city is stored.
        login("612345601", "123456", "+33");
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This gives the activity's start-up time to finish before the publish tab is tapped.
        idle(300);
        View page = openPublishTree(main);

        click(text(page, "发布"));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // An empty text is refused at once: the toast shows and no wait dialog opens.
        assertFalse(publishing(page));

        click(page.findViewById(R.id.publish_tree_text));
        View editor = main.getCurrentFragment().getView();
        click(text(editor, "保存"));
        // Saving an empty editor is refused with its own toast, and back then leaves the editor.
        assertEquals("请输入正确内容！", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        idle(50);
        write(main, page, "没有城市也想说");

        click(text(page, "发布"));
        // The missing city is found only after the attempt has begun, so the test waits for both
        // the toast and the wait dialog to close.
        waitFor(() -> "请选择城市".equals(ShadowToast.getTextOfLatestToast()) && !publishing(page));
        // No post was published, so the publish page stays on top.
        assertTrue(main.getCurrentFragment().getView() == page);

        // The server is gone while the picture goes up: the wait ends all the same.
        pickPicture(main, page);
        restartServer(() -> {
            click(text(page, "发布"));
            waitFor(() -> !publishing(page));
        });
        // A failed upload also leaves the user on the publish page.
        assertTrue(main.getCurrentFragment().getView() == page);

        // Taking the picture out leaves burn-after-reading off, as this channel had it.
        click(page.findViewById(R.id.puhlish_tree_img_delete));
        android.widget.ImageView burn = page.findViewById(R.id.publish_tree_image_readdel);
        // The burn icon is compared by the resource id its drawable was made from; any id other
        // than the selected icon passes.
        assertNotEquals(R.mipmap.treehole_readfire_icon_select, shadowOf(burn.getDrawable()).getCreatedFromResId());
    }
}
