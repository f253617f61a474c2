/*
 * Drives the mall through the main activity's shell: each test builds MainActivity directly,
 * optionally logged in, opens the mall or Me tab, and walks stores, product pages, the cart, the
 * order screen, the payment sheet, order lists and the address book. Helpers find views by the
 * text they show and climb to the ancestor that takes clicks, wait until the top fragment is of a
 * given class, and call the app's service classes directly to place orders and read the server's
 * state. The server is reset before each test, and MallApi marks orders paid or shipped on the
 * server side to reach states the app cannot create itself.
 */
package com.talmetra.app.ui.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.talmetra.app.AppTestCase;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.service.module.MallService;
import com.talmetra.app.service.module.UserInfoService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.common.HelpServiceFragment;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.common.SearchFragment;
import com.talmetra.app.ui.login.LoginFragment;
import com.talmetra.app.ui.me.MeAddrsFragment;
import com.talmetra.app.ui.me.MeFragment;
import com.talmetra.app.ui.me.MeMallFragment;
import com.talmetra.app.ui.me.MeOrdersFragment;
import com.talmetra.app.ui.me.MeSettingFragment;
import com.talmetra.app.ui.msg.MsgConversationFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import server.MallApi;

/** The mall, from the shell's mall tab: stores, products, cart, orders, payment, addresses. */
public class MallTest extends AppTestCase {

    /**
     * Set by start and read by the instance helpers, so every test calls start, directly or
     * through openMall, before using them.
     */
    private MainActivity main;

    /** Each test starts with the seed's stores, stock and wallets, and no orders. */
    @Before
    public void freshServer() throws IOException {
        restartServer(() -> { });
    }

    /**
     * Builds MainActivity directly, without the launcher; logging in first means the shell comes
     * up with a session. The two flags must be written before the activity is built.
     */
    private MainActivity start(boolean loggedIn) {
        if (loggedIn) login("612345601", "123456", "+33");
        SPStorageUtils.put(null, "storage_cur_privacy_agree", "1");
        SPStorageUtils.put(null, "storage_cur_first", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return main;
    }

    private MallFragment openMall(boolean loggedIn) {
        start(loggedIn);
        // Tab 1 is the mall. The shell's fragments list is indexed like its tabs.
        tap(tab(1));
        // The wait ends only once the store types have loaded, which shows as their text appearing
        // on the page.
        waitFor(() -> MainFragment.mainFragment.fragments.get(1) instanceof MallFragment
                && findText(MainFragment.mainFragment.fragments.get(1).getView(), "亚超") != null);
        return (MallFragment) MainFragment.mainFragment.fragments.get(1);
    }

    /** The shell's tab at this index. */
    private QMUITabView tab(int index) {
        List<QMUITabView> tabs = new ArrayList<>();
        // Collected in view order, so the index matches the tab's position on screen.
        collect(main.findViewById(R.id.tabs), QMUITabView.class, tabs);
        return tabs.get(index);
    }

    @SuppressWarnings("unchecked")
    static <T> void collect(View v, Class<T> kind, List<T> out) {
        // isInstance also matches subclasses of the given class.
        if (kind.isInstance(v)) out.add((T) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), kind, out);
        }
    }

    /** Waits until the top screen is of this class. */
    @SuppressWarnings("unchecked")
    private <T extends QMUIFragment> T screen(Class<T> kind) {
        // Both conditions are needed: a fragment being pushed can be current before its view
        // exists.
        waitFor(() -> kind.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().getView() != null);
        return (T) main.getCurrentFragment();
    }

    private View shows(QMUIFragment f, String text) {
        // The second findText runs after the wait has seen the text, so it does not return null.
        waitFor(() -> f.getView() != null && findText(f.getView(), text) != null);
        return findText(f.getView(), text);
    }

    /** Clicks the view showing this text, or the nearest ancestor that takes clicks. */
    private static void press(View root, String label) {
        View v = text(root, label);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    /** Waits until the screen shows the text, then presses it. */
    private void press(QMUIFragment f, String label) {
        // getRootView is the window's root, so the label is searched again across the whole window
        // that holds the fragment.
        press(shows(f, label).getRootView(), label);
    }

    /** The row (a view with this id) that holds the text. */
    private static View row(View root, String label, int rowId) {
        View v = text(root, label);
        while (v.getId() != rowId) v = (View) v.getParent();
        return v;
    }

    private static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Calls one of the app's services and waits for its success (an error fails the test). */
    private static JSONObject call(BiConsumer<JSONObject, DataServiceHandle> service, JSONObject params) {
        // Single-element arrays serve as mutable holders that the anonymous handler can write to.
        JSONObject[] reply = new JSONObject[1];
        String[] error = new String[1];
        service.accept(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject json, String message) {
                reply[0] = json;
            }

            @Override
            public void Error(JSONObject json) {
                error[0] = String.valueOf(json);
                // Storing an empty object also ends the wait, after which the recorded error fails
                // the caller.
                reply[0] = new JSONObject();
            }
        });
        waitFor(() -> reply[0] != null);
        if (error[0] != null) throw new AssertionError(error[0]);
        return reply[0];
    }

    private static JSONObject params(Object... pairs) {
        JSONObject p = new JSONObject();
        // Arguments alternate between key and value, and keys must be Strings: params("page", 1)
        // gives {"page":1}. An odd count throws at the last index.
        for (int i = 0; i < pairs.length; i += 2) p.put((String) pairs[i], pairs[i + 1]);
        return p;
    }

    /** Keeps a delivery address for the user, as the address editor sends it. */
    private static void saveAddress() {
        // Sent with id 0 and the fields the address editor sends, so MeAddrsFragment then lists
        // one address.
        call(UserInfoService::saveUserAddr, params("id", 0, "firstname", "Lu", "lastname", "Xiao", "area", "Kantstraße",
                "addr", "1", "plz", "10623", "city", "Berlin", "province", "Berlin", "country", "德国",
                "mobile", "15112345678", "email", "xiaolu@mail.example"));
    }

    /** An unpaid order of store 101 ("sku_id,num|..."), placed as the order screen places it; its id. */
    private static String placeOrder(String product) {
        // The address goes as a name and a multi-line text, as the order screen builds it.
        JSONObject address = params("name", "Xiao Lu", "mobile", "15112345678", "email", "xiaolu@mail.example",
                "address", "Kantstraße\n1 \n10623 Berlin\nBerlin");
        JSONObject order = call(MallService::createOrder, params("store_id", "101", "product", product,
                "address", address, "user_remark", "", "lack_selection", "联系我"));
        // The new order's id is read from order_info of the service's reply.
        return order.getJSONObject("order_info").getString("order_id");
    }

    /** The sheet or dialog on top. */
    private static View dialog() {
        // The decor view lets text searches cover the whole window of the most recently shown
        // dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the Me tab and taps one of its entries. */
    private void fromMe(int entry) {
        // Tab 4 is Me; entries such as msg_btn1 open the order list and msg_btn4 the address book.
        tap(tab(4));
        waitFor(() -> MainFragment.mainFragment.fragments.get(4) instanceof MeFragment);
        click(MainFragment.mainFragment.fragments.get(4).getView().findViewById(entry));
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Fills the address editor; the province comes from the country's list, as a user picks it. */
    private static void fillAddress(View editor, String street, String email) {
        type(editor, R.id.text_firstname, "Lu");
        type(editor, R.id.text_lastname, "Xiao");
        type(editor, R.id.text_street, street);
        type(editor, R.id.text_no, "1");
        type(editor, R.id.text_zipcode, "10623");
        type(editor, R.id.text_city, "Berlin");
        type(editor, R.id.text_country, "德国");
        // The province field opens a picker listing the country's provinces, so the country must
        // be typed first.
        click(editor.findViewById(R.id.text_province));
        press(dialog(), "Berlin");
        type(editor, R.id.text_phone, "15112345678");
        type(editor, R.id.text_email, email);
    }

    /** Taps the item of a list or grid (ListView, GridView) that shows this text, once it shows. */
    private void pick(QMUIFragment f, String label) {
        View v = shows(f, label);
        while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        AbsListView list = (AbsListView) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        idle(50);
    }

    /** Taps a tile of the mall home (store types, help, my orders) by its name. */
    private void tile(MallFragment mall, String name) {
        // The tile's image, found next to the name label under the same parent, is the part that
        // is clicked.
        click(((View) shows(mall, name).getParent()).findViewById(R.id.item_img));
    }

    /** Ten minutes pass at once (the screens' timers see them; no frame is drawn in between). */
    private static void tenMinutesPass() {
        // Moves Robolectric's clock forward; the idle then runs every main-looper callback whose
        // time has now come, all in one step.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        idle(100);
    }

    /** Drags the list up past its end, as a finger does: the pull layout runs its load-more action. */
    private static void pullUp(View screen) {
        QMUIPullLayout pull = screen.findViewById(R.id.pull_layout);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Scrolling to the last item first puts the list at its end, so the nested scroll below
        // pulls past it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        pull.onStartNestedScroll(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        pull.onNestedScrollAccepted(list, list, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        // 1000 of unconsumed vertical scroll past the end, reported as touch-driven, pulls the
        // layout far enough to start its bottom action.
        pull.onNestedScroll(list, 0, 0, 0, 1000, ViewCompat.TYPE_TOUCH, new int[2]);
        pull.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH);
        // Gives the layout's settle animation one second of looper time before the load runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the layout settles on its action
        idle(300);
    }

    /** Opens store 101 by its tile on the mall home (the tile names the store itself). */
    private MallStoreFragment openStore101(MallFragment mall) {
        tile(mall, "官方自营");
        MallStoreFragment store = screen(MallStoreFragment.class);
        // The store counts as open once its products have loaded.
        shows(store, "卫龙辣条 106g");
        return store;
    }

    /** Taps + on the product's row in the store n times. */
    private static void add(MallStoreFragment store, String product, int n) {
        for (int i = 0; i < n; i++) {
            // The row is found again on each tap, since the list may rebind after each change.
            click(row(store.getView(), product, R.id.mall_store_product_layout).findViewById(R.id.item_jia_btn));
        }
    }

    @Test
    public void theMallHomeLeadsToStoresByItsTipItsTypesAndSearch() {
        MallFragment mall = openMall(false);
        // A guest tapping the orders tile is sent to the login page.
        tile(mall, "我的订单"); // a guest is asked to log in first
        screen(LoginFragment.class);
        main.onBackPressed();
        // The tip image leads to the tipped store.
        click(shows(mall, "亚超").getRootView().findViewById(R.id.mall_tip_img));
        shows(screen(MallStoreFragment.class), "慕尼黑茶饮");
        main.onBackPressed();

        tile(mall, "茶饮手作");
        MallStoreListFragment list = screen(MallStoreListFragment.class);
        shows(list, "慕尼黑茶饮");
        shows(list, "维也纳手作");
        // The list of one store type leaves out stores of other types.
        assertEquals(null, findText(list.getView(), "柏林亚超"));
        View storeRow = text(list.getView(), "慕尼黑茶饮");
        while (storeRow.findViewById(R.id.score_list) == null) storeRow = (View) storeRow.getParent();
        assertEquals("a score of 4 shows 4 stars", 4, ((ViewGroup) storeRow.findViewById(R.id.score_list)).getChildCount());

        click(list.getView().findViewById(R.id.btn_back));
        // The shell's pages are laid out anew, and their lists post sticky messages as they are;
        // EventBus keeps only the newest, so the search page's hand-off waits for them to settle.
        MainFragment shell = screen(MainFragment.class);
        idle(500);
        click(shell.getView().findViewById(R.id.mall_search));
        SearchFragment search = screen(SearchFragment.class);
        ((TextView) search.getView().findViewById(R.id.search_placeholder)).setText("龙井");
        // The shell's search covers products across stores. Pressing a result opens the store that
        // sells it.
        click(search.getView().findViewById(R.id.btn_search));
        MallStoreListFragment found = screen(MallStoreListFragment.class);
        shows(found, "西湖龙井 100g");
        assertEquals(null, findText(found.getView(), "柏林亚超"));
        press(found.getView(), "西湖龙井 100g");
        MallStoreFragment store = screen(MallStoreFragment.class);
        shows(store, "慕尼黑茶饮");
    }

    @Test
    public void aStoreTakesProductsIntoItsCartWithinStockAndLimit() {
        MallStoreFragment store = openStore101(openMall(true));
        View root = store.getView();
        add(store, "卫龙辣条 106g", 1);
        assertEquals("1", shown(row(root, "卫龙辣条 106g", R.id.mall_store_product_layout), R.id.item_buy_num));
        add(store, "乐事薯片 黄瓜味", 1);
        // This product is refused with the stock tip and not counted.
        assertEquals(store.getString(R.string.mall_stock_tip_1), ShadowToast.getTextOfLatestToast());
        add(store, "重庆火锅底料 400g", 3);
        // The third tap is refused, since the limit is 2.
        assertEquals("该商品限购2件", ShadowToast.getTextOfLatestToast());
        // 3 = one of the first product + two of the limited one.
        assertEquals("3", shown(root, R.id.cart_product_count));
        // 1.99 + 2 × 4.50 = 10.99.
        assertEquals("10.99€", shown(root, R.id.cart_price));

        click(root.findViewById(R.id.btn_buy));
        MallOrderFragment order = screen(MallOrderFragment.class);
        // 10.99 + 5.90 freight − 0.64 = 16.25.
        shows(order, "去支付（16.25€）");
    }

    @Test
    public void aProductPageAddsToTheCartAndBuysNow() throws IOException {
        MallStoreFragment store = openStore101(openMall(true));
        // Before the product has come (the server is down here), share and the cart do nothing.
        restartServer(() -> {
            press(store.getView(), "卫龙辣条 106g");
            View early = screen(MallProductDetailFragment.class).getView();
            click(early.findViewById(R.id.btn_share));
            click(early.findViewById(R.id.cart_shop));
            main.onBackPressed();
        });
        // After the restart, the store page is on top again.
        screen(MallStoreFragment.class);
        press(store.getView(), "卫龙辣条 106g");
        MallProductDetailFragment detail = screen(MallProductDetailFragment.class);
        shows(detail, "卫龙辣条 106g");
        shows(detail, "€1.99");
        click(detail.getView().findViewById(R.id.product_add_cart));
        click(detail.getView().findViewById(R.id.product_add_cart));
        // Two adds give 2; the order screen then shows the unit price times 2.
        assertEquals("2", shown(detail.getView(), R.id.cart_product_count));
        click(detail.getView().findViewById(R.id.btn_buy));
        MallOrderFragment order = screen(MallOrderFragment.class);
        shows(order, "1.99€ x 2");
    }

    @Test
    public void aStoreSearchesItsOwnProducts() {
        MallStoreFragment store = openStore101(openMall(false));
        click(store.getView().findViewById(R.id.btn_search));
        SearchFragment search = screen(SearchFragment.class);
        ((TextView) search.getView().findViewById(R.id.search_placeholder)).setText("辣");
        click(search.getView().findViewById(R.id.btn_search));
        // The store's own search opens a product result page for this store.
        MallSearchProductFragment found = screen(MallSearchProductFragment.class);
        shows(found, "卫龙辣条 106g");
        // A product without the search term is not listed.
        assertEquals(null, findText(found.getView(), "王老吉凉茶 310ml"));
    }

    @Test
    public void theCartListsItsStoresAndChecksOutOne() {
        MallFragment mall = openMall(true);
        click(mall.getView().findViewById(R.id.mall_cart_btn));
        MallCartFragment cart = screen(MallCartFragment.class);
        idle(300);
        // A cart with nothing in it shows only the empty notice.
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.emptyView).getVisibility());
        main.onBackPressed();
        idle(300);
        // Leaving the page unregisters it from EventBus; if it stayed registered it would keep
        // receiving events after it is gone.
        assertFalse(EventBus.getDefault().isRegistered(cart));

        MallStoreFragment store = openStore101(mall);
        click(store.getView().findViewById(R.id.btn_buy)); // nothing to check out yet
        // With nothing added, the buy button stays on the store page.
        assertTrue(main.getCurrentFragment() instanceof MallStoreFragment);
        add(store, "卫龙辣条 106g", 2);
        main.onBackPressed();
        idle(300);
        click(mall.getView().findViewById(R.id.mall_cart_btn));
        cart = screen(MallCartFragment.class);
        shows(cart, "柏林亚超");
        // 2 × 1.99 = 3.98.
        shows(cart, "3.98€");
        click(cart.getView().findViewById(R.id.btn_buy));
        MallOrderFragment order = screen(MallOrderFragment.class);
        shows(order, "卫龙辣条 106g");

        // The last store deleted from the cart: the empty notice is back.
        main.onBackPressed();
        View page = screen(MallCartFragment.class).getView();
        // Deleting the cart's only store.
        click(page.findViewById(R.id.btn_delete));
        waitFor(() -> page.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrderTakesTheChosenAddressTheRemarkAndAnAddOnAndTheServersTotal() {
        MallFragment mall = openMall(true);
        // Saved through the service, so the address list opened below holds exactly one entry.
        saveAddress();
        MallStoreFragment store = openStore101(mall);
        add(store, "卫龙辣条 106g", 2);
        add(store, "重庆火锅底料 400g", 2);
        click(store.getView().findViewById(R.id.btn_buy));
        MallOrderFragment order = screen(MallOrderFragment.class);
        View root = order.getView();
        // With no address chosen yet, the screen asks for one.
        shows(order, "请选择收货地址");

        click(root.findViewById(R.id.order_create_addr_btn));
        MeAddrsFragment addrs = screen(MeAddrsFragment.class);
        // Picking an address from the list returns to the order screen with it filled in.
        press(addrs, "Kantstraße 10623 Berlin");
        screen(MallOrderFragment.class);
        shows(order, "Kantstraße");

        // Pressing the add-on line adds its 1.50 to the total.
        press(order, "物流保价服务（附加费用1.50€）");
        click(root.findViewById(R.id.order_remark));
        MallOrderRemarkFragment remark = screen(MallOrderRemarkFragment.class);
        ((TextView) remark.getView().findViewById(R.id.order_remark_edit)).setText("请放在门口");
        press(remark.getView(), "完成");
        screen(MallOrderFragment.class);
        shows(order, "请放在门口");
        shows(order, "14.48 €"); // 2 × 1.99 + 2 × 4.50 + 1.50
        shows(order, "去支付（19.74€）"); // + 5.90 freight − 0.64 of the wallet's 5 RMB

        click(root.findViewById(R.id.order_submit_div));
        // The pay sheet opens only after the order has been placed.
        waitFor(() -> findText(dialog(), "选择支付方式") != null);
        // Placing the order clears store 101 from the cart.
        assertEquals(0, Cart.getStoreProductNum("101"));
        JSONObject list = call(MallService::orderList, params("page", 1));
        JSONObject placed = list.getJSONArray("list").getJSONObject(0);
        // The server's stored total equals the one the screen showed.
        assertEquals("19.74", placed.getBigDecimal("pay_price_ou").toPlainString());
        assertEquals(5, placed.getIntValue("product_total"));
        JSONObject detail = call(MallService::orderDetail, params("order_id", placed.getString("order_id")));
        assertEquals("Xiao Lu", detail.getJSONObject("address_info").getString("name"));
        assertTrue(detail.getJSONArray("order_info_list").toJSONString().contains("请放在门口"));
    }

    @Test
    public void anOrderWithoutAnAddressIsNotSent() {
        MallStoreFragment store = openStore101(openMall(true));
        add(store, "卫龙辣条 106g", 1);
        click(store.getView().findViewById(R.id.btn_buy));
        MallOrderFragment order = screen(MallOrderFragment.class);
        // With no saved address the screen asks for a new one, and submitting only repeats that as
        // a toast.
        shows(order, "请新建收货地址");
        click(order.getView().findViewById(R.id.order_submit_div));
        idle(300);
        assertEquals("请新建收货地址", ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so the cart still holds the product and the server lists no orders.
        assertEquals(1, Cart.getStoreProductNum("101"));
        assertEquals(0, call(MallService::orderList, params("page", 1)).getJSONArray("list").size());
    }

    @Test
    public void payingLeavesTheOrderUnpaidAndPayPalOpensItsPage() {
        start(true);
        String id = placeOrder("2101,2");
        fromMe(R.id.msg_btn1);
        MeOrdersFragment orders = screen(MeOrdersFragment.class);
        shows(orders, "待付款");
        // btn_pay on the list row opens the order's detail page, which opens the pay sheet itself.
        click(orders.getView().findViewById(R.id.btn_pay));
        MallOrderDetailFragment detail = screen(MallOrderDetailFragment.class);
        waitFor(() -> findText(dialog(), "选择支付方式") != null);
        // The sheet offers no credit-card option.
        assertEquals(null, findText(dialog(), "信用卡支付"));
        press(dialog(), "微信支付");
        idle(500);
        // Status 0: the order is still unpaid.
        assertEquals(0, call(MallService::orderDetail, params("order_id", id)).getJSONObject("order_status").getIntValue("status"));

        click(detail.getView().findViewById(R.id.btn_pay));
        waitFor(() -> findText(dialog(), "欧元支付") != null);
        press(dialog(), "欧元支付");
        QDWebExplorerFragment page = screen(QDWebExplorerFragment.class);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webview_content)).getLastLoadedUrl();
        // The loaded URL names the payment method chosen.
        assertTrue(url, url.contains("method=paypal"));
        main.onBackPressed(); // the page reports back by a reload of the order, which stays unpaid
        screen(MallOrderDetailFragment.class);
        idle(1000);
        // After the reload the detail page is still on top.
        assertTrue(main.getCurrentFragment() instanceof MallOrderDetailFragment);
        shows(detail, "待付款");
    }

    @Test
    public void myOrdersOpenADetailWithItsProductsAndParcelAndBuyAgain() {
        start(true);
        String id = placeOrder("2101,2|2103,1");
        // The server marks the order paid, then shipped with a tracking number, which moves it to
        // awaiting receipt.
        MallApi.of(server).markPaid(id);
        MallApi.of(server).markShipped(id, "00340434161234567890");
        fromMe(R.id.msg_btn1);
        MeOrdersFragment orders = screen(MeOrdersFragment.class);
        // 2 + 1 = 3 items.
        shows(orders, "共3件");
        // The order's status label on its row opens the detail.
        press(orders, "待收货");
        MallOrderDetailFragment detail = screen(MallOrderDetailFragment.class);
        View root = detail.getView();
        shows(detail, "00340434161234567890");
        shows(detail, "DHL");
        // The tracking button shows only once the parcel data has loaded.
        waitFor(() -> root.findViewById(R.id.btn_express_detail).getVisibility() == View.VISIBLE);
        click(root.findViewById(R.id.btn_express_detail));
        QDWebExplorerFragment page = screen(QDWebExplorerFragment.class);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webview_content)).getLastLoadedUrl();
        // The tracking page's URL ends with the tracking number.
        assertTrue(url, url.startsWith("https://www.dhl.de/") && url.endsWith("00340434161234567890"));
        main.onBackPressed();

        // btn_order lists the order's products.
        click(screen(MallOrderDetailFragment.class).getView().findViewById(R.id.btn_order));
        MallOrderProductsFragment products = screen(MallOrderProductsFragment.class);
        shows(products, "卫龙辣条 106g");
        shows(products, "x2");
        main.onBackPressed();

        click(screen(MallOrderDetailFragment.class).getView().findViewById(R.id.btn_buy));
        // After confirmation, each product of the order is added in its quantity: 2 + 1 = 3.
        press(dialog(), "确定");
        assertEquals("已成功向购物车加入3件商品", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Cart.getStoreProductNum("101"));

        // root still belongs to the same detail instance, because each back returned to it.
        click(root.findViewById(R.id.btn_contact));
        screen(MsgConversationFragment.class);
    }

    @Test
    public void myOrdersLoadTheNextPageUntilNoneIsLeft() {
        start(true);
        placeOrder("2103,2");
        // 11 orders in all.
        for (int i = 0; i < 10; i++) placeOrder("2101,1"); // one page holds ten
        fromMe(R.id.msg_btn1);
        MeOrdersFragment orders = screen(MeOrdersFragment.class);
        RecyclerView list = orders.getView().findViewById(R.id.recyclerView);
        // The first page shows 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        pullUp(orders.getView());
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        pullUp(orders.getView());
        // The second pull finds nothing more: the toast appears and the count stays at 11.
        waitFor(() -> orders.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void theCountdownCancelsAnUnpaidOrderButNotOnePaidMeanwhile() {
        start(true);
        String paid = placeOrder("2101,1");
        // Placed second, so this order is the newest and listed first.
        String unpaid = placeOrder("2103,2");
        fromMe(R.id.msg_btn1);
        MeOrdersFragment orders = screen(MeOrdersFragment.class);
        // The order of 2 units, so "共2件" matches only this row.
        press(orders, "共2件"); // the newest order, left unpaid
        MallOrderDetailFragment detail = screen(MallOrderDetailFragment.class);
        shows(detail, "待付款");
        tenMinutesPass(); // the time to pay runs out
        // When the time runs out the page shows the order as cancelled and offers buy-again.
        shows(detail, "已取消");
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.btn_buy).getVisibility());

        main.onBackPressed();
        press(screen(MeOrdersFragment.class), "共1件");
        detail = screen(MallOrderDetailFragment.class);
        shows(detail, "待付款");
        // The page has been counting down since it opened.
        MallApi.of(server).markPaid(paid); // paid elsewhere while the page counts down
        tenMinutesPass();
        // When the countdown ends the order is found paid, so the page shows it awaiting shipment
        // instead of cancelling it.
        shows(detail, "待发货");
        // Status 1 for the paid order; -1 for the one the countdown cancelled.
        assertEquals(1, call(MallService::orderDetail, params("order_id", paid)).getJSONObject("order_status").getIntValue("status"));
        assertEquals(-1, call(MallService::orderDetail, params("order_id", unpaid)).getJSONObject("order_status").getIntValue("status"));
    }

    @Test
    public void aBankTransferShowsTheAccountAndSendsTheProof() throws IOException {
        start(true);
        String id = placeOrder("2101,1");
        // What the order screen opens when the pay sheet answers "欧元转账" (MallOrderFragment.go2EuroTansfer).
        Bundle args = new Bundle();
        args.putString("orderId", id);
        MallOrderEuroTransferFragment transfer = new MallOrderEuroTransferFragment();
        transfer.setArguments(args);
        // Started directly with only the orderId argument, skipping the pay sheet.
        main.startFragment(transfer);
        screen(MallOrderEuroTransferFragment.class);
        shows(transfer, "DE00 1000 0000 0000 0000 00");
        shows(transfer, "7.25"); // 1.99 + 5.90 freight − 0.64 of the wallet's 5 RMB
        click(transfer.getView().findViewById(R.id.btn_submit)); // no proof yet: nothing is sent
        assertTrue(main.getCurrentFragment() instanceof MallOrderEuroTransferFragment);

        click(transfer.getView().findViewById(R.id.btn_upload_prof));
        // The upload button starts an activity for result; the test answers it as an image picker
        // would.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File proof = new File(main.getCacheDir(), "proof.jpg");
        // Writes an 8×8 JPEG so the upload has a real file to send.
        try (FileOutputStream out = new FileOutputStream(proof)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageBean> picked = new ArrayList<>();
        picked.add(new ImageBean(proof.getPath()));
        // Returns the picked images under the "ImageBeans" extra with RESULT_OK.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ImageBeans", picked));
        click(transfer.getView().findViewById(R.id.btn_submit));
        MallOrderEuroWaitFragment waiting = screen(MallOrderEuroWaitFragment.class);
        JSONObject order = call(MallService::orderDetail, params("order_id", id));
        // The order now records the transfer as its payment type but stays at status 0.
        assertEquals("欧元转账", order.getJSONObject("order_info").getString("pay_type"));
        assertEquals(0, order.getJSONObject("order_status").getIntValue("status"));

        click(waiting.getView().findViewById(R.id.btn_my_order));
        shows(screen(MeOrdersFragment.class), "待付款");
    }

    @Test
    public void addressesAreAddedEditedAndDeletedAndAnEmailWithoutDomainIsRefused() {
        start(true);
        fromMe(R.id.msg_btn4);
        MeAddrsFragment addrs = screen(MeAddrsFragment.class);
        click(addrs.getView().findViewById(R.id.add_addr_btn));
        MallOrderAddressFragment editor = screen(MallOrderAddressFragment.class);
        // The email has no domain part after its last label.
        fillAddress(editor.getView(), "Kantstraße", "xiaolu@mail");
        click(editor.getView().findViewById(R.id.add_addr_btn));
        // Refused with a toast, and the editor stays open.
        assertEquals("请输入正确的email地址", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof MallOrderAddressFragment);

        type(editor.getView(), R.id.text_email, "xiaolu@mail.example");
        click(editor.getView().findViewById(R.id.add_addr_btn));
        screen(MeAddrsFragment.class);
        // The list row shows street, zip code and city; pressing it opens the editor with the
        // saved fields.
        press(addrs, "Kantstraße 10623 Berlin");
        editor = screen(MallOrderAddressFragment.class);
        assertEquals("Lu", ((TextView) editor.getView().findViewById(R.id.text_firstname)).getText().toString());
        type(editor.getView(), R.id.text_city, "Potsdam");
        click(editor.getView().findViewById(R.id.add_addr_btn));
        screen(MeAddrsFragment.class);
        // The row now shows the new city.
        press(addrs, "Kantstraße 10623 Potsdam");

        editor = screen(MallOrderAddressFragment.class);
        press(editor.getView(), "删除");
        // Confirms the delete in its dialog.
        press(dialog(), "确定");
        screen(MeAddrsFragment.class);
        waitFor(() -> findText(addrs.getView(), "Kantstraße 10623 Potsdam") == null);
        // The server holds no addresses afterwards.
        assertEquals(0, call(UserInfoService::getUserAddr, new JSONObject()).getJSONArray("data").size());
    }

    @Test
    public void anAddressTheServerRefusesIsReported() {
        start(true);
        fromMe(R.id.msg_btn4);
        click(screen(MeAddrsFragment.class).getView().findViewById(R.id.add_addr_btn));
        MallOrderAddressFragment editor = screen(MallOrderAddressFragment.class);
        fillAddress(editor.getView(), "  ", "xiaolu@mail.example"); // blank, which the screen lets pass
        click(editor.getView().findViewById(R.id.add_addr_btn));
        // The server refuses the address; the screen shows a toast and stays open.
        waitFor(() -> "保存失败！请检查地址信息是否填写正确！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getCurrentFragment() instanceof MallOrderAddressFragment);
    }

    @Test
    public void theMallHelpAnswersAQuestionAndLeadsToCustomerService() {
        MallFragment mall = openMall(true);
        tile(mall, "联系客服");
        HelpServiceFragment help = screen(HelpServiceFragment.class);
        // The question is an item of the help page's list.
        pick(help, "如何查看物流？");
        QDWebExplorerFragment answer = screen(QDWebExplorerFragment.class);
        String page = shadowOf((WebView) answer.getView().findViewById(R.id.webview_content))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("在订单详情里点「查看物流」"));
        main.onBackPressed();
        // The customer-service button opens a conversation.
        click(screen(HelpServiceFragment.class).getView().findViewById(R.id.btn_customer));
        screen(MsgConversationFragment.class);
    }

    @Test
    public void theMallCountryKeepsTheHomeToThatCountrysStores() {
        MallFragment mall = openMall(true);
        RecyclerView home = mall.getView().findViewById(R.id.mall_recyclerview);
        assertEquals(6, home.getAdapter().getItemCount()); // 4 fixed rows and the 2 German recommendations
        fromMe(R.id.me_setting_btn);
        MeSettingFragment settings = screen(MeSettingFragment.class);
        press(settings.getView(), "商城国家");
        MeMallFragment countries = screen(MeMallFragment.class);
        // Choosing Austria stores it as the mall country and confirms with a toast.
        pick(countries, "奥地利");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("奥地利", SPStorageUtils.get(null, "storage_default_mall_country", ""));
        // The home keeps only its four fixed rows, with no German recommendations.
        waitFor(() -> home.getAdapter().getItemCount() == 4);
    }
}
