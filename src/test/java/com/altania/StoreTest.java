/*
 * Walks through finding a service store, choosing its services, confirming the order and paying
 * it, against the test server whose store and users the tests change directly. Screens are built
 * with open, which records each controller in a static list. destroyFinished destroys the finished
 * ones, and the @After hook unregisters all of them from EventBus and empties the list, so a
 * screen from one test never handles another's events. Payment tests share payer, confirmAndPay,
 * fillAndPay and enterPassword. Balances and order statuses are then read from the server's own
 * objects.
 */
package com.altania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.altania.activity.ConfirmOrderActivity;
import com.altania.activity.InputPaymentPasswordActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.OrderPayDetailActivity;
import com.altania.activity.OrderPaymentActivity;
import com.altania.activity.ReservationServiceActivity;
import com.altania.activity.ServiceStoreActivity;
import com.altania.activity.StoreDetailsActivity;
import com.altania.caruu.R;
import com.altania.caruu.wxapi.WXPayEntryActivity;
import com.altania.entity.MerchantList;
import com.altania.entity.ServiceInfo;
import com.altania.entity.TimeSlot;
import com.altania.entity.TimeSlotInfo;
import com.altania.fragment.ClassifyFragment;
import com.altania.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 5: service stores, booking a service order and paying it. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends ServerTest {
    /**
     * Static so the static helpers can add to it; it holds every screen opened through open or
     * added by hand, until closeAll empties it after each test.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void leaveEventBus() {
        closeAll();
    }

    /** Screens left registered would still answer the next test's payment events. */
    static void closeAll() {
        for (ActivityController<? extends Activity> screen : opened) {
            if (EventBus.getDefault().isRegistered(screen.get())) EventBus.getDefault().unregister(screen.get());
        }
        opened.clear();
    }

    /**
     * The activity class is loaded by the name in the intent's component, so the intent must be
     * explicit; setup() runs it through create, start, resume and visible before it is returned.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Destroys the screens that finished, as Android does after finish(). */
    static void destroyFinished() {
        for (ActivityController<? extends Activity> screen : opened) {
            // The isDestroyed check keeps a screen from being destroyed twice when this runs more
            // than once in a test.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.destroy();
        }
    }

    /**
     * Returns the latest toast's text, or null when no toast has been shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps row i of a list the way the row's own click listener sees it. */
    static void tapRow(ListView list, int i, int id) {
        // With no recycled view, getView builds a fresh row carrying the click listener the
        // adapter sets, so the list need not be laid out or scrolled.
        list.getAdapter().getView(i, null, list).findViewById(id).performClick();
    }

    /**
     * Reads entry i of the merchants array in the server's stores.json seed, so screens are handed
     * the same store the server lists.
     */
    static MerchantList merchant(int i) {
        return JSON.toJavaObject(server.store.seed("stores.json").getJSONArray("merchants").getJSONObject(i),
                MerchantList.class);
    }

    /** A signed-in user with a payment password (as the app stored it from the server) and money. */
    static Store.User payer(String balance) {
        // Fields are set on the server's own user object; later asserts read balance from it,
        // which shows the server charges this same object.
        Store.User user = signIn("13800000001");
        user.payPassword = "123456";
        user.balance = new BigDecimal(balance);
        // commit() writes synchronously, so the flag is in place before any screen reads it; the
        // first test skips this helper and waits for the main screen to store the flag instead.
        Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("isInitPayPassword", 1).commit();
        return user;
    }

    /** Answers the password screen the pay screen opened with the 6 digits. */
    static void enterPassword(Activity payScreen, String password) {
        // The pay screen must already have started the password screen; request code 1001 and the
        // paymentpassword extra are what its result handler receives.
        started(InputPaymentPasswordActivity.class);
        Shadows.shadowOf(payScreen).receiveResult(new Intent(payScreen, InputPaymentPasswordActivity.class),
                1001, new Intent().putExtra("paymentpassword", password));
    }

    /** The confirm screen for the first store's "精致洗车", filled in, paying the chosen way. */
    ConfirmOrderActivity confirmAndPay(int payWay) throws Exception {
        // Only serviceId and price are set; 58.00 is the amount later charged from balances.
        ServiceInfo service = new ServiceInfo();
        service.setServiceId("m1s2");
        service.setPrice("58.00");
        ArrayList<ServiceInfo> list = new ArrayList<>();
        list.add(service);
        ConfirmOrderActivity confirm = open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("info", merchant(0)).putExtra("list", list));
        fillAndPay(confirm, payWay);
        return confirm;
    }

    /** Types on the plate keyboard by touching the keys with these labels. */
    static void type(KeyboardView keyboard, String text) {
        // Each character is matched against every key label: a character with no key types
        // nothing, and a label found on two keys is pressed twice, so callers check the field
        // afterwards.
        for (char c : text.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (String.valueOf(c).equals(String.valueOf(key.label))) {
                    // Touches land at the key's centre in the keyboard view's coordinates; the up
                    // event follows 50 ms after the down, a plain tap.
                    float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                    keyboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    keyboard.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
    }

    static void fillAndPay(ConfirmOrderActivity confirm, int payWay) {
        ((EditText) confirm.findViewById(R.id.ed_plateNumber)).setText("沪A12345");
        ((EditText) confirm.findViewById(R.id.et_contacts)).setText("张三");
        ((EditText) confirm.findViewById(R.id.et_phoneNumber)).setText("13800000001");
        ((RadioGroup) confirm.findViewById(R.id.rg_paymentMethod)).check(payWay);
        // payWay is the id of a radio button in rg_paymentMethod, so check selects the payment way
        // before the pay button is clicked.
        confirm.findViewById(R.id.tv_gotoPayment).performClick();
    }

    @Test
    public void userFindsStorePicksServicesAndPaysByBalance() throws Exception {
        Store.User user = signIn("13800000001");
        user.payPassword = "123456";
        user.balance = new BigDecimal("500.00");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        GridView grid = main.findViewById(R.id.gv_homeclassify);
        // This test does not use payer, so it waits until the main screen has itself stored
        // isInitPayPassword = 1 from the server.
        waitFor("the home grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8
                && Utils.getSharedPreferences(main).getInt("isInitPayPassword", 0) == 1);
        grid.performItemClick(null, 0, 0);

        ServiceStoreActivity stores = open(started(ServiceStoreActivity.class));
        ListView storeList = stores.findViewById(R.id.listview);
        waitFor("the stores", () -> storeList.getAdapter().getCount() > 1);
        assertEquals("车悠悠洗车（人民广场店）", ((MerchantList) storeList.getItemAtPosition(0)).getMerchantName());
        storeList.performItemClick(null, 0, 0);

        StoreDetailsActivity details = open(started(StoreDetailsActivity.class));
        ListView services = details.findViewById(R.id.listView);
        waitFor("the services", () -> services.getAdapter() != null);
        tapRow(services, 0, R.id.layout_serviceInfo);
        // The first two services add up to ¥88.00; after paying, 500.00 − 88.00 leaves the 412.00
        // asserted below.
        tapRow(services, 1, R.id.layout_serviceInfo);
        assertEquals("¥88.00", text(details, R.id.tv_sum));
        details.findViewById(R.id.tv_gotoPayment).performClick();

        ConfirmOrderActivity confirm = open(started(ConfirmOrderActivity.class));
        EditText plate = confirm.findViewById(R.id.ed_plateNumber);
        // A touch on the plate field opens the plate keyboard; it is closed again before
        // fillAndPay sets the same plate text.
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.layout_keyboard).getVisibility());
        type(confirm.findViewById(R.id.keyboard_view), "沪A12345");
        assertEquals("沪A12345", plate.getText().toString());
        confirm.findViewById(R.id.layout_close).performClick();
        fillAndPay(confirm, R.id.rb_purseBalance);
        enterPassword(confirm, "123456");

        Intent detail = started(OrderPayDetailActivity.class);
        // The first order in the server's list is the one just paid; status 3 is what this test
        // expects after a balance payment.
        Store.Order order = server.store.orders.get(0);
        assertEquals(order.orderId, detail.getStringExtra("orderId"));
        assertEquals(3, order.orderStatus);
        assertEquals("沪A12345", order.info.get("receiveCarNo"));
        assertEquals(new BigDecimal("412.00"), user.balance);
        assertEquals("支付成功", toast());
    }

    @Test
    public void storeListWithoutLocationSendsToSettingsThenPagesNearestFirst() {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceStoreActivity.class)
                .putExtra("title", "汽车美容").putExtra("type", "cleanout");
        // Only create() runs, so the screen has no location yet and shows its location error;
        // start and resume later let the location arrive.
        ActivityController<ServiceStoreActivity> controller = Robolectric.buildActivity(ServiceStoreActivity.class, intent).create();
        ServiceStoreActivity stores = controller.get();
        opened.add(controller);
        assertEquals(View.VISIBLE, stores.findViewById(R.id.layout_locationError).getVisibility());
        stores.findViewById(R.id.tv_location_handle).performClick();
        // Popping the settings intent here keeps it from being read as a later screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Shadows.shadowOf(stores).getNextStartedActivity().getAction());

        // The fix arrives: the first page, nearest first; scrolling to the end loads the rest.
        controller.start().resume().visible();
        ListView list = stores.findViewById(R.id.listview);
        // The count is five stores plus one further adapter row; page 2 adds a sixth store, giving
        // 6 + 1.
        waitFor("page 1", () -> list.getAdapter().getCount() == 5 + 1);
        assertEquals(View.GONE, stores.findViewById(R.id.layout_locationError).getVisibility());
        assertEquals("31.2304", Utils.getSharedPreferences(stores).getString("lat", ""));
        View scroll = stores.findViewById(R.id.scrollView);
        // A y far past the content is clamped to the bottom; the up event lets the screen react to
        // the end of the scroll, and idling the looper for 100 ms runs what that queued.
        scroll.scrollTo(0, 100000);
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("page 2", () -> list.getAdapter().getCount() == 6 + 1);
        // Distances must not decrease across the six stores of both pages, so page 2 continues
        // where page 1 ended.
        double last = 0;
        for (int i = 0; i < 6; i++) {
            double distance = Double.parseDouble(((MerchantList) list.getItemAtPosition(i)).getDistance());
            assertTrue(distance >= last);
            last = distance;
        }
    }

    @Test
    public void storeDetailsCallsTheStoreAndOffersInstalledMaps() throws Exception {
        signIn("13800000001");
        StoreDetailsActivity details = open(new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class)
                .putExtra("info", merchant(0)));
        waitFor("the services", () -> ((ListView) details.findViewById(R.id.listView)).getAdapter() != null);
        details.findViewById(R.id.tv_gotoPayment).performClick();
        // Paying with no service chosen stops at a toast and opens nothing.
        assertEquals("请先选择服务项目", toast());

        details.findViewById(R.id.iv_right).performClick();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(phone).getMessage().toString().contains("021-63500001"));
        phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click left queued before the call intent is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:021-63500001", Shadows.shadowOf(details).getNextStartedActivity().getDataString());

        details.findViewById(R.id.layout_address).performClick();
        // With no map package installed the address only shows a toast; once one is added to the
        // package manager, the chooser lists exactly that one.
        assertEquals("您的手机还没有安装地图应用", toast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        Shadows.shadowOf(details.getPackageManager()).installPackage(amap);
        details.findViewById(R.id.layout_address).performClick();
        AlertDialog maps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, maps.getListView().getAdapter().getCount());
        Shadows.shadowOf(maps).clickOnItem(0);
        Intent route = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route intent carries the coordinates of the store from merchant(0) as its
        // destination.
        assertTrue(route.getDataString().contains("dlat=31.2320&dlon=121.4750"));
    }

    @Test
    public void aCategoryWithNoServicesDoesNotStopPaying() throws Exception {
        signIn("13800000001");
        // Route 17 is answered with two categories, the second without any list, so the screen
        // must cope with a missing list; tapping row 0 then passes only that one service on.
        server.route(17, true, r -> StubServer.ok(StubServer.obj("serveList", java.util.Arrays.asList(
                StubServer.obj("typeName", "洗车", "list", java.util.Collections.singletonList(
                        StubServer.obj("serviceId", "m1s1", "serviceName", "标准洗车", "price", "30.00"))),
                StubServer.obj("typeName", "套餐")))));
        StoreDetailsActivity details = open(new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class)
                .putExtra("info", merchant(0)));
        ListView services = details.findViewById(R.id.listView);
        waitFor("the services", () -> services.getAdapter() != null);
        tapRow(services, 0, R.id.layout_serviceInfo);
        details.findViewById(R.id.tv_gotoPayment).performClick();
        assertEquals(1, ((List<?>) started(ConfirmOrderActivity.class).getSerializableExtra("list")).size());
    }

    @Test
    public void memberDiscountIsShownAndCharged() throws Exception {
        Store.User user = payer("500.00");
        // Level 2 is set both on the server's user and in the app's preferences, so the screen
        // shows the member price and the server charges it.
        user.level = 2;
        Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("level", 2).commit();
        StoreDetailsActivity details = open(new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class)
                .putExtra("info", merchant(0)));
        ListView services = details.findViewById(R.id.listView);
        waitFor("the services", () -> services.getAdapter() != null);
        // Taps on rows 0, 1, 0, 0 leave both services chosen, and the total is 88.00 × 0.85 =
        // 74.80.
        tapRow(services, 0, R.id.layout_serviceInfo);
        tapRow(services, 1, R.id.layout_serviceInfo);
        tapRow(services, 0, R.id.layout_serviceInfo);
        tapRow(services, 0, R.id.layout_serviceInfo);
        assertEquals("¥74.80", text(details, R.id.tv_sum));
        details.findViewById(R.id.tv_gotoPayment).performClick();

        ConfirmOrderActivity confirm = open(started(ConfirmOrderActivity.class));
        assertEquals("¥74.80", text(confirm, R.id.tv_totalSum));
        fillAndPay(confirm, R.id.rb_purseBalance);
        enterPassword(confirm, "123456");
        started(OrderPayDetailActivity.class);
        // 500.00 − 74.80 = 425.20, so the server charged the discounted total.
        assertEquals(new BigDecimal("425.20"), user.balance);
    }

    @Test
    public void wrongPasswordOrTooLowBalanceLeavesNothingPaid() throws Exception {
        // A balance of 50.00 is below the 58.00 service, so even the right password fails.
        Store.User user = payer("50.00");
        ConfirmOrderActivity confirm = confirmAndPay(R.id.rb_purseBalance);
        enterPassword(confirm, "654321");
        waitFor("the answer", () -> "支付密码错误".equals(toast()));
        // The pay button is clicked again because the first attempt ended at the wrong password.
        confirm.findViewById(R.id.tv_gotoPayment).performClick();
        enterPassword(confirm, "123456");
        waitFor("the answer", () -> "余额不足".equals(toast()));
        assertFalse(confirm.isFinishing());
        assertEquals(new BigDecimal("50.00"), user.balance);
        // Neither failed attempt leaves an order in the server's store.
        assertTrue(server.store.orders.isEmpty());
    }

    @Test
    public void weChatAndAlipayEndUnpaidAndSaySo() throws Exception {
        payer("500.00");
        // Choosing WeChat or Alipay still creates the order, with status 1, and opens its detail
        // screen, even though payment ends with a failure or cancel toast.
        ConfirmOrderActivity weChat = confirmAndPay(R.id.rb_weChat);
        Intent detail = started(OrderPayDetailActivity.class);
        assertEquals("支付失败", toast());
        assertTrue(weChat.isFinishing());
        Store.Order order = server.store.orders.get(0);
        assertEquals(order.orderId, detail.getStringExtra("orderId"));
        assertEquals(1, order.orderStatus);

        destroyFinished();
        confirmAndPay(R.id.rb_alipay);
        started(OrderPayDetailActivity.class);
        assertEquals("支付已取消", toast());
        // The second order sits at index 1 of the server's list, after the first.
        assertEquals(1, server.store.orders.get(1).orderStatus);
    }

    @Test
    public void existingOrderIsPaidByBalanceOrStaysUnpaidUntilWeChatSaysPaid() throws Exception {
        Store.User user = payer("500.00");
        // The order left unpaid by the Alipay choice is the existing order that the rest of the
        // test pays through OrderPaymentActivity by its orderId.
        confirmAndPay(R.id.rb_alipay);
        started(OrderPayDetailActivity.class);
        destroyFinished();
        Store.Order order = server.store.orders.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPaymentActivity.class)
                .putExtra("orderId", order.orderId);

        OrderPaymentActivity pay = open(intent);
        pay.findViewById(R.id.rb_weChat).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        waitFor("the WeChat answer", () -> "支付失败".equals(toast()));
        // A failed WeChat answer keeps the pay screen open and the order at status 1.
        assertFalse(pay.isFinishing());
        assertEquals(1, order.orderStatus);
        // Only a test stands in for WeChat's own answer "paid" to the pay-result screen.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // errCode 0 is PayResp's success code; the pay screen's result becomes 1001, yet the
        // server's order stays at status 1.
        wx.onResp(paid);
        assertEquals(1001, Shadows.shadowOf(pay).getResultCode());
        assertEquals(1, order.orderStatus);
        destroyFinished();

        OrderPaymentActivity byBalance = open(intent);
        byBalance.findViewById(R.id.rb_purseBalance).performClick();
        byBalance.findViewById(R.id.btn_confirm).performClick();
        // The password arrives as the 1001 result, and 500.00 − 58.00 = 442.00 is then left on the
        // balance.
        enterPassword(byBalance, "123456");
        waitFor("the payment", byBalance::isFinishing);
        assertEquals(1001, Shadows.shadowOf(byBalance).getResultCode());
        assertEquals(3, order.orderStatus);
        assertEquals(new BigDecimal("442.00"), user.balance);
    }

    @Test
    public void bookingAFreeSlotConfirmsAndAFullOneSaysSo() throws Exception {
        // Two days with two slots each; isNormal is null, then "0" on the first day, and "0", then
        // "1" on the second.
        ArrayList<TimeSlotInfo> days = new ArrayList<>();
        for (String day : new String[]{"2027-01-05", "2027-01-06"}) {
            ArrayList<TimeSlot> slots = new ArrayList<>();
            for (String free : new String[]{"0", "1"}) {
                TimeSlot slot = new TimeSlot();
                slot.setsTime(free.equals("0") ? "09:00" : "10:00");
                slot.seteTime(free.equals("0") ? "10:00" : "11:00");
                // The first day's first slot came with no status.
                slot.setIsNormal(day.endsWith("5") ? (free.equals("0") ? null : "0") : free);
                slots.add(slot);
            }
            TimeSlotInfo info = new TimeSlotInfo();
            info.setDay(day);
            info.setList(slots);
            days.add(info);
        }
        ReservationServiceActivity booking = open(new Intent(RuntimeEnvironment.getApplication(), ReservationServiceActivity.class)
                .putExtra("info", merchant(0)).putExtra("list", new ArrayList<ServiceInfo>()).putExtra("arraylist", days));
        ListView slots = booking.findViewById(R.id.listView);
        // Position 1 on the first day carries "0", which the screen refuses with a full-slot
        // toast; position 0 carries no status and starts nothing.
        slots.performItemClick(null, 1, 1);
        assertEquals("该时段已约满", toast());
        slots.performItemClick(null, 0, 0);
        assertNull(nextStarted());

        booking.findViewById(R.id.layout_selectTime).performClick();
        // Item 1 of the day dialog picks the second day, where position 1 carries "1" and opens
        // the confirm screen with the store passed in.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("2027-01-06", text(booking, R.id.tv_time));
        slots.performItemClick(null, 1, 1);
        Intent confirm = started(ConfirmOrderActivity.class);
        assertEquals("车悠悠洗车（人民广场店）", ((MerchantList) confirm.getSerializableExtra("info")).getMerchantName());
    }

    @Test
    public void unhostedClassifyFragmentListsCategoriesAndOpensTheirStores() throws Exception {
        signIn("13800000001");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ClassifyFragment classify = new ClassifyFragment();
        classify.setArguments(new android.os.Bundle());
        // The fragment is added straight into the activity's content view, and commitNow attaches
        // it before its view is read.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, classify).commitNow();
        RadioGroup categories = classify.getView().findViewById(R.id.radioGroup);
        waitFor("the categories", () -> categories.getChildCount() == 2);
        // check takes a view id, so this selects the radio child whose id is 1.
        categories.check(1);
        GridView grid = classify.getView().findViewById(R.id.gv_classify);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent stores = started(ServiceStoreActivity.class);
        assertEquals("maintain", stores.getStringExtra("type"));
        assertEquals("维修保养", stores.getStringExtra("title"));
        // The store list is opened by type and title alone, with no typeId extra.
        assertNull(stores.getStringExtra("typeId"));

        // Taken away again before its categories failed to load.
        CountDownLatch removed = new CountDownLatch(1);
        // The latch handed to failAfter for route 15 is released only after the remove has
        // committed; waitForAnswers then waits for that answer to reach a fragment that is no
        // longer attached.
        intercept(15, failAfter(removed));
        ClassifyFragment again = new ClassifyFragment();
        again.setArguments(new android.os.Bundle());
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        main.getSupportFragmentManager().beginTransaction().remove(again).commitNow();
        removed.countDown();
        waitForAnswers();
    }
}
