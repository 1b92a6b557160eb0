/*
 * Robolectric tests drive the home tab and the screens it opens against the stub server in
 * `server`, then check views, the app's shared preferences and the server's store. Each test first
 * signs in its own number; `startMain` then builds `MainActivity` and returns only once the home
 * grid holds its 8 tiles. Tests shape answers by editing the seeded JSON the store answers from,
 * or by intercepting numbered requests with handlers. They bridge gaps the test runtime leaves:
 * results between screens are passed back by hand, and pull-to-refresh is replayed by reflection.
 * Asynchronous replies are awaited with `waitFor` and `waitForAnswers`, and timers are advanced
 * through the main looper's clock.
 */
package com.altania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.altania.activity.AdvertActivity;
import com.altania.activity.CityPickerActivity;
import com.altania.activity.GoodsWebViewActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.NewWebActivity;
import com.altania.activity.ScanActivity;
import com.altania.activity.ServiceStoreActivity;
import com.altania.activity.UInformationActivity;
import com.altania.activity.UShopActivity;
import com.altania.activity.UUMoveCodeNumberActivity;
import com.altania.adapter.GoodsAdapter;
import com.altania.caruu.R;
import com.altania.entity.GoodsDetail;
import com.altania.fragment.FamilyLifeFragment;
import com.altania.fragment.HomeFragment;
import com.altania.fragment.PartsAndAccessoriesFragment;
import com.altania.utils.Security;
import com.altania.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home tab and what it opens: home data and its cache, city, service grid, news, U shop,
 * version check, lottery, advert and scan.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    /**
     * These are the preferences the app itself writes, so tests read `skinVersion`, `homeinfo`,
     * `lat`, `lng` and `token` from the same store.
     */
    private static SharedPreferences prefs() {
        return Utils.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The screen the app started next, at once (no waiting), which must be of the given type. */
    private static Intent startedNext(Class<?> type) {
        // A null intent fails the test with the expected screen's simple name in the message; a
        // different screen fails the class-name comparison, because the full class name is
        // compared.
        Intent intent = nextStarted();
        assertNotNull("nothing opened, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the app's main screen, signed in, and waits for the home grid. */
    private static MainActivity startMain() {
        // `setup()` runs the activity through create, start, resume and visible, so the home
        // fragment's view exists before the lookup below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = homeView(main).findViewById(R.id.gv_homeclassify);
        // The grid's adapter is bound only after the home reply is handled, so waiting for exactly
        // 8 items guarantees callers can click tiles at positions 0, 2 and 6 straight away.
        waitFor("the home grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        return main;
    }

    private static View homeView(MainActivity main) {
        return tab(main, HomeFragment.class);
    }

    /**
     * The fragment manager's current fragments are searched, and the first instance of the type
     * wins. A missing fragment fails the test rather than returning null, so callers never need a
     * null check.
     */
    private static View tab(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The page the web screen's X5 view loaded into the system WebView it wraps. */
    private static String loadedUrl(Activity web) {
        // The layout holds an X5 web view; its `getView()` is cast to the platform `WebView` so
        // the Robolectric shadow can report the last URL passed to `loadUrl`.
        com.tencent.smtt.sdk.WebView x5 = web.findViewById(R.id.web);
        return Shadows.shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl();
    }

    /** The news lines the home ticker holds (a TextSwitcher's two views). */
    private static List<String> ticker(MainActivity main) {
        // Both children are read because which one is current depends on how far the switcher has
        // cycled. Calling `contains` on the pair is therefore independent of the animation's
        // timing.
        TextSwitcher ticker = homeView(main).findViewById(R.id.autotext);
        return Arrays.asList(((TextView) ticker.getChildAt(0)).getText().toString(),
                ((TextView) ticker.getChildAt(1)).getText().toString());
    }

    /** A view of a popup window the activity shows, or null. */
    private static View popupView(Activity activity, int id) {
        // Popups are separate windows added through the window manager, outside the activity's
        // view tree, so the shadow's list of added root views is searched instead. The first root
        // containing the id wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view.findViewById(id) != null) return view.findViewById(id);
        }
        return null;
    }

    private static void idleFor(long millis) {
        // This advances the main looper's fake clock and runs every posted or delayed task that
        // falls due within that span, for example the advert's countdown.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scrolls to the end and lifts the finger, as a user paging down. */
    private static void scrollToEnd(ScrollView scrollView) {
        // `scrollTo` is clamped to the scrollable range, so scrolling by the content height lands
        // on the bottom. Scrolling alone delivers no touch, so a synthetic ACTION_UP is fed to
        // `onTouchEvent` as a lifted finger would be. The following 100 ms let posted work run.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
        long now = SystemClock.uptimeMillis();
        scrollView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(100);
    }

    /** A user's pull on the home tab ends in the refresh listener (the spinner's animation does not run here). */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // `setRefreshing(true)` only shows the spinner and never calls the listener. The private
        // listener is therefore read by reflection and invoked directly, reproducing the state a
        // finished pull leaves.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void homeShowsServerDataKeepsItsCacheAndReloadsANewSkin() throws Exception {
        // Each test signs in a distinct number, so the users and data it changes in the store stay
        // apart from those of other tests.
        signIn("13800000401");
        MainActivity main = startMain();
        assertTrue(ticker(main).contains("车悠悠上线啦，会员洗车享85折"));
        assertTrue(visibleTexts(homeView(main).findViewById(R.id.gv_homeclassify)).contains("推广赚钱"));
        // The first home reply saves skin version "1"; later starts compare the server's version
        // against this saved value.
        assertEquals("1", prefs().getString("skinVersion", ""));

        // New home data under the same skin version: the next start shows the cache.
        JSONObject home = server.store.seed("home.json").getJSONObject("home");
        home.put("news", Arrays.asList("周末洗车不排队"));
        MainActivity next = startMain();
        // Waiting until the latest dialog is no longer showing marks the point where the home
        // reply has been handled. Without it, the negative assertion below could pass only because
        // the reply had not yet arrived.
        waitFor("the home reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ticker(next).contains("车悠悠上线啦，会员洗车享85折"));
        assertFalse(ticker(next).contains("周末洗车不排队"));

        // A new skin version: pull-to-refresh draws the new data and caches it.
        home.put("skinVersion", "2");
        pullToRefresh(homeView(next).findViewById(R.id.swipe));
        waitFor("the new home data", () -> ticker(next).contains("周末洗车不排队"));
        assertEquals("2", prefs().getString("skinVersion", ""));
        assertTrue(prefs().getString("homeinfo", "").contains("周末洗车不排队"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp") // a tall screen: the picker's header and first letters all show
    public void cityLabelShowsTheFixAndThePickedCity() throws Exception {
        signIn("13800000402");
        MainActivity main = startMain();
        TextView city = homeView(main).findViewById(R.id.tv_back);
        // The label switches to the fix's city once it arrives, and the fix is also saved as
        // strings, for example lat "31.2304" and lng "121.4737".
        waitFor("the location fix", () -> "上海市".equals(city.getText().toString()));
        assertEquals("31.2304", prefs().getString("lat", ""));
        assertEquals("121.4737", prefs().getString("lng", ""));
        assertEquals("上海市", prefs().getString("locationCity", ""));

        city.performClick();
        CityPickerActivity picker = launch(startedNext(CityPickerActivity.class));
        ((GridView) picker.findViewById(R.id.item_header_city_gridview)).performItemClick(null, 1, 1);
        assertEquals("深圳", city.getText().toString());
        assertTrue(picker.isFinishing());

        city.performClick();
        picker = launch(startedNext(CityPickerActivity.class));
        // The indexable layout's first child is its RecyclerView, where letter headers and city
        // rows share one list. The order of the texts therefore checks that each city sits under
        // its letter: A, then 鞍山, then B, then 北京.
        RecyclerView rows = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.indexableLayout)).getChildAt(0);
        List<String> texts = visibleTexts(rows);
        assertTrue(texts.toString(), texts.indexOf("A") < texts.indexOf("鞍山")
                && texts.indexOf("鞍山") < texts.indexOf("B") && texts.indexOf("B") < texts.indexOf("北京"));
        // Only bound children are searched; the row whose texts include 北京 is clicked. The tall
        // screen configuration ensures that row is laid out.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (visibleTexts(rows.getChildAt(i)).contains("北京")) rows.getChildAt(i).performClick();
        }
        assertEquals("北京", city.getText().toString());

        city.performClick();
        picker = launch(startedNext(CityPickerActivity.class));
        // The picker's located-city entry shows the fix, and clicking it puts 上海市 back on the home
        // label, replacing the earlier pick of 北京.
        assertEquals("上海市", text(picker, R.id.item_header_city_dw));
        picker.findViewById(R.id.item_header_city_dw).performClick();
        assertEquals("上海市", city.getText().toString());
    }

    @Test
    public void serviceGridOpensStoresWebPagesAndMoveCode() throws Exception {
        Store.User user = signIn("13800000403");
        MainActivity main = startMain();
        GridView grid = homeView(main).findViewById(R.id.gv_homeclassify);
        // Tile 0 opens the store list with its title and a `type` extra of `cleanout`; tile 6
        // opens the move-code screen with no extras checked.
        grid.performItemClick(null, 0, 0);
        Intent store = startedNext(ServiceStoreActivity.class);
        assertEquals("汽车美容", store.getStringExtra("title"));
        assertEquals("cleanout", store.getStringExtra("type"));
        grid.performItemClick(null, 6, 6);
        startedNext(UUMoveCodeNumberActivity.class);

        grid.performItemClick(null, 2, 2);
        Intent web = startedNext(NewWebActivity.class);
        String url = web.getStringExtra("url");
        // Tile 2's URL carries the user's id, a partner id and a token. The token is URL-encoded,
        // so its tail is decoded before being compared with `Security.encrypt` of the id plus the
        // partner id under the key.
        String prefix = "https://bl.cx580.com/illegal?user_id=" + user.userId + "&user_from=YOUR_PARTNER_ID&token=";
        assertTrue(url, url.startsWith(prefix));
        assertEquals(Security.encrypt(user.userId + "YOUR_PARTNER_ID", "YOUR_ENCRYPT_KEY"),
                URLDecoder.decode(url.substring(prefix.length()), "UTF-8"));
        NewWebActivity page = launch(web);
        assertEquals("违章查询", text(page, R.id.tv_title));
        // The web screen titles the page and loads exactly the URL it was given, query string and
        // all.
        assertEquals(url, loadedUrl(page));
    }

    @Test
    public void newsListOpensTheNewsPageWhichCountsTheView() throws Exception {
        signIn("13800000404");
        homeView(startMain()).findViewById(R.id.layout_uInformation).performClick();
        UInformationActivity news = launch(startedNext(UInformationActivity.class));
        ListView list = news.findViewById(R.id.listview);
        // Ten rows make up the first news page; each row shows a title and its view count, 236 for
        // the first item.
        waitFor("the first news page", () -> list.getCount() == 10);
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("夏季用车指南：空调使用的五个误区", "236")));

        list.performItemClick(null, 0, 0);
        // The page is opened for a result, which is how the list learns to reload when the page is
        // left.
        Intent web = Shadows.shadowOf(news).getNextStartedActivityForResult().intent;
        assertEquals("n01", web.getStringExtra("newsId"));
        NewWebActivity page = launch(web);
        assertEquals("资讯详情", text(page, R.id.tv_title));
        assertEquals("https://news.example/html/news.html?newsId=n01", loadedUrl(page));
        // While the page is open the store raises the first item's `newsVolume` from 236 to 237,
        // which counts the view.
        JSONObject first = server.store.seed("home.json").getJSONArray("newsList").getJSONObject(0);
        waitFor("the view to be counted", () -> "237".equals(first.getString("newsVolume")));

        page.findViewById(R.id.tv_back).performClick();
        // Robolectric does not route results between activities, so the page's result code is
        // handed to the list by hand; the list then reloads and shows 237.
        Shadows.shadowOf(news).receiveResult(web, Shadows.shadowOf(page).getResultCode(), null);
        waitFor("the list to show the new count", () -> visibleTexts(list).contains("237"));
    }

    @Test
    public void uShopListsBothMallsAndOpensAProduct() throws Exception {
        signIn("13800000405");
        homeView(startMain()).findViewById(R.id.iv_ushoppingMall).performClick();
        UShopActivity shop = launch(startedNext(UShopActivity.class));
        // Both mall fragments use the same grid id, so each grid is looked up inside its own
        // fragment's view.
        GridView parts = tab(shop, PartsAndAccessoriesFragment.class).findViewById(R.id.gv_kids);
        GridView life = tab(shop, FamilyLifeFragment.class).findViewById(R.id.gv_kids);
        waitFor("both malls", () -> parts.getCount() == 10 && life.getCount() == 6);
        assertTrue(visibleTexts(parts).containsAll(Arrays.asList("车载手机支架", "¥29.90", "月销356")));
        assertEquals("保温杯 500ml", ((GoodsDetail) life.getItemAtPosition(0)).getProductName());
        // A tile drawn again for a product with no name, price or sales shows none of the last one's.
        GoodsAdapter goods = new GoodsAdapter(shop);
        goods.addList(Arrays.asList((GoodsDetail) parts.getItemAtPosition(0), new GoodsDetail()));
        assertEquals(Arrays.asList(), visibleTexts(goods.getView(1, goods.getView(0, null, parts), parts)));

        parts.performItemClick(null, 1, 1);
        // The tapped product is passed as a Serializable extra; position 1 is p102 priced at
        // 59.00.
        GoodsDetail info = (GoodsDetail) startedNext(GoodsWebViewActivity.class).getSerializableExtra("info");
        assertEquals("p102", info.getProductId());
        assertEquals("59.00", info.getPrice());
    }

    @Test
    public void newsAndProductsPageOnScrollingToTheEnd() throws Exception {
        signIn("13800000406");
        // The list is launched directly, without the home tab, since only its paging is under
        // test.
        UInformationActivity news = launch(new Intent(RuntimeEnvironment.getApplication(), UInformationActivity.class));
        ListView list = news.findViewById(R.id.listview);
        waitFor("the first news page", () -> list.getCount() == 10);
        scrollToEnd(news.findViewById(R.id.scrollView));
        // Reaching the end loads a second page: 13 rows means 3 more after the 10. The footer then
        // reads as fully loaded because no further page follows.
        waitFor("the second news page", () -> list.getCount() == 13);
        assertTrue(visibleTexts(list).contains("二手车估价：影响车价的关键因素"));
        assertEquals("数据已全部加载", text(news, R.id.loading_text));

        UShopActivity shop = launch(new Intent(RuntimeEnvironment.getApplication(), UShopActivity.class));
        View partsTab = tab(shop, PartsAndAccessoriesFragment.class);
        GridView parts = partsTab.findViewById(R.id.gv_kids);
        waitFor("the first product page", () -> parts.getCount() == 10);
        scrollToEnd(partsTab.findViewById(R.id.scrollView));
        // The second product page brings 2 more items (10 + 2 = 12). Index 11 is the last one,
        // p112, and the footer shows that everything is loaded.
        waitFor("the second product page", () -> parts.getCount() == 12);
        assertEquals("p112", ((GoodsDetail) parts.getItemAtPosition(11)).getProductId());
        assertEquals("数据已全部加载", text(partsTab, R.id.loading_text));
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed version name is set to 1.0.9 before any screen starts. With the server
        // reporting the same value, the first start must offer nothing.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";
        JSONObject version = server.store.seed("home.json").getJSONObject("version");
        version.put("versionValue", "1.0.9");
        signIn("13800000407");
        startMain();
        waitFor("the home reply", () -> !ShadowDialog.getLatestDialog().isShowing());

        // As plain strings, "1.0.10" sorts before "1.0.9", because at the fifth character '1' is
        // less than '9'. The offer must appear all the same, which the assertions below require.
        version.put("versionValue", "1.0.10");
        version.put("versionNo", "V1.0.10");
        startMain();
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本V1.0.10", Shadows.shadowOf(offer).getTitle().toString());
        // Exactly one alert dialog has been shown, so the offer appears once and no offer was made
        // at the equal version.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, so the download intent is recorded before it is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent download = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(version.getString("versionUrl"), download.getDataString());
    }

    @Test
    public void lotteryPopupOpensTheLotteryPageOncePerUser() throws Exception {
        signIn("13800000408");
        MainActivity main = startMain();
        // The lottery popup is a separate window over the main screen, found through the window
        // manager.
        View lottery = popupView(main, R.id.iv_lotterydraw);
        assertNotNull("the lottery popup", lottery);
        lottery.performClick();
        Intent web = startedNext(NewWebActivity.class);
        // The page URL is the server's base URL plus the lottery path and the token saved at
        // sign-in.
        String url = server.getBaseUrl() + "/html/lottery/roulette.html?token=" + prefs().getString("token", "");
        assertEquals(url, web.getStringExtra("url"));
        NewWebActivity page = launch(web);
        assertEquals("幸运大转盘", text(page, R.id.tv_title));
        assertEquals(url, loadedUrl(page));

        // A second start for the same user shows no popup, which is why the popup is described as
        // once per user.
        assertNull(popupView(startMain(), R.id.iv_lotterydraw));
    }

    @Test
    public void advertClosesByCountdownOpensItsPageAndSwallowsBack() throws Exception {
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        // Both halves of a back press are dispatched, and the advert must stay open afterwards.
        advert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(advert.isFinishing());
        advert.findViewById(R.id.layout_advert).performClick();
        assertTrue(advert.isFinishing());
        // Tapping the advert finishes it and opens its page in the web screen.
        assertEquals("https://www.baidu.com/", startedNext(NewWebActivity.class).getStringExtra("url"));

        AdvertActivity waited = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        // After 2000 ms of looper time the advert is still open, and another 1000 ms (3000 in
        // total) finishes it, so the countdown ends between those two marks.
        idleFor(2000);
        assertFalse(waited.isFinishing());
        idleFor(1000);
        assertTrue(waited.isFinishing());
    }

    @Test
    public void scanFromHomeOpensTheScanner() throws Exception {
        signIn("13800000409");
        homeView(startMain()).findViewById(R.id.iv_right).performClick();
        Intent scan = startedNext(ScanActivity.class);
        // When opened from home, the scanner receives 2 in its `name` extra.
        assertEquals(2, scan.getIntExtra("name", 0));
        launch(scan);
    }

    @Test
    public void shopReloadsAndRefreshesToOneCopyOfTheProducts() throws Exception {
        signIn("13800000410");
        UShopActivity shop = launch(new Intent(RuntimeEnvironment.getApplication(), UShopActivity.class));
        View partsTab = tab(shop, PartsAndAccessoriesFragment.class);
        View lifeTab = tab(shop, FamilyLifeFragment.class);
        GridView parts = partsTab.findViewById(R.id.gv_kids);
        GridView life = lifeTab.findViewById(R.id.gv_kids);
        waitFor("both malls", () -> parts.getCount() == 10 && life.getCount() == 6);
        // The one-element array lets the handler read a state the test changes later. "busy"
        // answers with a failure, "down" throws, and any other value returns null, which the final
        // counts show lets the normal lists through.
        String[] state = {"busy"};
        StubServer.Handler busyOrDown = r -> {
            if ("down".equals(state[0])) throw new IllegalStateException("the server is down");
            return "busy".equals(state[0]) ? StubServer.fail("系统繁忙") : null;
        };
        // One handler serves both intercepted requests, so a single state switch controls both of
        // them.
        intercept(8, busyOrDown);
        intercept(19, busyOrDown);

        SwipeRefreshLayout swipe = lifeTab.findViewById(R.id.swipe);
        // A refresh answered "busy" must still stop the spinner.
        pullToRefresh(swipe);
        waitForAnswers();
        assertFalse(swipe.isRefreshing());

        // A later page fails, then reload; a refresh fails, then reload.
        state[0] = "down";
        scrollToEnd(partsTab.findViewById(R.id.scrollView));
        pullToRefresh(swipe);
        waitForAnswers();
        state[0] = "up";
        // Once the server is back up, reloading both tabs must end at 10 and 6 items. These are
        // single copies, not lists doubled by the earlier partial loads.
        partsTab.findViewById(R.id.tv_reload_handle).performClick();
        lifeTab.findViewById(R.id.tv_reload_handle).performClick();
        waitForAnswers();
        assertEquals(10, parts.getCount());
        assertEquals(6, life.getCount());
    }

    @Test
    public void homeAndShopLeftBeforeTheirAnswersDropThemAndStopTheTicker() throws Exception {
        signIn("13800000411");
        // The controller is kept so the screen can be taken through pause, stop and destroy later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View home = homeView(main.get());
        TextSwitcher ticker = home.findViewById(R.id.autotext);
        ActivityController<UShopActivity> shop = Robolectric.buildActivity(UShopActivity.class).setup();
        View life = tab(shop.get(), FamilyLifeFragment.class);
        waitFor("home and products", () -> ((GridView) home.findViewById(R.id.gv_homeclassify)).getCount() == 8
                && ((GridView) life.findViewById(R.id.gv_kids)).getCount() == 6);

        // A shop refresh's product list and a failing home refresh answer once both screens are
        // closed; the ticker of the home left stops.
        CountDownLatch left = new CountDownLatch(1), asked = new CountDownLatch(1);
        // This request counts down `asked` once it reaches the server, then waits on `left` before
        // answering. That way the shop refresh's list is still in flight when both screens are
        // destroyed.
        intercept(19, r -> {
            asked.countDown();
            hold(left);
            return null;
        });
        // The home refresh is made to fail, and it answers only after `left` opens.
        intercept(6, failAfter(left));
        pullToRefresh(life.findViewById(R.id.swipe));
        waitFor("the refresh's product list", () -> asked.getCount() == 0);
        pullToRefresh(home.findViewById(R.id.swipe));
        main.pause().stop().destroy();
        shop.pause().stop().destroy();
        // The ticker text is captured at destruction time. After the late answers and 10 s of
        // looper time it must be unchanged, which shows that the left home stopped cycling it.
        CharSequence news = ((TextView) ticker.getCurrentView()).getText();
        left.countDown();
        waitForAnswers();
        idleFor(10000);
        assertEquals(news, ((TextView) ticker.getCurrentView()).getText());

        // A shop closed at once, before its first lists failed.
        CountDownLatch closed = new CountDownLatch(1);
        intercept(8, failAfter(closed));
        // This shop is built and torn down at once, so its first list request, held by `closed`,
        // fails only after destroy.
        Robolectric.buildActivity(UShopActivity.class).setup().pause().stop().destroy();
        closed.countDown();
        // The test passes only if delivering those late failures to the destroyed shop throws
        // nothing.
        waitForAnswers();
    }
}
