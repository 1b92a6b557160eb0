/*
 * Robolectric tests cover membership and promotion against the stub server, using native graphics
 * so real bitmaps can be decoded as QR codes. Screens are opened through `open`, which records
 * each controller; after every test all of them are destroyed. Tests put the server in a state by
 * setting fields of a `Store.User` directly and the app in a state through its preferences, then
 * read the same user back to check balances, levels, expiry dates and referrers. `payByBalance`
 * chains the payment screen, the password screen and the hand-delivered result back to the payment
 * screen.
 */
package com.altania;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altania.activity.ChoosePaymentMethodActivity;
import com.altania.activity.InputPaymentPasswordActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.MyExtensionCodeActivity;
import com.altania.activity.MyPromotionActivity;
import com.altania.activity.NewWebActivity;
import com.altania.activity.OpenVIPMemberActivity;
import com.altania.activity.ScanActivity;
import com.altania.activity.UPromotionActivity;
import com.altania.caruu.R;
import com.altania.fragment.CaruuFragment;
import com.altania.fragment.DiamondMembersFragment;
import com.altania.fragment.GoldMemberFragment;
import com.altania.fragment.HomeFragment;
import com.altania.fragment.MineFragment;
import com.altania.pay.entity.PayInfoResult;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;
import com.altania.fragment.UActivityFragment;
import com.altania.view.ImbeddedListView;
import com.alibaba.fastjson.JSONArray;
import com.google.zxing.BinaryBitmap;
import com.tencent.smtt.sdk.WebView;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Membership and promotion: member rights, buying / upgrading / renewing a level, the promote code,
 * the commission, binding a referrer and the U activities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberTest extends ServerTest {
    /**
     * Filled by each `open` call and emptied of screens by the after-test teardown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens of one test must not hear the next test's EventBus events. */
    @After
    public void closeScreens() {
        // Every recorded controller is taken through pause, stop and destroy in lifecycle order,
        // including screens the app has already finished.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Recording the controller at creation is what makes the teardown reach every screen a
        // test opened.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> type) {
        // `started(type)` supplies the intent the app itself started for that screen, so the
        // screen receives the same extras the app passed.
        return open(type, started(type));
    }

    private static SharedPreferences sp() {
        return Utils.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The main screen once it saved the user's data (39). */
    private MainActivity main() {
        // The main screen needs no extras, so an empty intent is enough.
        MainActivity main = open(MainActivity.class, new Intent());
        // `promoteCode` lands in preferences only after the user's data is saved, so waiting on it
        // orders every later read after that reply.
        waitFor("the user's data", () -> sp().contains("promoteCode"));
        return main;
    }

    private static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of every row of a list or grid. */
    private static List<String> rows(AdapterView<?> list) {
        // Each position is built fresh through the adapter with a null convertView, so rows
        // outside the visible area are included too. For a ListView with a footer, the adapter
        // count includes that footer.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, (ViewGroup) list)));
        }
        return texts;
    }

    /** Picks a level row, the wallet and types the payment password on the screen it opens. */
    private void payByBalance(ChoosePaymentMethodActivity pay, int row, String password) {
        AdapterView<?> list = pay.findViewById(R.id.listView);
        // Clicking before the wanted row exists would select nothing, so the wait requires more
        // rows than `row`.
        waitFor("the levels", () -> list.getAdapter().getCount() > row);
        list.performItemClick(null, row, row);
        ((RadioButton) pay.findViewById(R.id.rb_purseBalance)).setChecked(true);
        // Confirming with the wallet checked opens the password screen, whose intent is taken from
        // the started list below.
        pay.findViewById(R.id.btn_confirm).performClick();
        Intent ask = started(InputPaymentPasswordActivity.class);
        InputPaymentPasswordActivity input = open(InputPaymentPasswordActivity.class, ask);
        ((EditText) input.findViewById(R.id.pwd_view)).setText(password);
        // Robolectric does not deliver results between activities, so the password screen's result
        // code and intent are passed back by hand. Payment continues from that result, and tests
        // then wait for its toast.
        shadowOf(pay).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // `getPixels` fills ARGB ints row by row, which is the format `RGBLuminanceSource`
        // expects. If no code is found, ZXing's `decode` throws, which fails the test.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void memberRightsListTheirRightsAndTheButtonFollowsTheLevel() {
        signIn("13800000001");
        main().findViewById(R.id.layout_vipNumber).performClick();
        // The screen is opened with the intent the app started from the vip row.
        OpenVIPMemberActivity rights = open(OpenVIPMemberActivity.class);
        View gold = fragmentView(rights, GoldMemberFragment.class);
        View diamond = fragmentView(rights, DiamondMembersFragment.class);
        // The gold grid holds five rights, and its list rows hold a title and its text.
        assertEquals(Arrays.asList("赠送车贴", "会员折扣", "渠道奖励", "赠送礼品", "敬请期待"),
                rows(gold.findViewById(R.id.gridView)));
        assertTrue(rows(gold.findViewById(R.id.listView)).containsAll(Arrays.asList("会员礼包", "黄金会员可领取会员专属礼包")));
        assertEquals(6, ((AdapterView<?>) diamond.findViewById(R.id.gridView)).getAdapter().getCount());
        assertTrue(rows(diamond.findViewById(R.id.listView)).contains("钻石会员享受快捷服务通道"));
        // Tapping the diamond header moves the pager to page 1.
        rights.findViewById(R.id.layout_diamondMembers).performClick();
        assertEquals(1, ((ViewPager) rights.findViewById(R.id.viewpager)).getCurrentItem());

        // The button text follows the saved `level`: one label when no level is saved, another for
        // 2 and a third for 3.
        assertEquals("立即开通", text(rights, R.id.tv_openVIP));
        rights.findViewById(R.id.tv_openVIP).performClick();
        started(ChoosePaymentMethodActivity.class);
        sp().edit().putInt("level", 2).commit();
        assertEquals("升级会员", text(open(OpenVIPMemberActivity.class, new Intent()), R.id.tv_openVIP));
        sp().edit().putInt("level", 3).commit();
        assertEquals("立即续费", text(open(OpenVIPMemberActivity.class, new Intent()), R.id.tv_openVIP));
    }

    @Test
    public void buyingGoldByBalanceRaisesTheLevelShownOnMine() {
        Store.User user = signIn("13800000002");
        // These fields are set on the store's user, so the server answers with them.
        user.payPassword = "123456";
        user.balance = new BigDecimal("500.00");
        MainActivity main = main();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        waitFor("the mine page", () -> true);
        View mine = fragmentView(main, MineFragment.class);
        TextView openMember = mine.findViewById(R.id.tv_openMember);
        assertEquals("开通会员", openMember.getText().toString());
        openMember.performClick();
        ChoosePaymentMethodActivity pay = open(ChoosePaymentMethodActivity.class);
        AdapterView<?> levels = pay.findViewById(R.id.listView);
        waitFor("the levels", () -> levels.getAdapter().getCount() == 2);
        // With no level, gold costs 198.00 and diamond 398.00, with no original price shown.
        assertEquals(Arrays.asList("黄金会员", "¥198.00", "钻石会员", "¥398.00"), rows(levels));

        payByBalance(pay, 0, "123456");
        TextView level = mine.findViewById(R.id.tv_memberName);
        waitFor("gold on the mine page", () -> "黄金会员".equals(level.getText().toString()));
        // Buying gold sets expiry 12 months from today, the same date the mine page shows.
        String expiry = LocalDate.now().plusMonths(12).toString();
        assertEquals(2, user.level);
        assertEquals(expiry, user.expireDate);
        // 500.00 − 198.00 = 302.00 left in the wallet.
        assertEquals("302.00", user.balance.toPlainString());
        assertEquals(expiry + "到期", text(mine, R.id.tv_expireDate));
        // After the purchase, the mine button switches to the upgrade label.
        assertEquals("会员升级", openMember.getText().toString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void pricesFollowTheLevelAndRenewalAndUnpaidChangesNothing() {
        Store.User user = signIn("13800000003");
        // The user is gold with 30 days left, so an extension can be told apart from a fresh year.
        String expiry = LocalDate.now().plusDays(30).toString();
        user.level = 2;
        user.expireDate = expiry;
        user.payPassword = "123456";
        user.balance = new BigDecimal("100.00");
        // The saved level must match the store's, because the screen's title and prices follow the
        // saved value.
        sp().edit().putInt("level", 2).putInt("isInitPayPassword", 1).commit();
        ChoosePaymentMethodActivity pay = open(ChoosePaymentMethodActivity.class, new Intent());
        AdapterView<?> levels = pay.findViewById(R.id.listView);
        waitFor("the levels", () -> levels.getAdapter().getCount() == 2);
        assertEquals("会员升级", text(pay, R.id.tv_title));
        // At gold, renewing gold costs 168.00 instead of 198.00, and diamond costs 200.00, which
        // is 398.00 − 198.00.
        assertEquals(Arrays.asList("黄金会员", "¥168.00", "原价：", "198.00", "钻石会员", "¥200.00", "原价：", "398.00"),
                rows(levels));
        payByBalance(pay, 0, "123456");
        // A balance of 100.00 is below 168.00, so the payment is refused.
        waitToast("余额不足");
        // A wrong password is refused as well, and neither failure touches the balance.
        payByBalance(pay, 0, "654321");
        waitToast("支付密码错误");
        assertEquals("100.00", user.balance.toPlainString());
        user.balance = new BigDecimal("200.00");
        payByBalance(pay, 0, "123456");
        waitToast("支付成功");
        // 200.00 − 168.00 = 32.00.
        assertEquals("32.00", user.balance.toPlainString());
        // The renewal extends from the current expiry (30 days out) by 12 months, not from today.
        assertEquals(LocalDate.parse(expiry).plusMonths(12).toString(), user.expireDate);
        assertEquals(2, user.level);

        user.level = 3;
        sp().edit().putInt("level", 3).commit();
        pay = open(ChoosePaymentMethodActivity.class, new Intent());
        AdapterView<?> renew = pay.findViewById(R.id.listView);
        // At diamond, only diamond is offered, as a renewal at 338.00 instead of 398.00.
        waitFor("the levels", () -> renew.getAdapter().getCount() == 1);
        assertEquals("会员续费", text(pay, R.id.tv_title));
        assertEquals(Arrays.asList("钻石会员", "¥338.00", "原价：", "398.00"), rows(renew));
        renew.performItemClick(null, 0, 0);
        ((RadioButton) pay.findViewById(R.id.rb_alipay)).setChecked(true);
        pay.findViewById(R.id.btn_confirm).performClick();
        // A cancelled and then a failed third-party payment leave the balance and expiry as they
        // were.
        waitToast("支付已取消");
        ((RadioButton) pay.findViewById(R.id.rb_weChat)).setChecked(true);
        pay.findViewById(R.id.btn_confirm).performClick();
        waitToast("支付失败");
        assertEquals("32.00", user.balance.toPlainString());
        assertEquals(LocalDate.parse(expiry).plusMonths(12).toString(), user.expireDate);
        // Only a paid answer (simulated here) closes the screen and reloads the user.
        PayInfoResult paid = new PayInfoResult();
        paid.setResult(ConstantUtils.PAYRESULT_SUCCESS);
        // The assertion on the next line relies on the event reaching the screen's subscriber
        // before `post` returns.
        EventBus.getDefault().post(paid);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void promoteCodeShowsAsTextAndQrAndCopiesSavesAndOpensCommission() throws Exception {
        Store.User user = signIn("13800000004");
        MainActivity main = main();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        waitFor("the mine page", () -> true);
        fragmentView(main, MineFragment.class).findViewById(R.id.layout_promoteCode).performClick();
        MyExtensionCodeActivity code = open(MyExtensionCodeActivity.class);
        TextView text = code.findViewById(R.id.tv_invitationCode);
        // The text shows the store's promote code for this user.
        assertEquals(user.promoteCode, text.getText().toString());
        ImageView qr = code.findViewById(R.id.iv_promotionCode);
        // Native graphics give the image real pixels, so decoding it must return the same code.
        assertEquals(user.promoteCode, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // A long press copies the code to the clipboard and confirms with a toast.
        text.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.promoteCode, clipboard.getText().toString());
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());

        code.findViewById(R.id.btn_savePromotionCode).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The saved screen holds the QR code too.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        byte[] png = Files.readAllBytes(new File(saved).toPath());
        // The saved PNG is read back from disk and must decode to the same code as the on-screen
        // image.
        assertEquals(user.promoteCode, decode(BitmapFactory.decodeByteArray(png, 0, png.length)));

        // This link opens the promotion screen.
        code.findViewById(R.id.tv_save).performClick();
        started(MyPromotionActivity.class);
    }

    @Test
    public void scannedCodeBindsTheReferrerWhoThenEarnsCommission() throws Exception {
        // The referrer is a separate store user, whose promote code is scanned below.
        Store.User referrer = server.store.addUser("13800000051", "secret1");
        Store.User user = signIn("13800000052");
        user.payPassword = "123456";
        user.balance = new BigDecimal("500.00");
        MainActivity main = main();
        fragmentView(main, HomeFragment.class).findViewById(R.id.iv_right).performClick();
        ScanActivity scan = open(ScanActivity.class);
        scan.onScanQRCodeSuccess(referrer.promoteCode); // what the camera reads from the referrer's code
        waitFor("the referrer bound", () -> referrer.userId.equals(user.referrerId));
        waitToast("绑定推荐人成功");

        // An unknown code, the user's own code and a second bind are each refused with their own
        // toast. The repeat check only applies because the first bind has already succeeded.
        scan.onScanQRCodeSuccess("12345");
        waitToast("推荐码不存在");
        scan.onScanQRCodeSuccess(user.promoteCode);
        waitToast("不能绑定自己的推荐码");
        scan.onScanQRCodeSuccess(referrer.promoteCode);
        waitToast("您已绑定推荐人");

        // Only the saved flag is set here; the password itself is set on the store user above.
        sp().edit().putInt("isInitPayPassword", 1).commit();
        payByBalance(open(ChoosePaymentMethodActivity.class, new Intent()), 0, "123456");
        waitToast("支付成功");
        // Gold costs 198.00, and the referrer's commission of 19.80 is 10% of that.
        assertEquals("19.80", referrer.balance.toPlainString());
        assertEquals("2", server.store.bills.get(server.store.bills.size() - 1).type);

        // Switching the saved token to the referrer's makes the promotion screen load the
        // referrer's data.
        sp().edit().putString("token", server.store.signIn(referrer)).commit();
        MyPromotionActivity promotion = open(MyPromotionActivity.class, new Intent());
        AdapterView<?> list = promotion.findViewById(R.id.listView);
        waitFor("the promoted users", () -> list.getAdapter().getCount() == 1);
        assertEquals("19.80", text(promotion, R.id.tv_totalCommission));
        assertEquals("1", text(promotion, R.id.tv_promotionNumber));
        // The single row starts with the buyer's number, the commission and the level bought.
        assertEquals(Arrays.asList("13800000052", "+19.80", "黄金会员"), rows(list).subList(0, 3));
    }

    @Test
    public void uActivitiesListByTypeWithBannerAndOpenTheirPage() {
        signIn("13800000006");
        MainActivity main = main();
        ((RadioButton) main.findViewById(R.id.rb_caruu)).setChecked(true);
        waitFor("the caruu page", () -> true);
        fragmentView(main, CaruuFragment.class).findViewById(R.id.layout_uActivity).performClick();
        UPromotionActivity activities = open(UPromotionActivity.class);
        List<AdapterView<?>> lists = new ArrayList<>();
        // Fragments are matched by their `uactivity` argument, so `lists` is ordered 4, 0, 1
        // whatever order the manager holds them in.
        for (String type : new String[]{"4", "0", "1"}) {
            for (Fragment fragment : activities.getSupportFragmentManager().getFragments()) {
                if (type.equals(fragment.getArguments().getString("uactivity"))) {
                    lists.add(fragment.getView().findViewById(R.id.commentLv));
                }
            }
        }
        // A count of 3 covers two activities plus the footer, because `rows` counts through the
        // list's wrapping adapter.
        waitFor("three lists", () -> lists.stream().allMatch(l -> l.getAdapter().getCount() == 3));
        assertEquals(Arrays.asList("会员洗车节", "活动期间黄金、钻石会员线上预约洗车再享优惠", "活动时间：2020-01-01 至 2099-12-31",
                "报名中", "车友自驾游", "周末车友结伴自驾，线下集合出发", "活动时间：2099-01-01 至 2099-01-31", "未开始", "数据已全部加载"),
                rows(lists.get(0)));
        assertTrue(rows(lists.get(1)).contains("推荐好友赢佣金"));
        assertTrue(rows(lists.get(2)).containsAll(Arrays.asList("春季保养讲座", "报名结束")));
        ViewPager banner = (ViewPager) ((ViewGroup) activities.findViewById(R.id.bannerView)).getChildAt(0);
        // The banner's first child is its pager, which holds 2 pages.
        assertEquals(2, banner.getAdapter().getCount());

        lists.get(0).performItemClick(null, 0, 0);
        NewWebActivity web = open(NewWebActivity.class);
        // The X5 view reports the activity page built from the server's base URL.
        assertEquals(server.getBaseUrl() + "/activity/1.html", ((WebView) web.findViewById(R.id.web)).getUrl());
    }

    @Test
    public void uActivityPageThatFailsEndsTheLoadingFooter() throws Exception {
        signIn("13800000007");
        JSONArray activities = server.store.seed("members.json").getJSONArray("activities");
        // The first activity plus 9 copies make 10, so the first page is full and scrolling asks
        // for page 2.
        for (int i = 0; i < 9; i++) activities.add(activities.get(0));
        // Only the request for page 2 fails, and it answers "busy".
        intercept(11, r -> "2".equals(r.get("pageNum")) ? StubServer.fail("系统繁忙") : null);
        View recommended = fragmentView(open(UPromotionActivity.class, new Intent()), UActivityFragment.class);
        ImbeddedListView list = recommended.findViewById(R.id.commentLv);
        // The footer is subtracted so that only activity rows are counted.
        waitFor("the first page", () -> list.getCount() - list.getFooterViewsCount() == 10);
        // `scrollTo` clamps to the bottom, so an oversized offset simply reaches the end.
        recommended.findViewById(R.id.scrollView).scrollTo(0, 100000);
        waitToast("系统繁忙");
        // After the failure the list is no longer loading, so the footer stops and a later scroll
        // can ask again.
        assertFalse(list.isLoading());
    }
}
