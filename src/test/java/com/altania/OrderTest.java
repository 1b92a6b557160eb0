/*
 * Robolectric tests that drive the shop's web-page screens through the DWebView bridge and the
 * native order screens, all against the stub server's in-memory store. The static helpers do the
 * setup: they find a screen's web view and its shadow, call bridge handlers as the page would,
 * build the JSON an order submission carries, and add orders straight into `server.store`. Each
 * test acts through views, dialogs or handlers and then checks both what the screen shows and what
 * changed on the server, such as an order's status, whether it is still in the store, or the
 * user's balance. Answers arrive asynchronously, so assertions sit behind `waitFor` or
 * `waitForAnswers`.
 */
package com.altania;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.activity.ApplyForRefundActivity;
import com.altania.activity.GoodsOrderDetailActivity;
import com.altania.activity.GoodsWebViewActivity;
import com.altania.activity.OrderManagementActivity;
import com.altania.activity.OrderPayDetailActivity;
import com.altania.activity.OrderPaymentActivity;
import com.altania.activity.ReceivingAddressActivity;
import com.altania.activity.RefundActivity;
import com.altania.activity.SetActivity;
import com.altania.activity.ShoppingCartActivity;
import com.altania.adapter.OrderAdapter;
import com.altania.adapter.ProductOrderAdapter;
import com.altania.adapter.PurchaseServiceAdapter;
import com.altania.caruu.R;
import com.altania.entity.GoodsDetail;
import com.altania.entity.OrderDetail;
import com.altania.entity.ProductInfo;
import com.altania.entity.PurchaseServiceInfo;
import com.altania.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;
import wendu.dsbridge.DWebView;

import static com.altania.CircleTest.rebound;
import static com.altania.StoreTest.enterPassword;
import static com.altania.StoreTest.open;
import static com.altania.StoreTest.payer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 6: the bundled shop page (product, cart, addresses, refunds), my orders and the order details. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ServerTest {

    /**
     * Runs after every test and leaves cleanup to `StoreTest.closeAll`, the same helper the store
     * tests use.
     */
    @After
    public void leaveEventBus() {
        StoreTest.closeAll();
    }

    /**
     * Every shop screen here keeps its page under the same `R.id.dwebview` id, so one lookup
     * serves the product, cart, address and refund screens.
     */
    static DWebView page(android.app.Activity screen) {
        return screen.findViewById(R.id.dwebview);
    }

    /**
     * The shadow records the last loaded URL, the last evaluated JavaScript and the installed
     * `WebViewClient`, and the tests read all three.
     */
    static ShadowWebView shadow(DWebView page) {
        return Shadows.shadowOf(page);
    }

    /** Calls an app handler the way the page does; answers the bridge's reply. */
    static JSONObject call(DWebView page, String handler, String argsJson) throws Exception {
        // `DWebView.call` returns the handler's reply as a JSON string, which is parsed here so
        // tests can check fields such as `data`.
        return new JSONObject(page.call(handler, argsJson));
    }

    /**
     * Builds the argument a page sends when it submits an order: `productStr` and `productNumStr`
     * pair up by position, so the default asks for 2 of p108 and 1 of p202. `_dscbstub` names the
     * JavaScript callback that receives the answer, which is why tests wait for `window["dscb1"]`
     * to be evaluated. Channel "3" is always followed by a password, while "1" and "2" are the
     * channels the tests label WeChat and Alipay.
     */
    static String order(String payChannel) {
        return "{\"data\":{\"payChannel\":\"" + payChannel + "\",\"productStr\":\"p108,p202\",\"productNumStr\":\"2,1\","
                + "\"receiveMark\":\"上海市黄浦区西藏中路1号\"},\"_dscbstub\":\"dscb1\"}";
    }

    /**
     * The product screen reads the product from the `info` extra; only the id, name and price are
     * filled in.
     */
    static Intent productPage() {
        GoodsDetail product = new GoodsDetail();
        product.setProductId("p108");
        product.setProductName("车载充电器");
        product.setPrice("39.00");
        return new Intent(RuntimeEnvironment.getApplication(), GoodsWebViewActivity.class).putExtra("info", product);
    }

    /**
     * Adds an order owned by `user` straight into the stub store, skipping any screen. The id is
     * built from type, status and the current store size, so on an empty store `serverOrder(user,
     * 4, 1)` gives "T410" and the next call, `serverOrder(user, 4, 3)`, gives "T431". The fixed
     * amount and merchant fields let detail screens render; the merchant phone is what the contact
     * dialog is later checked against.
     */
    static Store.Order serverOrder(Store.User user, int type, int status) {
        Store.Order order = new Store.Order();
        order.orderId = "T" + type + status + server.store.orders.size();
        order.userId = user.userId;
        order.orderType = type;
        order.orderStatus = status;
        order.amount = new BigDecimal("30.00");
        order.createdDate = "2027-01-05 10:00:00";
        order.info.put("merchantName", "车悠悠洗车（人民广场店）");
        order.info.put("merchantPhone", "021-63500001");
        server.store.orders.add(order);
        return order;
    }

    @Test
    public void productBoughtByBalanceShowsInMyOrdersWithItsDetail() throws Exception {
        Store.User user = payer("500.00");
        GoodsWebViewActivity product = open(productPage());
        DWebView page = page(product);
        // The product screen loads the bundled index with no route fragment, whereas the cart,
        // address and refund screens add `#/Cart`, `#/AddressList` and `#/RefundList`.
        assertEquals("file:///android_asset/dist/index.html", shadow(page).getLastLoadedUrl());
        // `data` is itself a JSON string, so it is parsed a second time to reach `productId` and
        // `discount`.
        JSONObject params = new JSONObject(call(page, "getProductParams", "{}").getString("data"));
        assertEquals("p108", params.getString("productId"));
        assertEquals("1.0", params.getString("discount"));

        // Channel "3" pays from the balance, so the flow waits for the payment password before the
        // server records anything.
        call(page, "submitByOverage", order("3"));
        enterPassword(product, "123456");
        waitFor("the payment", () -> !server.store.orders.isEmpty());
        Store.Order order = server.store.orders.get(0);
        assertEquals(3, order.orderStatus);
        // The balance falls from 500.00 to 377.00, a charge of 123.00, which matches the ¥123.00
        // total that the detail screen shows further down.
        assertEquals(new BigDecimal("377.00"), user.balance);
        // Success reaches the page as `payResult` with "0"; the cancelled and refused cases in the
        // next test answer "-1" through the stub callback instead.
        waitFor("the page told", () -> "window._dsf[\"payResult\"].apply(null,[\"0\"])".equals(shadow(page).getLastEvaluatedJavascript()));
        call(page, "goOrderDetail", "{}");
        assertEquals(order.orderId, started(GoodsOrderDetailActivity.class).getStringExtra("orderId"));

        // Opening the order list with 3 lists the balance-paid order, whose status is 3, so
        // exactly one row is expected.
        Utils.goToOrderManagementActivity(product, 3);
        OrderManagementActivity orders = open(started(OrderManagementActivity.class));
        ListView list = orders.findViewById(R.id.listview);
        waitFor("my orders", () -> list.getAdapter().getCount() == 1);
        // A goods order (type 1) opens `GoodsOrderDetailActivity`, while the service order in the
        // tabs test opens `OrderPayDetailActivity`.
        list.performItemClick(null, 0, 0);
        GoodsOrderDetailActivity detail = open(started(GoodsOrderDetailActivity.class));
        waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.tv_totalSum)).getText().length() > 0);
        assertEquals("¥123.00", text(detail, R.id.tv_totalSum));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("家用收纳箱"));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("上海市黄浦区西藏中路1号"));
    }

    @Test
    public void productOrderPaidByWeChatOrAlipayStaysUnpaid() throws Exception {
        Store.User user = payer("500.00");
        DWebView page = page(open(productPage()));
        call(page, "submitOrder", order("2"));
        waitFor("the Alipay answer", () -> String.valueOf(shadow(page).getLastEvaluatedJavascript()).startsWith("window[\"dscb1\"]"));
        assertTrue(shadow(page).getLastEvaluatedJavascript().contains("\"-1\""));
        assertEquals("支付已取消", StoreTest.toast());
        // After the Alipay path is cancelled the order stays at status 1 and the balance is
        // untouched.
        assertEquals(1, server.store.orders.get(0).orderStatus);
        assertEquals(new BigDecimal("500.00"), user.balance);

        // An order the server refuses gets the page its answer too.
        call(page, "submitOrder", order("1").replace("2,1", "0,1").replace("dscb1", "dscb2"));
        waitFor("the refusal", () -> String.valueOf(shadow(page).getLastEvaluatedJavascript()).startsWith("window[\"dscb2\"]"));
        assertTrue(shadow(page).getLastEvaluatedJavascript().contains("\"-1\""));
        assertEquals("商品数量错误", StoreTest.toast());
    }

    @Test
    public void shopPagesHandOutsideLinksToTheSystem() throws Exception {
        signIn("13800000001");
        for (Intent intent : new Intent[]{productPage(), new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class),
                new Intent(RuntimeEnvironment.getApplication(), ReceivingAddressActivity.class), new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class)}) {
            Activity screen = open(intent);
            DWebView page = page(screen);
            // A link that leaves the bundle must not replace the page: the web view stays on the
            // bundled index and the URL goes out as an `ACTION_VIEW` intent.
            shadow(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/");
            assertTrue(shadow(page).getLastLoadedUrl().startsWith("file:///android_asset/dist/index.html"));
            Intent browser = Shadows.shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://www.example.com/", browser.getDataString());
            // A URL inside the bundle, including its route fragment, is loaded by the web view
            // itself.
            shadow(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/dist/index.html#/Cart");
            assertEquals("file:///android_asset/dist/index.html#/Cart", shadow(page).getLastLoadedUrl());
        }
    }

    @Test
    public void cartAndAddressPagesOrderThroughTheirHandlers() throws Exception {
        payer("500.00");
        ShoppingCartActivity cart = open(new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class));
        assertEquals("file:///android_asset/dist/index.html#/Cart", shadow(page(cart)).getLastLoadedUrl());
        // The cart and address pages call `sumitOrder`, spelled as it stands here, rather than the
        // product page's `submitOrder`/`submitByOverage`.
        call(page(cart), "sumitOrder", order("1"));
        waitFor("the WeChat answer", () -> String.valueOf(shadow(page(cart)).getLastEvaluatedJavascript()).contains("\"-1\""));
        Store.Order unpaid = server.store.orders.get(0);
        assertEquals(1, unpaid.orderStatus);
        call(page(cart), "goOrderDetail", "{}");
        assertEquals(unpaid.orderId, started(GoodsOrderDetailActivity.class).getStringExtra("orderId"));

        SetActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        settings.findViewById(R.id.layouot_receivingAddress).performClick();
        ReceivingAddressActivity addresses = open(started(ReceivingAddressActivity.class));
        assertEquals("file:///android_asset/dist/index.html#/AddressList", shadow(page(addresses)).getLastLoadedUrl());
        // The address page's order is the second one in the store, and paying it from the balance
        // moves it to status 3.
        call(page(addresses), "sumitOrder", order("3"));
        enterPassword(addresses, "123456");
        waitFor("the payment", () -> String.valueOf(shadow(page(addresses)).getLastEvaluatedJavascript()).contains("\"0\""));
        assertEquals(3, server.store.orders.get(1).orderStatus);
    }

    @Test
    public void refundPageAndApplyingForARefund() throws Exception {
        Store.User user = payer("500.00");
        RefundActivity refunds = open(new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class));
        DWebView page = page(refunds);
        assertEquals("file:///android_asset/dist/index.html#/RefundList", shadow(page).getLastLoadedUrl());
        // Before `onPageStarted` has run, `getProductParams` answers without `data`; the test
        // calls that callback itself on the next line, and afterwards the params include the
        // discount.
        assertFalse(call(page, "getProductParams", "{}").has("data"));
        shadow(page).getWebViewClient().onPageStarted(page, shadow(page).getLastLoadedUrl(), null);
        assertEquals("1.0", new JSONObject(call(page, "getProductParams", "{}").getString("data")).getString("discount"));
        call(page, "callCustomerService", "{\"data\":\"400-820-0000\"}");
        // `callCustomerService` turns the number it is given into a `tel:` intent.
        assertEquals("tel:400-820-0000", Shadows.shadowOf(refunds).getNextStartedActivity().getDataString());
        call(page, "goBack", "{}");
        assertTrue(refunds.isFinishing());

        serverOrder(user, 4, 5);
        OrderManagementActivity orders = open(new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class));
        orders.findViewById(R.id.layout_completed).performClick();
        ListView list = orders.findViewById(R.id.listview);
        waitFor("the completed order", () -> list.getAdapter().getCount() == 1);
        // `getView(0, null, list)` builds a fresh row for the single completed order so its refund
        // button can be clicked without depending on the list's layout pass.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_applyForRefund).performClick();
        ApplyForRefundActivity apply = open(started(ApplyForRefundActivity.class));
        apply.findViewById(R.id.layout_applicationReason).performClick();
        // Choosing item 1 in the reasons dialog must show the second reason's label in
        // `tv_applicationReason`.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("原因2", text(apply, R.id.tv_applicationReason));
    }

    @Test
    public void myOrdersTabsByStatusCompleteAndDelete() throws Exception {
        Store.User user = signIn("13800000001");
        // There are four orders, with statuses 1, 3, 4 and 5 and types 4 or 1, so each tab has an
        // order that only it should list.
        Store.Order unpaid = serverOrder(user, 4, 1), waiting = serverOrder(user, 4, 3);
        Store.Order shipped = serverOrder(user, 1, 4), done = serverOrder(user, 1, 5);
        Utils.goToOrderManagementActivity(open(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class)), 1);
        OrderManagementActivity orders = open(started(OrderManagementActivity.class));
        ListView list = orders.findViewById(R.id.listview);
        // The screen asks once, for the tab it was opened with; the answer lands before the next
        // tab is picked.
        waitForAnswers();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(unpaid.orderId, ((OrderDetail) list.getItemAtPosition(0)).getOrderId());

        orders.findViewById(R.id.layout_waitReceiptGoods).performClick();
        waitFor("the shipped tab", () -> shipped.orderId.equals(((OrderDetail) list.getItemAtPosition(0)).getOrderId()));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_operation).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the dialog's positive button before the
        // test starts waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Confirming receipt moves the shipped order to status 5, which leaves its tab empty, and
        // an empty tab hides the list.
        waitFor("the received order gone", () -> list.getVisibility() == View.GONE);
        assertEquals(5, shipped.orderStatus);

        orders.findViewById(R.id.layout_completed).performClick();
        // The completed tab now holds two orders, the one seeded at status 5 and the one just
        // received, and the seeded one comes first.
        waitFor("the completed tab", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        assertEquals(done.orderId, ((OrderDetail) list.getItemAtPosition(0)).getOrderId());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_operation).performClick();
        // The row's operation on a completed order deletes it, removing the order from the server
        // store as well as from the list.
        waitFor("the deleted order gone", () -> list.getAdapter().getCount() == 1);
        assertFalse(server.store.orders.contains(done));

        orders.findViewById(R.id.layout_waitForService).performClick();
        waitFor("the service tab", () -> waiting.orderId.equals(((OrderDetail) list.getItemAtPosition(0)).getOrderId()));
        list.performItemClick(null, 0, 0);
        assertEquals(waiting.orderId, started(OrderPayDetailActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void myOrdersOpenedOnATabAskOnlyForThatTab() throws Exception {
        signIn("13800000001");
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Replaces route 23 of the stub server with one that records the `status` parameter of
        // each request and answers with an empty list.
        server.route(23, true, r -> {
            asked.add(r.get("status"));
            return StubServer.ok(StubServer.obj("orderList", new ArrayList<>()));
        });
        open(new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class).putExtra("type", 3));
        waitForAnswers();
        // Opening with `type` 3 must produce exactly one request, for status "3", and no request
        // for any other tab.
        assertEquals(Arrays.asList("3"), asked);
    }

    @Test
    public void orderDetailsPayCancelOnlyUnpaidAndCallTheMerchant() throws Exception {
        Store.User user = payer("500.00");
        Store.Order service = serverOrder(user, 4, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayDetailActivity.class)
                .putExtra("orderId", service.orderId);
        OrderPayDetailActivity stale = open(intent);
        // Two screens are opened for the same order. `stale` keeps showing it as unpaid after
        // `detail` pays it, so it can later try to cancel an order the server has already paid.
        OrderPayDetailActivity detail = open(intent);
        TextView status = detail.findViewById(R.id.tv_orderStatus);
        waitFor("the unpaid order", () -> "待支付".equals(status.getText().toString()));
        detail.findViewById(R.id.tv_immediatePayment).performClick();
        OrderPaymentActivity pay = open(started(OrderPaymentActivity.class));
        pay.findViewById(R.id.rb_purseBalance).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        enterPassword(pay, "123456");
        waitFor("the payment", pay::isFinishing);
        // Delivering request code 1001 mimics the payment screen returning, which makes the detail
        // screen reload the order and show it as paid.
        Shadows.shadowOf(detail).receiveResult(new Intent(detail, OrderPaymentActivity.class), 1001, null);
        waitFor("the paid order", () -> "已支付".equals(status.getText().toString()));
        detail.findViewById(R.id.layout_contactCustomerService).performClick();
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("021-63500001"));

        // A screen still showing it unpaid cannot cancel it any more.
        stale.findViewById(R.id.tv_cancelTheOrder).performClick();
        // The server refuses to cancel the now paid order, so the stale screen stays open and the
        // order stays in the store.
        waitFor("the refusal", () -> "该订单不能删除".equals(StoreTest.toast()));
        assertFalse(stale.isFinishing());
        assertTrue(server.store.orders.contains(service));

        // A goods order paid from its detail screen shows its payment time and serial number.
        Store.Order paidHere = serverOrder(user, 1, 1);
        GoodsOrderDetailActivity paying = open(new Intent(RuntimeEnvironment.getApplication(), GoodsOrderDetailActivity.class)
                .putExtra("orderId", paidHere.orderId));
        waitFor("the unpaid goods order", () -> "待支付".equals(text(paying, R.id.tv_orderStatus)));
        paying.findViewById(R.id.tv_immediatePayment).performClick();
        Intent payment = started(OrderPaymentActivity.class);
        // The server-side order is marked paid, with a payment time and number, before the result
        // is delivered, so the reload triggered by 1001 finds the fields that make the time and
        // serial rows visible.
        paidHere.orderStatus = 3;
        paidHere.paidDate = "2027-01-05 10:05:00";
        paidHere.paymentNo = "P" + paidHere.orderId;
        Shadows.shadowOf(paying).receiveResult(payment, 1001, null);
        waitFor("the payment time", () -> paying.findViewById(R.id.tv_paymentTime).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, paying.findViewById(R.id.tv_serialNumber).getVisibility());

        Store.Order goods = serverOrder(user, 1, 1);
        GoodsOrderDetailActivity goodsDetail = open(new Intent(RuntimeEnvironment.getApplication(), GoodsOrderDetailActivity.class)
                .putExtra("orderId", goods.orderId));
        waitFor("the unpaid goods order", () -> "待支付".equals(text(goodsDetail, R.id.tv_orderStatus)));
        goodsDetail.findViewById(R.id.tv_cancelTheOrder).performClick();
        waitFor("the cancelled order", goodsDetail::isFinishing);
        // A successful cancel finishes the screen with result code 1001 and removes the order from
        // the server.
        assertEquals(1001, Shadows.shadowOf(goodsDetail).getResultCode());
        assertFalse(server.store.orders.contains(goods));
    }

    @Test
    public void orderRowsReboundToAnEmptyPictureShowNoPictureOfTheRowBefore() throws Exception {
        signIn("13800000611");
        OrderManagementActivity orders = open(new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class));
        String photo = server.store.saveFile(MineTest.png());
        OrderDetail order = new OrderDetail();
        order.setMerchantLogo(photo);
        OrderAdapter adapter = new OrderAdapter(orders);
        // Each list puts a pictured item first and an item with no picture second. The image view
        // that `rebound` returns for the adapter must then hold no drawable, so the second row
        // shows none of the first row's picture.
        adapter.setList(Arrays.asList(order, new OrderDetail()));
        assertNull(rebound(adapter, R.id.iv_merchantLogo).getDrawable());

        ProductInfo product = new ProductInfo();
        product.setProductPic(photo);
        // The product and purchased-service adapters are checked the same way through their
        // `iv_service` image.
        assertNull(rebound(new ProductOrderAdapter(orders, Arrays.asList(product, new ProductInfo())), R.id.iv_service).getDrawable());
        PurchaseServiceInfo service = new PurchaseServiceInfo();
        service.setServicePicture(photo);
        assertNull(rebound(new PurchaseServiceAdapter(orders, Arrays.asList(service, new PurchaseServiceInfo())), R.id.iv_service).getDrawable());
    }
}
