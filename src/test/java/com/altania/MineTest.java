/*
 * Robolectric tests that drive the Mine tab of MainActivity, and the settings screens behind it,
 * against the stub server that ServerTest provides. Each test signs in a user held in the server's
 * store and edits that store to set what the server answers. It then taps views and checks texts,
 * toasts, started intents and what the store received. mineTab must come first in each flow: it
 * waits until the user's data has reached shared preferences, then drains the intents started on
 * the way, so later nextStarted calls see only what the test's own taps opened. open, touch,
 * feedback and pick build on that state.
 */
package com.altania;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.activity.AddPhotoActivity;
import com.altania.activity.CertificationActivity;
import com.altania.activity.ChoosePaymentMethodActivity;
import com.altania.activity.CommonProblemActivity;
import com.altania.activity.FeedBackResultActivity;
import com.altania.activity.FeedbackActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.MyExtensionCodeActivity;
import com.altania.activity.NewWebActivity;
import com.altania.activity.OrderManagementActivity;
import com.altania.activity.PersonnelInformationActivity;
import com.altania.activity.SetActivity;
import com.altania.activity.ShoppingCartActivity;
import com.altania.activity.WalletActivity;
import com.altania.caruu.R;
import com.altania.utils.ConstantUtils;
import com.altania.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Mine tab (header, pull to reload, entries), feedback with photos and the common problems. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends ServerTest {

    /**
     * Encodes a blank 60 by 40 bitmap as PNG, giving real image bytes that the store can keep and
     * that BitmapFactory can decode again; PNG is lossless, so the quality of 100 has no effect.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The main screen of a signed-in user, its data (39) saved, on the Mine tab. */
    static MainActivity mineTab(Store.User user) {
        // setup() runs create, start and resume, so the screen sends its first requests here; the
        // wait passes only once the promoteCode saved in shared preferences equals the one the
        // store holds for this user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the user's data", () -> user.promoteCode.equals(Utils.getSharedPreferences(main).getString("promoteCode", "")));
        main.findViewById(R.id.rb_mine).performClick();
        waitFor("the Mine tab", () -> main.findViewById(R.id.tv_userName) != null);
        while (nextStarted() != null) ;
        return main;
    }

    /** Taps a view and starts the screen it opens. */
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        // The assignment at the call site casts the launched activity to T, so a tap that opens a
        // different screen than expected fails there with a ClassCastException.
        from.findViewById(id).performClick();
        return launch(nextStarted());
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at the view's horizontal centre and the given y, with down time and
        // event time both set to now and meta state 0; it is recycled after dispatch, so it must
        // not be kept.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Checks the header built from the store's data, then changes the store and pulls the header
     * down to see it reload.
     */
    @Test
    public void mineHeaderShowsServerDataAndReloadsOnPull() {
        Store.User user = signIn("13800000011");
        // saveFile keeps the PNG bytes, and the id it returns becomes the avatar that the header
        // downloads and shows.
        user.picture = server.store.saveFile(png());
        MainActivity main = mineTab(user);
        View scroll = main.findViewById(R.id.headZoomScrollView);
        assertTrue(visibleTexts(scroll).containsAll(Arrays.asList(
                "13800000011", "普通会员", "开通会员", "未认证", "动态 0", user.promoteCode)));
        waitFor("the avatar from the server", () -> ((android.widget.ImageView) main.findViewById(R.id.iv_head)).getDrawable() != null);

        // The screen sees these store changes only after a reload; level 3 and isRealName 1 are
        // expected to show as the diamond tier and as real-name verified.
        user.nickName = "小悠";
        user.level = 3;
        user.expireDate = "2027-06-30";
        user.isRealName = 1;
        server.store.dynamicCount = u -> 5;
        // The four events make the scroll view see a downward pull from y 10 to y 400, 390 pixels,
        // before the release.
        touch(scroll, MotionEvent.ACTION_DOWN, 10);
        touch(scroll, MotionEvent.ACTION_MOVE, 10);
        touch(scroll, MotionEvent.ACTION_MOVE, 400);
        touch(scroll, MotionEvent.ACTION_UP, 400);
        waitFor("the header reloaded", () -> "小悠".equals(text(main, R.id.tv_userName)));
        assertTrue(visibleTexts(scroll).containsAll(Arrays.asList(
                "钻石会员", "会员续费", "2027-06-30到期", "已实名", "动态 5")));

        // Once the user is verified, the certification entry only shows a toast and starts no
        // screen.
        main.findViewById(R.id.layout_certification).performClick();
        assertEquals("您已完成实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    /**
     * Each row pairs a clickable view id with the activity it must open and, where not null, an
     * extra key with its expected value; the four order entries differ only in the type extra, 1
     * to 4.
     */
    @Test
    public void mineEntriesOpenTheirScreens() {
        Store.User user = signIn("13800000012");
        MainActivity main = mineTab(user);
        Object[][] entries = {
                {R.id.layout_allOrders, OrderManagementActivity.class, "type", 1},
                {R.id.layout_pendingMayment, OrderManagementActivity.class, "type", 2},
                {R.id.layout_waitForService, OrderManagementActivity.class, "type", 3},
                {R.id.layout_waitReceiptGoods, OrderManagementActivity.class, "type", 4},
                {R.id.layout_wallet, WalletActivity.class, null, null},
                {R.id.layout_myShoppingCart, ShoppingCartActivity.class, null, null},
                {R.id.layout_promoteCode, MyExtensionCodeActivity.class, null, null},
                {R.id.layout_setting, SetActivity.class, null, null},
                {R.id.layout_certification, CertificationActivity.class, null, null},
                {R.id.tv_openMember, ChoosePaymentMethodActivity.class, null, null},
                {R.id.layout_myDynamics, PersonnelInformationActivity.class, "userId", user.userId},
        };
        // No started screen is launched here, so the Mine tab stays on top and each click's intent
        // is the next one started.
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Intent intent = nextStarted();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            if (entry[2] != null) assertEquals(entry[3], intent.getExtras().get((String) entry[2]));
        }
    }

    /** Feedback from the Mine tab's settings, with n pictures on the device chosen in the album. */
    static FeedbackActivity feedback(Store.User user, int pictures) throws Exception {
        // Inserts n image rows into MediaStore, then writes a PNG to the path each row reports in
        // DATA, creating its folder first, so the album lists real, decodable pictures before
        // settings and then feedback are opened from the Mine tab.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < pictures; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The inserted row's uri is queried for its DATA column only; try-with-resources
            // closes the cursor after the file is written.
            try (Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(png());
                }
            }
        }
        SetActivity set = open(mineTab(user), R.id.layout_setting);
        return open(set, R.id.layout_feedback);
    }

    /** Taps the add cell, the album item, the pictures at these positions and 完成; returns the album. */
    static AddPhotoActivity pick(FeedbackActivity feedback, int... positions) throws Exception {
        GridView grid = feedback.findViewById(R.id.gridview);
        // The add cell is found as the last child view, so the grid must first have one child for
        // each adapter item.
        waitFor("the photo grid", () -> grid.getChildCount() == grid.getAdapter().getCount());
        // With no picture chosen yet, the add cell is the only item, at position 0.
        int add = grid.getChildCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        // The add cell opens a popup, and its pick item starts the album screen for a result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_pickPhoto).performClick();
        Intent intent = Shadows.shadowOf(feedback).getNextStartedActivity();
        AddPhotoActivity album = launch(intent);
        GridView photos = album.findViewById(R.id.gridview);
        // Items are clicked with a null view and the position doubling as the row id.
        for (int position : positions) photos.performItemClick(null, position, position);
        album.findViewById(R.id.btn_finish).performClick();
        // The album's result code is handed back to feedback by hand, without data, using the same
        // intent that started the album.
        Shadows.shadowOf(feedback).receiveResult(intent, Shadows.shadowOf(album).getResultCode(), null);
        waitFor("the grid", () -> true);
        return album;
    }

    /**
     * The successful path: two photos, text and a contact phone reach the store, and the result
     * screen opens.
     */
    @Test
    public void feedbackWithPhotosIsStoredAndShowsResult() throws Exception {
        Store.User user = signIn("13800000013");
        FeedbackActivity feedback = feedback(user, 3);
        pick(feedback, 0, 2);
        // Two of the three pictures are chosen, so the counter reads 2.
        assertEquals("2", text(feedback, R.id.tv_photoNum));
        ((TextView) feedback.findViewById(R.id.et_content)).setText("洗车预约时间能否再多一些");
        // The counter counts characters: the text has 12 Chinese characters, so it shows 12.
        assertEquals("12", text(feedback, R.id.tv_conent_length));
        ((TextView) feedback.findViewById(R.id.et_contactNumber)).setText("13900000000");
        feedback.findViewById(R.id.btn_feedback).performClick();
        // A one-slot array lets the lambda keep the intent it took, since a lambda cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        waitFor("the result screen", () -> (started[0] = nextStarted()) != null);
        assertEquals(FeedBackResultActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(feedback.isFinishing());

        // The first stored feedback holds the request's fields; each picture id must map to stored
        // bytes that decode back into a bitmap, proving that the uploads were real images.
        Map<String, Object> sent = server.store.feedbacks.get(0);
        assertEquals(user.userId, sent.get("userId"));
        assertEquals("洗车预约时间能否再多一些", sent.get("coupleText"));
        assertEquals("13900000000", sent.get("phone"));
        List<?> pictures = (List<?>) sent.get("pictures");
        assertEquals(2, pictures.size());
        for (Object id : pictures) assertNotNull(android.graphics.BitmapFactory.decodeByteArray(
                server.store.files.get(id), 0, server.store.files.get(id).length));

        FeedBackResultActivity result = launch(started[0]);
        assertTrue(visibleTexts(result.getWindow().getDecorView()).contains("提交成功"));
        result.findViewById(R.id.btn_back).performClick();
        assertTrue(result.isFinishing());
    }

    /**
     * Every refusal here must leave the store without feedback, start no screen and keep the
     * feedback screen open, as the last three assertions check.
     */
    @Test
    public void feedbackRulesTextLengthPhotoCountAndContactPhone() throws Exception {
        Store.User user = signIn("13800000014");
        FeedbackActivity feedback = feedback(user, 5);
        TextView content = feedback.findViewById(R.id.et_content);
        TextView phone = feedback.findViewById(R.id.et_contactNumber);

        // An empty content field is refused first, before any photo or phone check.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        // At most 4 photos: the album stops at 4, the grid loses its add cell, a removed one frees a place.
        AddPhotoActivity album = pick(feedback, 0, 1, 2, 3, 4);
        assertEquals("最多只能选择4张图片", ShadowToast.getTextOfLatestToast());
        // Five positions are tapped, but the album stops at 4, and its finish button shows 4 of 4.
        assertEquals("完成(4/4)", text(album, R.id.btn_finish));
        GridView grid = feedback.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        waitFor("the photo grid", () -> grid.getChildCount() == 4);
        // Removing the fourth cell frees one place, so the counter drops to 3 and the next album
        // offers only one pick.
        grid.getChildAt(3).findViewById(R.id.remove).performClick();
        assertEquals("3", text(feedback, R.id.tv_photoNum));
        // With one place left, position 4 fills it and position 0 is not added, so the button
        // reads 1 of 1 and the counter 4.
        album = pick(feedback, 4, 0);
        assertEquals("完成(1/1)", text(album, R.id.btn_finish));
        assertEquals("4", text(feedback, R.id.tv_photoNum));

        // More than 200 characters: a hint at once, and the server refuses it.
        char[] chars = new char[201];
        Arrays.fill(chars, '好');
        // Exactly 200 characters are accepted and counted as 200.
        content.setText(new String(chars, 0, 200));
        assertEquals("200", text(feedback, R.id.tv_conent_length));
        // A 201st character brings the limit toast, and the counter stays at 200.
        content.setText(new String(chars));
        assertEquals("输入字数已达上限", ShadowToast.getTextOfLatestToast());
        assertEquals("200", text(feedback, R.id.tv_conent_length));
        feedback.findViewById(R.id.btn_feedback).performClick();
        waitFor("the refusal", () -> "反馈内容不能超过200字".equals(ShadowToast.getTextOfLatestToast()));

        // A contact phone that is not a mobile number is refused.
        content.setText("App很好用");
        // The content is valid now, so the refusal comes from the five-digit contact phone alone.
        phone.setText("12345");
        feedback.findViewById(R.id.btn_feedback).performClick();
        waitFor("the refusal", () -> "请输入正确的联系电话".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.feedbacks.isEmpty());
        assertNull(nextStarted());
        assertFalse(feedback.isFinishing());
    }

    /**
     * Loads the FAQ list in pages, opens a question's web page, then makes a refresh fail.
     */
    @Test
    public void commonProblemsPageAndOpenTheQuestionPage() throws Exception {
        Store.User user = signIn("13800000015");
        CommonProblemActivity faq = open(open(mineTab(user), R.id.layout_setting), R.id.layout_commonProblem);
        ListView list = faq.findViewById(R.id.commentLv);
        // Ten questions plus one extra row make the first page 11 items.
        waitFor("the first page", () -> list.getAdapter().getCount() == 10 + 1);
        assertTrue(visibleTexts(list).contains("如何注册车悠悠账号？"));

        // Scrolled to the bottom and let go: the next (last) page.
        View scroll = faq.findViewById(R.id.scrollView);
        // An upward drag from y 400 to y 10 at the bottom of the scroll view, then a release, asks
        // for the next page.
        touch(scroll, MotionEvent.ACTION_DOWN, 400);
        touch(scroll, MotionEvent.ACTION_MOVE, 300);
        touch(scroll, MotionEvent.ACTION_MOVE, 10);
        touch(scroll, MotionEvent.ACTION_UP, 10);
        // Advances the main looper by 200 ms, so that work posted with a delay after the release
        // runs.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // 12 questions plus the extra row: the second page added only 2, and the list then reports
        // that all data is loaded.
        waitFor("the second page", () -> list.getAdapter().getCount() == 12 + 1);
        waitFor("the end of the list", () -> visibleTexts(list).contains("数据已全部加载"));

        // Position 11 is the twelfth question, whose page url ends in 12.
        list.performItemClick(list.getChildAt(11), 11, 11);
        Intent web = nextStarted();
        assertEquals(NewWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ConstantUtils.PATH_PROBLEM + "12", web.getStringExtra("url"));

        // A refused pull-to-refresh stops the spinner and offers the reload button.
        server.route(51, true, r -> StubServer.fail("系统繁忙"));
        SwipeRefreshLayout swipe = faq.findViewById(R.id.swipe);
        // mListener is read by reflection to call onRefresh directly without a swipe gesture;
        // setRefreshing(true) comes first, so isRefreshing being false afterward shows that the
        // error path stopped the spinner.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        waitFor("the error layout", () -> faq.findViewById(R.id.layout_dataError).getVisibility() == View.VISIBLE);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }
}
