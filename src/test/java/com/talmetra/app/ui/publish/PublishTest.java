/*
 * Tests publishing a post from the publish tab, driving the app through Robolectric against the
 * seeded feed. openForm logs in, starts the main activity, waits for the home feed's first load
 * and then taps one of the publish page's buttons. Each test fills the form through its sub-pages:
 * the city list, the tag page, and the link page. Gallery results are handed straight to
 * PictureSelectionConfig.listener, because the selector activity is only recorded as started and
 * never runs. sendAndFind then sends the post and polls the refreshed home feed until the new card
 * appears.
 */
package com.talmetra.app.ui.publish;

import static com.talmetra.app.ui.home.FeedTest.card;
import static com.talmetra.app.ui.home.FeedTest.list;
import static com.talmetra.app.ui.home.FeedTest.page;
import static com.talmetra.app.ui.home.FeedTest.press;
import static com.talmetra.app.ui.home.FeedTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.bean.City;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Publishing a post from the centre button: text and pictures, a link, a video; its city and tag.
 * The form shows the picked files' pictures, which Android decodes natively.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTestCase {

    /** Logs in as 小鹿 (Paris), starts the program and opens the publish page's "post" form. */
    private static MainActivity openForm(int button) {
        login("612345601", "123456", "+33");
        MainActivity main = start();
        // The seeded post is awaited first, so the home page has finished its first load before
        // the publish tab replaces it.
        waitFor(() -> card(list(page("推荐")), "周末卢浮宫免费开放日，有人一起去吗？") != null);
        click(main.findViewById(R.id.tab_publish));
        assertTrue(main.getCurrentFragment() instanceof PublishFragment);
        // The button is a view id on PublishFragment's page: publish_btn2 and publish_btn3 lead to
        // the post form, and publish_btn1 leads to a web page.
        click(main.getCurrentFragment().getView().findViewById(button));
        return main;
    }

    private static View form(MainActivity main) {
        // Called again after a sub-page closes, this also checks that the form is back on top
        // before its views are read.
        assertTrue(main.getCurrentFragment() instanceof PublishFeedFragment);
        return main.getCurrentFragment().getView();
    }

    /** Sends the form and waits for the home feed, read again, to show the post. */
    private static View sendAndFind(MainActivity main, String text) {
        click(main.findViewById(R.id.btn_send));
        // Only a send the app accepts goes back to MainFragment; a refused send leaves the form on
        // top, so this condition would never hold.
        waitFor(() -> main.getCurrentFragment() instanceof MainFragment);
        // The feed is told to refresh a second after the post went through: time goes on.
        RecyclerView rows = list(page("推荐"));
        waitFor(() -> {
            // Each poll moves the main looper on by 200 ms, so the refresh queued a second after
            // posting runs after about five polls; the same RecyclerView is read each time.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return card(rows, text) != null;
        });
        return card(rows, text);
    }

    /** A small picture file, as the gallery hands one over. */
    private static File picture(String name) throws IOException {
        // The file goes in the app's cache directory, and a second call with the same name
        // overwrites it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 40×30 bitmap saved as PNG gives a real, decodable image; the quality of 100
            // is ignored for PNG, which is lossless.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void aPostWithPicturesACityAndATagShowsInTheFeed() throws IOException {
        MainActivity main = openForm(R.id.publish_btn2);
        View form = form(main);
        waitFor(() -> findText(form, "巴黎") != null); // my city, from my profile

        // Another city.
        click(form.findViewById(R.id.btn_choose_location));
        assertTrue(main.getCurrentFragment() instanceof CityPickerFragment);
        ListView cities = main.getCurrentFragment().getView().findViewById(R.id.listview);
        // Rows are matched by name rather than by position, so the test does not depend on the
        // list's order; every matching row gets a click.
        for (int i = 0; i < cities.getCount(); i++) {
            if ("柏林".equals(((City) cities.getItemAtPosition(i)).getName_cn())) shadowOf(cities).performItemClick(i);
        }
        // The idle lets the picker close and the chosen city reach the form, which form(main) then
        // checks is on top again.
        idle(100);
        assertNotNull(text(form(main), "柏林"));

        // A tag.
        click(form.findViewById(R.id.btn_choose_tag));
        // The tag page's root is kept; its labels arrive asynchronously, so the test waits for one
        // before clicking it.
        View tags = main.getCurrentFragment().getView();
        waitFor(() -> findText(tags, "活动") != null);
        click(text(tags, "活动"));
        idle(100);
        assertNotNull(text(form(main), "活动"));

        // Two pictures from the gallery.
        click(form.findViewById(R.id.publish_feed_btn_image));
        // The gallery button only starts the selector activity, which Robolectric records without
        // running, so only its class name is checked here.
        assertEquals("com.luck.picture.lib.PictureSelectorActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LocalMedia one = new LocalMedia(), two = new LocalMedia();
        // Pictures carry a compress path and the video below a real path, each pointing at a file
        // written by picture().
        one.setCompressPath(picture("one.png").getPath());
        two.setCompressPath(picture("two.png").getPath());
        // The listener is called directly, as the selector would call it on finishing, with both
        // items in one list.
        PictureSelectionConfig.listener.onResult(java.util.Arrays.asList(one, two));
        idle(100);

        // Pictures but no text yet: refused before anything is sent.
        click(main.findViewById(R.id.btn_send));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof PublishFeedFragment);

        ((TextView) form.findViewById(R.id.publish_feed_content)).setText("柏林周末跳蚤市场，一起去逛逛");
        View post = sendAndFind(main, "柏林周末跳蚤市场，一起去逛逛");
        // The card shows the chosen city, the tag with a leading #, and a visible image strip
        // because the post has pictures.
        assertNotNull(findText(post, "柏林"));
        assertNotNull(findText(post, "#活动"));
        assertEquals(View.VISIBLE, post.findViewById(R.id.card_view_content_imgs).getVisibility());
    }

    @Test
    public void aLinkPostShowsItsCard() {
        MainActivity main = openForm(R.id.publish_btn2);
        click(form(main).findViewById(R.id.publish_feed_btn_link));
        View link = main.getCurrentFragment().getView();
        ((TextView) link.findViewById(R.id.publish_feed_link)).setText("https://www.example.org/guide");
        press(link, "添加");
        View form = form(main);
        // The link's host shows in the form only after the link page has returned, so the test
        // waits for it.
        waitFor(() -> findText(form, "www.example.org") != null);
        // A link post is found by its full URL as the card's text.
        View post = sendAndFind(main, "https://www.example.org/guide");
        assertNotNull(findText(post, "www.example.org"));
    }

    @Test
    public void aVideoPostShowsItsLength() throws IOException {
        MainActivity main = openForm(R.id.publish_btn3);
        View form = form(main);
        click(form.findViewById(R.id.publish_feed_btn_video));
        // The video is a PNG file under an .mp4 name; only its path matters, because the thumbnail
        // frame comes from the shadow retriever.
        File video = picture("clip.mp4");
        // A frame registered at time 1 for this path lets the shadow MediaMetadataRetriever give a
        // picture for the clip.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        LocalMedia clip = new LocalMedia();
        clip.setRealPath(video.getPath());
        // A duration of 12345 ms is what the card later shows as 12s.
        clip.setDuration(12345);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(clip));
        idle(100);

        // One video at a time, and no pictures beside it.
        click(form.findViewById(R.id.publish_feed_btn_video));
        assertEquals("只能添加一条视频", ShadowToast.getTextOfLatestToast());
        click(form.findViewById(R.id.publish_feed_btn_image));
        assertEquals("一次只能发布一种类型的动态", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.publish_feed_content)).setText("塞纳河边的日落");
        View post = sendAndFind(main, "塞纳河边的日落");
        assertNotNull(findText(post, "12s"));
    }

    @Test
    public void theAuthenticationLinkOpensItsDescription() {
        MainActivity main = openForm(R.id.publish_btn1);
        // publish_btn1 opens a web page rather than the form, and the idle lets that page's
        // fragment come up.
        idle(100);
        assertTrue(main.getCurrentFragment() instanceof QDWebExplorerFragment);
        WebView page = main.getCurrentFragment().getView().findViewById(R.id.webview_content);
        // Robolectric's WebView loads nothing; its shadow records the last URL passed to it, and
        // that URL is compared here.
        assertEquals("http://www.publisher.example/m/default/common/authdesc", shadowOf(page).getLastLoadedUrl());
    }
}
