/*
 * Walks the older shell's content screens under Robolectric against the test server: the home
 * tab's modules, news and tip pages with likes, comments, favourites and sharing, columns,
 * research tabs, observations, ads, QR results, a web page's JavaScript bridge and the full-screen
 * picture viewer. Helpers start screens and let them idle, find the clickable ancestor of a text,
 * read the next started intent from the activity or the application, and read a list's adapter
 * items rather than its visible rows. Photo picking feeds PhotoSelectActivity a gallery result and
 * passes its result back to the calling screen. The Gallery shadow replaces MediaStore's
 * insertImage in the test that saves a picture.
 */
package com.talmetra.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.utils.WebAppInterface;

import com.talmetra.app.AppTestCase;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older generation's home page and what it leads to: articles, tips, columns, research,
 * observations, ads, the QR scanner, web pages, pictures and sharing.
 */
public class OldContentTest extends AppTestCase {

    /** The older shell, started as AdActivity starts it. */
    static MainActivity startShell() {
        // Init data is fetched before the shell is built, and the idle lets its first work run
        // before callers tap.
        fetchInit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return main;
    }

    /** The clickable view (the text's own or an ancestor's) that holds the text. */
    static View clickable(View root, String part) {
        // A missing text fails at once rather than handing null to the climb below.
        View v = findTextContaining(root, part);
        if (v == null) throw new AssertionError("no view shows " + part);
        while (v != root && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** The activity the app started last from the context (the application for NEW_TASK starts). */
    static Intent started(android.app.Activity from) {
        // Each read consumes the intent it returns, so a second call sees only the next start or
        // fails with nothing started.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) throw new AssertionError("nothing started");
        return i;
    }

    @Test
    public void theHomePageShowsEveryModuleAndEachLeadsToItsScreen() {
        oldLogin("612345601", "123456", "+33");
        MainActivity main = startShell();
        click(main.findViewById(R.id.rb_tab_index));
        View index = main.findViewById(R.id.tab_index);
        waitFor(() -> findTextContaining(index, "法国学生居留续签可以全程网上办理了") != null);
        // menus, a tip, news, research by column, the tree hole, people to meet
        assertNotNull(findTextContaining(index, "留言板"));
        assertNotNull(findTextContaining(index, "在法国租房要准备哪些材料？"));
        assertNotNull(findTextContaining(index, "巴黎生活观察"));
        assertNotNull(findTextContaining(index, "在巴黎租房一年要花多少钱"));
        assertNotNull(findTextContaining(index, "树洞"));
        assertNotNull(findTextContaining(index, "阿杰"));
        // Climbs from the name to the row that holds icon_sex, whose drawable must have been made
        // from sex_boy.
        View jie = text(index, "阿杰"); // a man: the boy's icon
        while (jie.findViewById(R.id.icon_sex) == null) jie = (View) jie.getParent();
        assertEquals(R.mipmap.sex_boy, shadowOf(((ImageView) jie.findViewById(R.id.icon_sex)).getDrawable()).getCreatedFromResId());

        click(clickable(index, "法国学生居留续签可以全程网上办理了"));
        // Each tap's intent is read right after it, so the next started call sees only the
        // following tap's start.
        Intent news = started(main);
        assertEquals(GenericDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("601", news.getStringExtra("id"));

        // "换一换" shows the next tip, whose tap opens that tip.
        click(index.findViewById(R.id.change));
        waitFor(() -> findTextContaining(index, "德国的垃圾怎么分类？") != null);
        click(clickable(index, "德国的垃圾怎么分类？"));
        Intent tip = started(main);
        assertEquals(TipsDetailActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("2", tip.getStringExtra("id"));

        click(clickable(index, "在巴黎租房一年要花多少钱"));
        Intent research = started(main);
        assertEquals(ResearchDetailActivity.class.getName(), research.getComponent().getClassName());

        // A banner opens what it links to; a focus picture, its ad.
        click(index.findViewById(R.id.banner11));
        Intent banner = started(main);
        assertEquals(GenericDetailActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("601", banner.getStringExtra("id"));
        ViewGroup ads = index.findViewById(R.id.ad_viewpager);
        waitFor(() -> ads.getChildCount() > 0);
        click(ads.getChildAt(0));
        Intent ad = started(main);
        assertEquals(GenericDetailActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(1, ad.getIntExtra("type", 0));
        // The pager's first child may show either seeded ad, so both ids are accepted.
        assertTrue(ad.getStringExtra("id").matches("651|652"));

        // A notice category's menu opens that category (招聘, the third) on the notices tab.
        click(clickable(index, "招聘"));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_msg)).isChecked());
        // Item 2 of the notices pager is the third category, the one the menu opened.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.tab_msg).findViewById(R.id.city_viewpager_content)).getCurrentItem());
    }

    /** The picture the user picks in the system's gallery: a real image file. */
    static File photo(String name) throws IOException {
        // Copies a bundled PNG from the test resources into the app's files directory, replacing
        // an earlier copy, so the picker hands back a file that decodes.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (InputStream in = OldContentTest.class.getResourceAsStream("/server/files/feed_1.png")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    /** Picks one photo through the app's picker (PhotoSelectActivity) that the screen just started. */
    static void pickPhoto(Activity screen) throws IOException {
        // The screen's tap must have started the picker, and the picker itself starts the gallery,
        // whose answer is given below.
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), toPicker.getComponent().getClassName());
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, toPicker).setup().get();
        Intent toGallery = shadowOf(picker).getNextStartedActivity();
        // One LocalMedia with both path and real path set to the copied PNG, as the gallery's
        // selection.
        LocalMedia media = new LocalMedia();
        String path = photo("picked.png").getAbsolutePath();
        media.setPath(path);
        media.setRealPath(path);
        media.setMimeType("image/png");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        // The picker finishes with its own result, which is then delivered to the screen as the
        // answer to its picker intent.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(50);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create through resume; the idle lets queued work run before the caller looks
        // at the screen.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        idle(100);
        return a;
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static String webContent(WebView web) {
        // Returns the HTML last given to loadDataWithBaseURL, or null until the screen has loaded
        // its content, which is what callers wait on.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    @Test
    public void theNewsListLeadsToAnArticleThatIsLikedCommentedFavouritedAndShared() {
        oldLogin("612345601", "123456", "+33");
        MainActivity main = startShell();
        click(main.findViewById(R.id.rb_tab_index));
        View index = main.findViewById(R.id.tab_index);
        waitFor(() -> findTextContaining(index, "法国学生居留续签可以全程网上办理了") != null);
        View newsModule = findTextContaining(index, "法国学生居留续签可以全程网上办理了");
        while (newsModule.findViewById(R.id.more) == null) newsModule = (View) newsModule.getParent();
        click(newsModule.findViewById(R.id.more));
        NewsListActivity list = follow(main, NewsListActivity.class);
        View listRoot = list.findViewById(R.id.list);
        assertEquals("留学资讯", ((TextView) list.findViewById(R.id.title)).getText().toString());
        waitFor(() -> findTextContaining(listRoot, "德国大学申请") != null);
        // Counted on the adapter, not on the rows on screen.
        assertEquals(4, ((ListView) listRoot).getAdapter().getCount());
        assertNotNull(findTextContaining(listRoot, "次阅读"));

        click(clickable(listRoot, "德国大学申请"));
        Intent toDetail = started(list);
        GenericDetailActivity detail = open(GenericDetailActivity.class, toDetail);
        waitFor(() -> webContent(detail.findViewById(R.id.content)) != null);
        assertTrue(webContent(detail.findViewById(R.id.content)).contains("APS 审核一般需要两到三个月"));
        assertEquals("留学资讯", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        TextView digText = detail.findViewById(R.id.dig_text);
        // The like state is read first because an earlier test may already have liked this
        // article: the tap toggles it, so a count of 5 under 赞一下吧 must read 6 under 已赞 when
        // reopened, and 4 the other way. An empty count is read as 0.
        String digsBefore = ((TextView) detail.findViewById(R.id.dig_count)).getText().toString().trim();
        int before = digsBefore.isEmpty() ? 0 : Integer.parseInt(digsBefore);
        boolean liked = "已赞".contentEquals(digText.getText());
        click(detail.findViewById(R.id.dig_layout));
        idle(300);

        ((EditText) detail.findViewById(R.id.comment_edit)).setText("APS 面谈要带哪些材料？");
        click(detail.findViewById(R.id.send));
        waitFor(() -> findTextContaining(detail.findViewById(R.id.list), "APS 面谈要带哪些材料？") != null);
        click(detail.findViewById(R.id.ic_fav));
        // The favourite also toggles; its toast says which way, and the reopened page's icon must
        // agree.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().matches("收藏成功|已取消收藏"));
        boolean favourite = "收藏成功".equals(ShadowToast.getTextOfLatestToast());

        // Opened again, the article keeps what was done to it.
        GenericDetailActivity again = open(GenericDetailActivity.class, toDetail);
        waitFor(() -> findTextContaining(again.findViewById(R.id.list), "APS 面谈要带哪些材料？") != null);
        assertEquals(liked ? "赞一下吧" : "已赞", ((TextView) again.findViewById(R.id.dig_text)).getText().toString());
        String digsAfter = ((TextView) again.findViewById(R.id.dig_count)).getText().toString().trim();
        assertEquals(liked ? before - 1 : before + 1, digsAfter.isEmpty() ? 0 : Integer.parseInt(digsAfter));
        assertEquals(favourite ? R.mipmap.ic_fav_active : R.mipmap.ic_fav,
                shadowOf(((ImageView) again.findViewById(R.id.ic_fav)).getDrawable()).getCreatedFromResId());

        // Sharing: neither WeChat nor QQ is on this device; the link can be copied.
        click(again.findViewById(R.id.ic_share));
        // Each share tap opens a new dialog, read as the latest one.
        Dialog share = ShadowDialog.getLatestDialog();
        click(share.findViewById(R.id.share_weixin_lly));
        assertEquals("未检测到微信客户端,请安装", ShadowToast.getTextOfLatestToast());
        click(share.findViewById(R.id.share_qq_lly));
        // The QQ choice closes the dialog, so share is tapped again before copying the link.
        assertFalse(share.isShowing());
        assertEquals("QQ 不可用", ShadowToast.getTextOfLatestToast());
        click(again.findViewById(R.id.ic_share));
        share = ShadowDialog.getLatestDialog();
        click(share.findViewById(R.id.share_copy_lly));
        ClipboardManager clip = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, then |详情：, then the server's content link for id 602.
        assertEquals("德国大学申请：APS 审核要提前多久准备？|详情：" + server.baseUrl() + "/m/default/content/news?id=602",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anArticleWithMoreCommentsThanItPreviewsListsThemAllOnTheCommentsPage() {
        oldLogin("612345601", "123456", "+33");
        // Posts seven comments one at a time, waiting for each success so their order is fixed;
        // done only has to become non-null.
        for (int i = 1; i <= 7; i++) {
            JSONObject[] done = new JSONObject[1];
            NormalManager.instance().comment("news", "604", "第" + i + "条留言", null, new ContentListener<org.json.JSONObject>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(org.json.JSONObject result) {
                    done[0] = new JSONObject();
                }

                @Override
                public void onError(String msg) {
                    throw new AssertionError(msg);
                }
            });
            waitFor(() -> done[0] != null);
        }
        GenericDetailActivity detail = open(GenericDetailActivity.class, intent(GenericDetailActivity.class).putExtra("id", "604").putExtra("type", 0));
        ListView preview = detail.findViewById(R.id.list);
        // The preview holds the newest comment but not the first, so the page must offer the full
        // list.
        waitFor(() -> rows(preview).contains("第7条留言"));
        assertFalse(rows(preview).contains("第1条留言"));
        // Scrolls to the last row, where 查看全部留言 sits, so that row is laid out before it is
        // searched for.
        preview.setSelection(preview.getAdapter().getCount() - 1);
        idle(100);
        View more = clickable(preview, "查看全部留言");
        click(more);
        CommentListActivity all = follow(detail, CommentListActivity.class);
        ListView everything = all.findViewById(R.id.list);
        waitFor(() -> rows(everything).contains("第1条留言"));
        assertTrue(rows(everything).contains("第7条留言"));
    }

    @Test
    public void withNoOneSignedInAnArticleAsksForALoginToLikeOrFavourite() {
        GenericDetailActivity detail = open(GenericDetailActivity.class, intent(GenericDetailActivity.class).putExtra("id", "603").putExtra("type", 0));
        waitFor(() -> webContent(detail.findViewById(R.id.content)) != null);
        // With nobody signed in, like and favourite each start the login chooser.
        click(detail.findViewById(R.id.dig_layout));
        assertEquals(LoginBeforeActivity.class.getName(), started(detail).getComponent().getClassName());
        click(detail.findViewById(R.id.ic_fav));
        assertEquals(LoginBeforeActivity.class.getName(), started(detail).getComponent().getClassName());
        // A comment without a user is refused by the server, and says why.
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("写点什么");
        click(detail.findViewById(R.id.send));
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTipIsCommentedAndAddedToWithAPhoto() throws IOException {
        oldLogin("612345601", "123456", "+33");
        Intent toTip = intent(TipsDetailActivity.class).putExtra("id", "3");
        TipsDetailActivity tip = open(TipsDetailActivity.class, toTip);
        // Waits for isLoading to clear as well as for the content, before the comment is typed.
        waitFor(() -> webContent(tip.findViewById(R.id.content)) != null && !tip.isLoading);
        assertTrue(webContent(tip.findViewById(R.id.content)).contains("英国看病先找谁？"));
        // Opening a tip keeps it among my favourites.
        assertEquals(R.mipmap.ic_fav_active, shadowOf(((ImageView) tip.findViewById(R.id.ic_fav)).getDrawable()).getCreatedFromResId());

        ((EditText) tip.findViewById(R.id.comment_edit)).setText("GP 注册要带住址证明");
        click(tip.findViewById(R.id.send));
        waitFor(() -> findTextContaining(tip.findViewById(R.id.list), "GP 注册要带住址证明") != null);

        click(tip.findViewById(R.id.add_info));
        Intent toAdd = started(tip);
        WriteReportActivity add = open(WriteReportActivity.class, toAdd);
        assertEquals("贴士补充", ((TextView) add.findViewById(R.id.title)).getText().toString());
        // Tapping the image slot starts the picker that pickPhoto drives.
        click(add.findViewById(R.id.report_img).findViewById(R.id.img));
        pickPhoto(add);
        ((EditText) add.findViewById(R.id.edit_report)).setText("NHS 111 电话也可以问诊");
        click(add.findViewById(R.id.commit));
        waitFor(add::isFinishing);
        assertEquals("补充成功，感谢你的分享", ShadowToast.getTextOfLatestToast());

        // Opened again: the comment under the tip, and the addition with its picture.
        TipsDetailActivity again = open(TipsDetailActivity.class, toTip);
        waitFor(() -> rows(again.findViewById(R.id.list)).contains("GP 注册要带住址证明"));
        assertNotNull(findTextContaining(again.findViewById(R.id.list), "NHS 111 电话也可以问诊"));
        assertNotNull(findTextContaining(again.findViewById(R.id.list), "人参与贴士内容的补充与完善"));
        // Reads tipDetail straight from the server: the last entry of add_list must hold exactly
        // one image, served under the server's /files/.
        JSONObject detail = get("content/tipDetail", "tip_id", "3");
        JSONObject last = detail.getJSONArray("add_list").getJSONObject(detail.getJSONArray("add_list").size() - 1);
        assertEquals(1, last.getJSONArray("images").size());
        assertTrue(last.getJSONArray("images").getString(0).startsWith(server.baseUrl() + "/files/"));
    }

    /** A server path's data, asked with no user, as a test's own look. */
    static JSONObject get(String path, String key, String value) {
        JSONObject[] data = new JSONObject[1];
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        // The map becomes the JSON string of parameters; onSuccess keeps only the reply's data
        // object, so a reply without one leaves data[0] null and waitFor keeps polling.
        NormalManager.instance().request(path, com.alibaba.fastjson.JSON.toJSONString(params), new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String result) {
                data[0] = com.alibaba.fastjson.JSON.parseObject(result).getJSONObject("data");
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> data[0] != null);
        return data[0];
    }

    @Test
    public void aColumnListsItsArticlesAndItsIntroduction() {
        oldLogin("612345601", "123456", "+33");
        TopicListActivity columns = open(TopicListActivity.class, intent(TopicListActivity.class));
        View list = columns.findViewById(R.id.list);
        waitFor(() -> findTextContaining(list, "巴黎生活观察") != null);
        // 2篇文章 is shown as the column's article count, and 留德指南 is another column in the list.
        assertNotNull(findTextContaining(list, "2篇文章"));
        assertNotNull(findTextContaining(list, "留德指南"));
        click(clickable(list, "巴黎生活观察"));
        TopicDetailActivity column = follow(columns, TopicDetailActivity.class);
        idle(300);
        View articles = column.findViewById(R.id.viewpager_content);
        waitFor(() -> findTextContaining(articles, "留学生打工的时间规定") != null);
        assertNotNull(findTextContaining(articles, "在巴黎租房一年要花多少钱"));
        // An article of another column must not appear in this column's pages.
        assertEquals(null, findTextContaining(articles, "德国大学怎么选课"));
        // The introduction's WebView sits inside the same pager as the article list.
        WebView intro = (WebView) ((ViewGroup) articles).findViewById(R.id.webview);
        waitFor(() -> webContent(intro) != null);
        assertTrue(webContent(intro).contains("在巴黎生活十年的编辑"));

        // findList takes the first shown list with laid-out rows; its row 0 is tapped through
        // performItemClick.
        ListView articleList = findList(articles);
        articleList.performItemClick(articleList.getChildAt(0), 0, 0);
        Intent toArticle = started(column);
        assertEquals(ResearchDetailActivity.class.getName(), toArticle.getComponent().getClassName());
        ResearchDetailActivity article = open(ResearchDetailActivity.class, toArticle);
        waitFor(() -> webContent(article.findViewById(R.id.content)) != null && !article.isLoading);
        assertTrue(webContent(article.findViewById(R.id.content)).contains("单间月租多在六百到九百欧之间"));
        ((EditText) article.findViewById(R.id.comment_edit)).setText("押金一般几个月？");
        click(article.findViewById(R.id.send));
        waitFor(() -> findTextContaining(article.findViewById(R.id.list), "押金一般几个月？") != null);
    }

    /** The rows a list holds (those scrolled out of sight too), as text. */
    static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        // One adapter item's string per line, so rows out of view are included; a list with no
        // adapter gives the empty string. Callers search this text, which for JSON items holds
        // field names as well as values.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all.append(list.getAdapter().getItem(i)).append('\n');
        }
        return all.toString();
    }

    /** The list views under the root. */
    static List<ListView> lists(View v) {
        // Depth-first, and unlike findList it keeps lists that are hidden or empty.
        List<ListView> found = new ArrayList<>();
        if (v instanceof ListView) found.add((ListView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(lists(((ViewGroup) v).getChildAt(i)));
        }
        return found;
    }

    /** The first list view under the root that shows rows. */
    static ListView findList(View v) {
        // Only a shown list with laid-out children counts, so hidden pager pages and empty lists
        // are skipped.
        if (v instanceof ListView && ((ListView) v).getChildCount() > 0 && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void researchIsListedByCategory() {
        fetchInit();
        ResearchMainActivity research = open(ResearchMainActivity.class, intent(ResearchMainActivity.class));
        View pages = research.findViewById(R.id.research_viewpager_content);
        click(findTextContaining(research.findViewById(R.id.research_slidingtablayout_tab), "留学"));
        // A page a tab: 全部, 生活 and 留学, each with its category's articles.
        waitFor(() -> lists(pages).size() == 3 && lists(pages).stream().allMatch(l -> l.getAdapter().getCount() > 0));
        List<String> shown = new ArrayList<>();
        // Reduces each list's text to its titles: the pattern lazily skips to a title value and
        // drops the rest of its line, so a one-row list becomes 在巴黎租房一年要花多少钱;. Sorting makes the
        // check independent of page order.
        for (ListView l : lists(pages)) shown.add(rows(l).replaceAll("(?s).*?\"title\":\"([^\"]*)\"[^\n]*\n", "$1;"));
        shown.sort(null);
        assertEquals(List.of("在巴黎租房一年要花多少钱;", "在巴黎租房一年要花多少钱;德国大学怎么选课;留学生打工的时间规定;",
                "德国大学怎么选课;留学生打工的时间规定;").toString(), shown.toString());
    }

    @Test
    public void anObservationAndAnAdAreReadAndTheAdLinksToItsPage() {
        oldLogin("612345601", "123456", "+33");
        ObservedDetailActivity observed = open(ObservedDetailActivity.class, intent(ObservedDetailActivity.class).putExtra("id", "681"));
        waitFor(() -> findTextContaining(observed.findViewById(R.id.list), "巴黎地铁14号线延长之后") != null);
        // write_msg opens a dialog whose commit posts the text, which then shows in the list.
        click(observed.findViewById(R.id.write_msg));
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.et_feekback)).setText("南郊的房租也涨了");
        click(write.findViewById(R.id.commit));
        waitFor(() -> findTextContaining(observed.findViewById(R.id.list), "南郊的房租也涨了") != null);

        AdDetailActivity ad = open(AdDetailActivity.class, intent(AdDetailActivity.class).putExtra("id", "651"));
        waitFor(() -> "春节同城联欢会开始报名".contentEquals(((TextView) ad.findViewById(R.id.title)).getText()));
        // The ad's go_url starts UrlActivity with the ad's link, here the server's about page.
        click(ad.findViewById(R.id.go_url));
        Intent page = started(ad);
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/m/default/common/about", page.getStringExtra("url"));
    }

    @Test
    public void aScannedCodeOpensWhatItLinksTo() {
        // The camera permission is granted first, so the scanner opens without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = startShell();
        click(main.findViewById(R.id.rb_tab_index));
        click(main.findViewById(R.id.tab_index).findViewById(R.id.scan));
        QrCodeActivity scanner = follow(main, QrCodeActivity.class);
        QRCodeView camera = scanner.findViewById(R.id.zxing_view);
        // The scan result is handed straight to the camera view, which must accept this feed link.
        assertTrue(camera.handScanResult(server.baseUrl() + "/m/default/feed/detail?id=105"));
        assertTrue(scanner.isFinishing());
        QrResultActivity result = follow(scanner, QrResultActivity.class);
        // For a feed link of the server, the result screen finishes and starts InfoDetailActivity
        // with the id from the link's query.
        waitFor(result::isFinishing);
        Intent opened = shadowOf(result).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("105", opened.getStringExtra("id"));

        // Any other web address opens as a web page.
        QrResultActivity web = open(QrResultActivity.class, intent(QrResultActivity.class).putExtra("info", "https://www.website.example/a?b=1"));
        waitFor(web::isFinishing);
        Intent page = shadowOf(web).getNextStartedActivity();
        assertEquals(UrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.website.example/a?b=1", page.getStringExtra("url"));
    }

    @Test
    public void aCodeThatIsNoLinkOfTheAppIsSaidSoAndOpensNothing() {
        QrResultActivity result = open(QrResultActivity.class, intent(QrResultActivity.class).putExtra("info", "WIFI:S:cafe;T:WPA;P:1234;;"));
        waitFor(() -> "无法识别该二维码".equals(ShadowToast.getTextOfLatestToast()));
        // Only the toast appears: the result screen stays and starts nothing.
        assertFalse(result.isFinishing());
        assertEquals(null, shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void aWebPageReachesTheServerThroughItsBridgeAndItsLinksOpenTheirScreens() {
        oldLogin("612345601", "123456", "+33");
        String address = server.baseUrl() + "/m/default/common/about";
        UrlActivity page = open(UrlActivity.class, intent(UrlActivity.class).putExtra("url", address));
        WebView web = page.findViewById(R.id.webview);
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
        // The object the page registered under SahuanJs, the bridge its scripts call.
        WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("SahuanJs");
        // request sends the path and JSON params, then answers by loading javascript:showTip( with
        // the reply, so the last loaded URL holds the tip's title.
        bridge.request("content/tip", "{\"id\":\"1\"}", "showTip");
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:showTip("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("德国的垃圾怎么分类？"));
        // getUserInfo calls the named function back with the signed-in user, whose uid is 10001
        // for this account.
        bridge.getUserInfo("me");
        idle(50);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:me("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"uid\":\"10001\""));

        // A tap on a link of the app's own opens its screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/m/default/content/research?id=701");
        // peek waits without consuming the intent, so getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ResearchDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("701", opened.getStringExtra("id"));
    }

    /**
     * The device's gallery: MediaStore decodes the picture with ImageDecoder, which this host's
     * graphics (Robolectric's legacy mode; its native mode has no Linux Arm build) cannot do for a
     * file. It takes the picture if BitmapFactory can read it, and keeps where it came from.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Static, so it outlives a test; the test that uses it clears it first.
         */
        static final List<String> saved = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
                throws FileNotFoundException {
            // A missing path throws, a file BitmapFactory cannot decode returns null, and a
            // decodable one is recorded and given a URI ending in the count saved so far, 1 for
            // the first.
            if (!new File(imagePath).isFile()) throw new FileNotFoundException(imagePath);
            if (BitmapFactory.decodeFile(imagePath) == null) return null;
            saved.add(imagePath);
            return "content://media/external/images/media/" + saved.size();
        }
    }

    @Test
    @Config(shadows = Gallery.class)
    public void picturesAreShownFullScreenAndOneIsSavedToTheGallery() {
        // Cleared because saved is static and may hold a path from an earlier run.
        Gallery.saved.clear();
        // A post's second picture, tapped in the feed.
        MainActivity main = startShell();
        ListView feed = (ListView) main.findViewById(R.id.tab_info).findViewById(R.id.list);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        // Scrolls to the end so the feed loads further pages until the post is among the adapter's
        // items; a scroll that adds no rows means the feed is exhausted, and the test fails
        // instead of looping.
        while (!rows(feed).contains("巴黎13区一室一厅转租")) {
            int count = feed.getAdapter().getCount();
            feed.setSelection(count - 1);
            idle(300);
            if (feed.getAdapter().getCount() == count) throw new AssertionError("the post is not in the feed");
        }
        // Selects the post's row, the last match if there are several, so its view is laid out.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            if (String.valueOf(feed.getAdapter().getItem(i)).contains("巴黎13区一室一厅转租")) feed.setSelection(i);
        }
        idle(100);
        View post = findTextContaining(feed, "巴黎13区一室一厅转租");
        while (post.getParent() != feed) post = (View) post.getParent();
        click(post.findViewById(R.id.layout12).findViewById(R.id.img));
        PicShowActivity show = open(PicShowActivity.class, started(main));
        // The viewer must open on the tapped picture, the second of two.
        assertEquals("2/2", ((TextView) show.findViewById(R.id.pager_index)).getText().toString());
        click(show.findViewById(R.id.save));
        waitFor(() -> "已经保存至图库".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Gallery.saved.size());
        // The path handed to the gallery must lie under ConfigManager.IMG_PATH.
        assertTrue(Gallery.saved.get(0).startsWith(ConfigManager.IMG_PATH));
    }
}
