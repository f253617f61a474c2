/*
 * Drives the older places and food-deal screens end to end under Robolectric against the stub
 * server the base class holds. Each test signs in, builds an activity, waits for its list to fill,
 * taps rows and asserts on the screens that follow. The static helpers lay a ListView out at a
 * fixed 480×6000 size so its rows exist, find the row or clickable ancestor that shows a text,
 * read the resource an ImageView was made from, and pick the newest showing dialog that holds a
 * given view. A test then rebuilds the screen from the first one's intent, so ratings, reviews,
 * tags and replies must come back from the server.
 */
package com.talmetra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.app.AppTestCase;
import com.talmetra.app.R;
import com.talmetra.app.utils.PublicFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older places and food deals: lists, a place's and a deal's page, ratings, reviews and favourites. */
public class OldPlacesTest extends AppTestCase {

    /** Lays the list out as a tall screen would, so that its rows exist. */
    static ListView laidOut(ListView list) {
        // An exact height of 6000 px makes the list create a row for every item that fits in that
        // height, not only the few a phone screen would show; a ListView has no children until it
        // is measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure. The list is returned so a call can sit inside a waitFor
        // condition and lay the list out again on every poll.
        list.layout(0, 0, 480, 6000);
        return list;
    }

    /** The row of the list that shows the text (within a longer one too). */
    static View listRow(ListView list, String text) {
        // Only rows laid out within the 6000 px are searched, and the first row whose text
        // contains the given one wins.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findTextContaining(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row of the list that shows the text (within a longer one too), as a finger on a list row does. */
    static void tapRow(ListView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (findTextContaining(child, text) != null) {
                // getPositionForView maps the child back to its adapter position, which counts
                // header views and scrolled-off items, so the child index i is not used as the
                // position.
                int pos = list.getPositionForView(child);
                // performItemClick runs the list's OnItemClickListener with that position and the
                // adapter's id, as a tap on the row does, rather than clicking the row view
                // itself.
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                // The short idle lets work the click posted to the main looper run before the
                // caller asserts.
                idle(50);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The clickable view that shows the text (or holds the view that does). */
    static View clickable(View root, String text) {
        // Unlike listRow, this uses findText, not findTextContaining.
        View v = findText(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** The resource an image view shows. */
    static int drawn(View image) {
        // Fails with a ClassCastException when the view is not an ImageView. Robolectric's
        // drawable shadow reports the resource id the drawable was loaded from, so a star's state
        // can be read from which image it shows.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the last dialog in shown order that is still showing and holds the given view. When
     * several screens have shown the same dialog, the newest one wins.
     */
    static Dialog shownDialog(int withView) {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(withView) != null) last = d;
        }
        if (last == null) throw new AssertionError("no dialog shows it");
        return last;
    }

    @Test
    public void aPlaceFoundByCategoryShowsItsHoursCallsRatesAndIsAFavourite() {
        fetchInit();
        oldLogin("612345601", "123456", "+33");
        FindListActivity places = Robolectric.buildActivity(FindListActivity.class).setup().get();
        View root = places.getWindow().getDecorView();
        // The place list sits inside the screen's pager content, not at the top of the window.
        ListView food = places.findViewById(R.id.viewpager_content).findViewById(R.id.list);
        // Both parts of the condition are needed: rows must exist, and one of them must show the
        // place once its data has loaded.
        waitFor(() -> laidOut(food).getChildCount() > 0 && findText(food, "老北京炸酱面馆") != null);
        tapRow(food, "老北京炸酱面馆");
        FindDetailActivity place = follow(places, FindDetailActivity.class);
        TextView name = place.findViewById(R.id.hotel_name);
        // Only the start of the name is compared.
        waitFor(() -> name.getText().toString().startsWith("老北京炸酱面馆"));
        assertTrue(((TextView) place.findViewById(R.id.open_status)).getText().toString().startsWith("面食 · 小吃"));
        assertEquals("人均15欧", ((TextView) place.findViewById(R.id.per_capita)).getText().toString());
        assertNotNull(findText(place.findViewById(R.id.recomm_layout), "唐人街老字号火锅"));

        click(place.findViewById(R.id.open_status));
        // The hours dialog is found by its close view.
        assertNotNull(findText(shownDialog(R.id.view_close).getWindow().getDecorView(), "周二"));
        click(place.findViewById(R.id.phone_layout));
        // The dial intent is read from the application's started activities.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:+33 1 45 00 00 01", dial.getDataString());

        click(place.findViewById(R.id.ic_fav));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Rating: five stars for each item but the last, which gets two.
        click(place.findViewById(R.id.go_comment));
        // The rating dialog holds five item rows, e1 to e5, and each row holds the star views val1
        // to val5 that are clicked below.
        Dialog rate = shownDialog(R.id.powerview_evaluate);
        for (int item : new int[]{R.id.e1_layout, R.id.e2_layout, R.id.e3_layout, R.id.e4_layout}) {
            click(rate.findViewById(item).findViewById(R.id.val5));
        }
        click(rate.findViewById(R.id.e5_layout).findViewById(R.id.val2));
        click(rate.findViewById(R.id.commit));
        // Half a second of idling lets the rating request finish before the place is reopened.
        idle(500);
        // Reopened, the place shows my rating in the rating dialog.
        FindDetailActivity again = Robolectric.buildActivity(FindDetailActivity.class, place.getIntent()).setup().get();
        waitFor(() -> ((TextView) again.findViewById(R.id.hotel_name)).getText().length() > 0);
        click(again.findViewById(R.id.go_comment));
        View last = shownDialog(R.id.powerview_evaluate).findViewById(R.id.e5_layout);
        // val2 active with val3 inactive proves that the last item kept exactly two stars.
        assertEquals(R.mipmap.review_active, drawn(last.findViewById(R.id.val2)));
        assertEquals(R.mipmap.review_inactive, drawn(last.findViewById(R.id.val3)));

        // The page's own link reports an error in it.
        WebView page = again.findViewById(R.id.content);
        // The page body is HTML given to loadDataWithBaseURL. The link is cut from the first
        // href=" (six characters, hence +6) up to the "> that ends the report link, so the report
        // link must be the first href in the content.
        String content = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Calling the page's WebViewClient directly plays the part of a tap on the link in the
        // WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                content.substring(content.indexOf("href=\"") + 6, content.indexOf("\">报错")));
        WriteReportActivity report = follow(again, WriteReportActivity.class);
        assertEquals("我要报错", ((TextView) report.findViewById(R.id.title)).getText().toString());
        OldAccountTest.type(report, R.id.edit_report, "周二也营业");
        click(report.findViewById(R.id.commit));
        // The report screen finishing after commit shows that the report was accepted.
        waitFor(report::isFinishing);
    }

    @Test
    public void aHolidaySpotAPushNamesOpensAsAPlace() throws Exception {
        // PublicFunction.getIntent turns a push payload's "t" and "v" into an intent; "holiday"
        // with "501" must open the place page for id 501, the same id the store link of a deal
        // carries.
        Intent to = PublicFunction.getIntent(RuntimeEnvironment.getApplication(),
                new org.json.JSONObject("{\"t\":\"holiday\",\"v\":\"501\"}"));
        FindDetailActivity spot = Robolectric.buildActivity(FindDetailActivity.class, to).setup().get();
        waitFor(() -> ((TextView) spot.findViewById(R.id.hotel_name)).getText().toString().startsWith("老北京炸酱面馆"));
    }

    /** Lays the screen out as a phone would and runs its layout listeners. */
    static void layOut(Activity a) {
        // The whole window is laid out, not one list, because the global-layout listeners run next
        // and expect laid-out views.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 6000);
        // Dispatching global layout by hand runs the screen's layout listeners, which only fire
        // when a layout pass happens.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        idle(20);
    }

    /** Opens the food deals (the host starts the screen) and the deal shown under the name. */
    private static FoodDetailActivity openDeal(String meal) {
        // The deal list is built with no intent extras.
        FoodListActivity deals = Robolectric.buildActivity(FoodListActivity.class).setup().get();
        ListView list = deals.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(list), meal) != null);
        // A deal row is opened through the nearest view with a click listener, not through an item
        // click as in tapRow.
        click(clickable(list, meal));
        FoodDetailActivity deal = follow(deals, FoodDetailActivity.class);
        ListView page = deal.findViewById(R.id.list);
        // The deal page is itself a ListView, so its rows and fields exist only once it is laid
        // out and its data has arrived.
        waitFor(() -> findText(laidOut(page), meal) != null);
        return deal;
    }

    @Test
    public void aFoodDealNearMeShowsItsStoreMapCommentsAndIsAFavourite() {
        oldLogin("15112345603", "123456", "+49");
        FoodDetailActivity deal = openDeal("炸酱面双人套餐");
        // The price, name and score views live inside the page's list rows, so the list must be
        // laid out before they can be found.
        ListView page = laidOut(deal.findViewById(R.id.list));
        assertEquals("19.9 €", ((TextView) page.findViewById(R.id.price)).getText().toString());
        assertEquals("老北京炸酱面馆", ((TextView) page.findViewById(R.id.hotel_name)).getText().toString());
        assertEquals("很好", ((TextView) page.findViewById(R.id.score_desc)).getText().toString().trim()); // 5 and 3 stars
        // The comments arrive after the deal itself, so they are waited for before their count is
        // checked.
        waitFor(() -> findText(laidOut(page), "面条筋道，炸酱很香，分量也足。") != null);
        assertEquals("顾客评论(2)", ((TextView) page.findViewById(R.id.comment_count)).getText().toString());
        assertNotNull(findText(page.findViewById(R.id.content), "炸酱面")); // a dish of the deal

        click(page.findViewById(R.id.mobile_layout));
        assertEquals("tel:+33 1 45 00 00 01", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(page.findViewById(R.id.show_more));
        Intent store = shadowOf(deal).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), store.getComponent().getClassName());
        // The store link carries the place id 501 that the place tests open.
        assertEquals("501", store.getStringExtra("id"));
        click(page.findViewById(R.id.ic_fav));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReviewNeedsStarsThenGoesOutWithItsTagAndPhoto() throws Exception {
        oldLogin("612345601", "123456", "+33");
        FoodDetailActivity deal = openDeal("火锅双人套餐");
        click(deal.findViewById(R.id.comment_edit));
        // The review screen is started for a result. The test builds it from that intent itself,
        // and delivers RESULT_OK back to the deal later.
        Intent toPublish = shadowOf(deal).getNextStartedActivityForResult().intent;
        FoodCommentPublishActivity publish = Robolectric.buildActivity(FoodCommentPublishActivity.class, toPublish).setup().get();
        // Laying out runs the listeners that fill the tag row and the photo tile.
        layOut(publish);
        ((EditText) publish.findViewById(R.id.edit_comment)).setText("锅底很香，肥牛新鲜");
        click(publish.findViewById(R.id.commit));
        // Text without stars is refused with a toast, and the screen stays open.
        assertEquals("您还没为套餐打星级", ShadowToast.getTextOfLatestToast());

        click(publish.findViewById(R.id.start04));
        click(text(publish.findViewById(R.id.tag_layout), "味道正"));
        click(publish.findViewById(R.id.comment_img).findViewById(R.id.img)); // the add tile
        // pickPhoto takes the next started-for-result intent, which is the one the add tile has
        // just started.
        pickPhoto(publish);
        click(publish.findViewById(R.id.commit));
        waitFor(publish::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // Handing RESULT_OK back, as the system does when the review screen closes, makes the deal
        // reload its reviews.
        shadowOf(deal).receiveResult(toPublish, Activity.RESULT_OK, null);
        ListView page = deal.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(page), "锅底很香，肥牛新鲜") != null);
        assertEquals("顾客评论(1)", ((TextView) page.findViewById(R.id.comment_count)).getText().toString());
        // Reopened, the deal counts the tag chosen (15 before the reviews) and gives me my review
        // back to edit.
        FoodDetailActivity again = Robolectric.buildActivity(FoodDetailActivity.class, deal.getIntent()).setup().get();
        ListView page2 = again.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(page2), "锅底很香，肥牛新鲜") != null);
        layOut(again);
        assertNotNull(findText(page2.findViewById(R.id.tag_layout), "味道正 16"));
        // A second tap opens the review screen with the existing review filled in, not an empty
        // one.
        click(again.findViewById(R.id.comment_edit));
        FoodCommentPublishActivity edit = Robolectric.buildActivity(FoodCommentPublishActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        layOut(edit);
        assertEquals("锅底很香，肥牛新鲜", ((EditText) edit.findViewById(R.id.edit_comment)).getText().toString());
        assertEquals("很好", ((TextView) edit.findViewById(R.id.score_desc)).getText().toString());
    }

    @Test
    public void allReviewsOpenAReplyThreadThatTakesAnswers() {
        oldLogin("15112345603", "123456", "+49");
        FoodDetailActivity deal = openDeal("炸酱面双人套餐");
        ListView page = laidOut(deal.findViewById(R.id.list));
        waitFor(() -> findText(laidOut(page), "面条筋道，炸酱很香，分量也足。") != null);
        // The footer that opens all reviews shows past six of them; the seed has two.
        View footer = page.getAdapter().getView(page.getAdapter().getCount() - 1, null, page);
        assertEquals(View.GONE, footer.getVisibility());
        // The footer built this way still opens the review list when clicked, although it is
        // hidden.
        click(footer);
        FoodCommentListActivity all = follow(deal, FoodCommentListActivity.class);
        ListView reviews = all.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(reviews), "味道不错，就是周末要排队。") != null);
        tap(all.findViewById(R.id.comment_edit)); // the writing field opens the review screen
        assertEquals(FoodCommentPublishActivity.class.getName(),
                shadowOf(all).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The review row is found by its text and opened through its clickable ancestor.
        View first = clickable(reviews, "面条筋道，炸酱很香，分量也足。");
        assertNotNull(findText(first, "展开全部1条评论"));
        click(first);
        SubFoodReplyListActivity thread = follow(all, SubFoodReplyListActivity.class);
        ListView replies = thread.findViewById(R.id.list);
        // The reply row shows more text than the reply, so a contained match is used.
        waitFor(() -> findTextContaining(laidOut(replies), "同感，卤煮也值得一试。") != null);
        ((EditText) thread.findViewById(R.id.comment_edit)).setText("周二中午人少");
        click(thread.findViewById(R.id.send));
        waitFor(() -> findTextContaining(laidOut(replies), "周二中午人少") != null);
        // The review now has two replies, in the deal's reviews too.
        FoodCommentListActivity again = Robolectric.buildActivity(FoodCommentListActivity.class, all.getIntent()).setup().get();
        ListView reviews2 = again.findViewById(R.id.list);
        waitFor(() -> findText(laidOut(reviews2), "展开全部2条评论") != null);
    }

    /** Picks a photo on the photo screen the publish screen opened, as the picker answers. */
    private static void pickPhoto(Activity host) throws Exception {
        // The photo screen's intent must be the next one the host started for a result, or the
        // wrong screen would be built.
        Intent toPhotos = shadowOf(host).getNextStartedActivityForResult().intent;
        // The picker returns a file path, so a real PNG is copied from the stub server's resources
        // into the app's files directory. REPLACE_EXISTING lets reruns copy over an earlier copy.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "meal.png");
        try (java.io.InputStream in = server.StubServer.class.getResourceAsStream("/server/files/find_1.png")) {
            java.nio.file.Files.copy(in, photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Setting up the photo screen makes it start the picker, whose intent is taken next.
        PhotoSelectActivity photos = Robolectric.buildActivity(PhotoSelectActivity.class, toPhotos).setup().get();
        Intent toPicker = shadowOf(photos).getNextStartedActivityForResult().intent;
        // The picked media is built from the file's path with id 0 and an image mime type; its
        // real path is set as well.
        com.luck.picture.lib.entity.LocalMedia media = com.luck.picture.lib.entity.LocalMedia.parseLocalMedia(photo.getPath(), 0,
                com.luck.picture.lib.config.PictureMimeType.ofImage());
        media.setRealPath(photo.getPath());
        java.util.List<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(media);
        // putIntentResult wraps the picked list in an intent shaped like the picker's own result.
        shadowOf(photos).receiveResult(toPicker, Activity.RESULT_OK, com.luck.picture.lib.PictureSelector.putIntentResult(picked));
        // The photo screen's result code and intent are passed on to the publish screen, chaining
        // the two result hops.
        shadowOf(host).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        idle(50);
    }
}
