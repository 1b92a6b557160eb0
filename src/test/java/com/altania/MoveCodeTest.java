/*
 * Robolectric tests of the move-car code feature against the stub server. They mix taps in the app
 * with form requests posted straight to the server's API, either as the signed-in user or as
 * another user. post builds those requests, codeOf reads a user's code back, withCode gives a user
 * a code by buying one sticker from balance, and stickerUrl builds the text a sticker's QR code
 * holds. main, scanFromHome and callPopup reach the screens under test. Tests then check both what
 * the screens show and what codeOf or the store reports from the server.
 */
package com.altania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.altania.activity.ApplyUUMovingCodeActivity;
import com.altania.activity.CallMovingCodeActivity;
import com.altania.activity.ChangePhoneNumberActivity;
import com.altania.activity.InputPaymentPasswordActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.MoveCarCodePaymentActivity;
import com.altania.activity.RechargeActivity;
import com.altania.activity.ScanActivity;
import com.altania.activity.UUMoveCodeNumberActivity;
import com.altania.caruu.R;
import com.altania.entity.ScanMCCode;
import com.altania.entity.ScanMCInfoResult;
import com.altania.fragment.HomeFragment;
import com.altania.net.NetMarket;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: my move-car code, its switches and phone, ordering code stickers, scanning a code and calling its owner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoveCodeTest extends ServerTest {

    /** A request of the user's straight to the server, as another device of the user would send it. */
    static String post(Store.User user, int index, String... fields) throws Exception {
        // Every form carries sign=test; the remaining fields are read in name, value pairs, so an
        // odd count throws ArrayIndexOutOfBoundsException at fields[i + 1].
        FormBody.Builder form = new FormBody.Builder().add("sign", "test");
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        // The index selects the API path in NetMarket.NETAPI_URLS, and the token header comes from
        // signing the user into the store on each call.
        Request request = new Request.Builder().url(server.getBaseUrl() + NetMarket.NETAPI_URLS[index])
                .header("token", server.store.signIn(user)).post(form.build()).build();
        // The try block closes the response after its body has been read as a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The user's code as the server keeps it (69). */
    static ScanMCCode codeOf(Store.User user) throws Exception {
        // Parses the JSON answer of request 69 into ScanMCInfoResult with FastJsonUtils and
        // returns its AxnDto, whose isAxn, isMay, mcCode and phone the tests compare.
        return FastJsonUtils.getSingleBean(post(user, 69), ScanMCInfoResult.class).getData().getAxnDto();
    }

    /** The user after buying one code sticker by balance (40), so the server gave them a code. */
    static Store.User withCode(Store.User user) throws Exception {
        // Gives the user a pay password and an 18.00 balance in the store, then posts an order for
        // one MARK_MOVECODE product with pay channel 3 and that password; the answer is not
        // checked.
        user.payPassword = "123456";
        user.balance = new BigDecimal("18.00");
        post(user, 40, "payChannel", "3", "payPassword", "123456", "productStr", ConstantUtils.MARK_MOVECODE,
                "productNumStr", "1");
        return user;
    }

    /** The URL printed as the QR code on the code's stickers. */
    static String stickerUrl(String mcCode) {
        // The test that scans a URL with from=sticker first shows the code parameter need not come
        // first, while a URL with only id=1 is rejected.
        return NetMarket.BASE_URL + "/movecode?" + ConstantUtils.PARAM_SYMBOL + mcCode;
    }

    /** The call popup once it shows the number to call. */
    static View callPopup() {
        // Polls until the latest popup window exists and contains tv_call, then returns that
        // popup's content view.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("the number to call", () -> app.getLatestPopupWindow() != null
                && app.getLatestPopupWindow().getContentView().findViewById(R.id.tv_call) != null);
        return app.getLatestPopupWindow().getContentView();
    }

    static MainActivity main() throws Exception {
        // Unlike MineTest.mineTab, this waits only for the promoteCode key to exist, not for a
        // particular value.
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("the user's data", () -> Utils.getSharedPreferences(main).contains("promoteCode"));
        return main;
    }

    static ScanActivity scanFromHome() throws Exception {
        MainActivity main = main();
        // Only the HomeFragment's iv_right is clicked; it must start ScanActivity with the name
        // extra set to 2.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) fragment.getView().findViewById(R.id.iv_right).performClick();
        }
        Intent intent = started(ScanActivity.class);
        assertEquals(2, intent.getIntExtra("name", 0));
        return launch(intent);
    }

    /**
     * Opens the code screen from the home grid, then checks that each switch click is stored on
     * the server.
     */
    @Test
    public void myCodeOpensFromHomeAndItsSwitchesChangeTheServer() throws Exception {
        Store.User user = withCode(signIn("13800000001"));
        MainActivity main = main();
        GridView grid = main.findViewById(R.id.gv_homeclassify);
        // The grid must hold its 8 items before item 6, the move-car code entry, is tapped.
        waitFor("the home grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        grid.performItemClick(null, 6, 6);

        UUMoveCodeNumberActivity code = launch(started(UUMoveCodeNumberActivity.class));
        waitFor("the code", () -> "13800000001".equals(text(code, R.id.tv_phoneNumber)));
        CheckBox enabled = code.findViewById(R.id.cb_enableMoveCode), privacy = code.findViewById(R.id.cb_enablePrivacyNumber);
        assertTrue(enabled.isChecked());
        assertFalse(privacy.isChecked());
        // Each click must bring its toast and change the server: privacy sets isAxn to 1, and
        // turning the code off sets isMay to 0.
        privacy.performClick();
        waitToast("已开启隐私号码");
        assertTrue(privacy.isChecked());
        assertEquals(1, codeOf(user).getIsAxn());
        enabled.performClick();
        waitToast("挪车码已关闭");
        assertFalse(enabled.isChecked());
        assertEquals(0, codeOf(user).getIsMay());

        code.findViewById(R.id.tv_recharge).performClick();
        started(RechargeActivity.class);
    }

    @Test
    public void aSwitchTheServerRefusesStaysAsTheServerHasIt() throws Exception {
        // Request 73 with isMay 0 disables the code on the server before the screen opens, so the
        // screen loads it as disabled.
        Store.User user = withCode(signIn("13800000001"));
        post(user, 73, "mcCode", codeOf(user).getMcCode(), "isMay", "0");
        UUMoveCodeNumberActivity code = launch(new Intent(RuntimeEnvironment.getApplication(), UUMoveCodeNumberActivity.class));
        CheckBox privacy = code.findViewById(R.id.cb_enablePrivacyNumber);
        waitFor("the code", () -> code.findViewById(R.id.layout_enable).isShown());
        privacy.performClick();
        // While the code is off, privacy is refused, and isAxn on the server stays 0.
        waitToast("请先开启挪车码");
        assertFalse(privacy.isChecked());
        assertEquals(0, codeOf(user).getIsAxn());

        // A request that fails on its way leaves both switches as they were too.
        StubServer.Handler down = r -> { throw new IllegalStateException("down"); };
        server.route(72, true, down);
        server.route(73, true, down);
        CheckBox enabled = code.findViewById(R.id.cb_enableMoveCode);
        enabled.performClick();
        waitForAnswers();
        assertFalse(enabled.isChecked());
        privacy.performClick();
        waitForAnswers();
        assertFalse(privacy.isChecked());
    }

    @Test
    public void changedPhoneIsSavedAndShownOnMyCode() throws Exception {
        Store.User user = withCode(signIn("13800000001"));
        // Registers the new number as an account in the store, so it can receive the SMS code.
        server.store.addUser("13900000002", "secret1");
        UUMoveCodeNumberActivity code = launch(new Intent(RuntimeEnvironment.getApplication(), UUMoveCodeNumberActivity.class));
        waitFor("the code", () -> code.findViewById(R.id.tv_changePhoneNumber).isShown());
        code.findViewById(R.id.tv_changePhoneNumber).performClick();

        Intent asked = started(ChangePhoneNumberActivity.class);
        assertEquals(codeOf(user).getMcCode(), asked.getStringExtra("mcCode"));
        ChangePhoneNumberActivity change = launch(asked);
        ((EditText) change.findViewById(R.id.et_phoneNumber)).setText("13900000002");
        change.findViewById(R.id.tv_sendVerificationCode).performClick();
        // Waits until the store holds an SMS code under the key for this number, then types that
        // code.
        waitFor("the SMS", () -> server.store.smsCodes.containsKey("2:13900000002"));
        ((EditText) change.findViewById(R.id.et_verificationCode)).setText(server.store.smsCodes.get("2:13900000002"));
        change.findViewById(R.id.btn_change).performClick();
        waitFor("the change", change::isFinishing);
        assertEquals(1001, shadowOf(change).getResultCode());

        // The change screen's result intent, with code 1001, is handed back by hand; the code
        // screen then shows the new phone, which codeOf confirms on the server.
        shadowOf(code).receiveResult(asked, 1001, shadowOf(change).getResultIntent());
        assertEquals("13900000002", text(code, R.id.tv_phoneNumber));
        assertEquals("13900000002", codeOf(user).getPhone());
    }

    @Test
    public void stickersPaidByBalanceGiveTheUserACode() throws Exception {
        Store.User user = signIn("13800000001");
        user.payPassword = "123456";
        user.balance = new BigDecimal("100.00");
        user.level = 2;
        // The level and isInitPayPassword 1 are also written to shared preferences, so the local
        // copy matches the store before the screen opens.
        Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("level", 2).putInt("isInitPayPassword", 1).commit();
        UUMoveCodeNumberActivity code = launch(new Intent(RuntimeEnvironment.getApplication(), UUMoveCodeNumberActivity.class));
        waitFor("no code yet", () -> "您还未申请挪车码".equals(text(code, R.id.tv_phoneNumber)));
        code.findViewById(R.id.layout_operation).performClick();

        Intent applying = started(ApplyUUMovingCodeActivity.class);
        ApplyUUMovingCodeActivity apply = launch(applying);
        ((EditText) apply.findViewById(R.id.et_number)).setText("2");
        // Two stickers give a total of 30.60.
        assertEquals("合计：¥30.60", text(apply, R.id.tv_price_info));
        ((EditText) apply.findViewById(R.id.et_consignee)).setText("张三");
        ((EditText) apply.findViewById(R.id.et_contactNumber)).setText("13800000001");
        apply.findViewById(R.id.layout_deliveryAddress).performClick();
        // Each pick answers the latest dialog, one level at a time, and the three choices together
        // make the region text.
        for (int pick : new int[]{4, 1, 2}) {
            AlertDialog level = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(level).clickOnItem(pick);
        }
        assertEquals("广东省深圳市南山区", text(apply, R.id.tv_deliveryAddress));
        ((EditText) apply.findViewById(R.id.et_detailedAddress)).setText("科技园1号");
        apply.findViewById(R.id.tv_immediateApplication).performClick();

        Intent paying = started(MoveCarCodePaymentActivity.class);
        // receiveAddress is the region text joined directly with the detailed address.
        assertEquals("广东省深圳市南山区科技园1号", paying.getStringExtra("receiveAddress"));
        MoveCarCodePaymentActivity pay = launch(paying);
        // An Alipay attempt ends with a cancel toast, and the first order keeps status 1.
        pay.findViewById(R.id.rb_alipay).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        waitToast("支付已取消");
        assertEquals(1, server.store.orders.get(0).orderStatus);

        pay.findViewById(R.id.rb_purseBalance).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        // The password screen's result, 1001 with the password, is handed back by hand; paying
        // 30.60 out of 100.00 leaves 69.40.
        shadowOf(pay).receiveResult(started(InputPaymentPasswordActivity.class), 1001,
                new Intent().putExtra("paymentpassword", "123456"));
        waitFor("the payment", pay::isFinishing);
        assertEquals(new BigDecimal("69.40"), user.balance);
        // Passing 1001 back to the apply screen closes it.
        shadowOf(apply).receiveResult(paying, 1001, null);
        assertTrue(apply.isFinishing());

        UUMoveCodeNumberActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), UUMoveCodeNumberActivity.class));
        waitFor("the new code", () -> "13800000001".equals(text(again, R.id.tv_phoneNumber)));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_enableMoveCode)).isChecked());
    }

    @Test
    public void qrPictureOfAnothersCodeFromTheAlbumOffersTheOwnersPhone() throws Exception {
        // The owner is added to the store without signing in, and gets a code; the scanning user
        // signs in only later, so the app acts as a second user.
        Store.User owner = withCode(server.store.addUser("13800000001", "secret1"));
        String url = stickerUrl(codeOf(owner).getMcCode());
        // Printed as a version 7 code: at the smallest version the reader misses about one of the
        // server's random codes in twenty; at version 7 it read all of 6000 tried.
        BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.QR_VERSION, 7));
        // Copies the bit matrix pixel by pixel into a 300 by 300 bitmap, black for set modules and
        // white otherwise, then saves it as a PNG in the cache folder.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        signIn("13800000002");
        ScanActivity scan = scanFromHome();
        // The save button asks the album for a picture with ACTION_PICK; the result hands back the
        // PNG's file uri.
        scan.findViewById(R.id.tv_save).performClick();
        Intent album = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // A readable code opens the call screen and closes the scanner.
        CallMovingCodeActivity call = launch(started(CallMovingCodeActivity.class));
        assertTrue(scan.isFinishing());
        call.findViewById(R.id.iv_call).performClick();
        View popup = callPopup();
        assertEquals("13800000001", text(popup, R.id.tv_phoneNumber));
        // Calling starts the dialer with a tel: uri for the owner's number, not a direct call.
        popup.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void scanBackAndScannedOwnCodeOtherUrlsDisabledAndPrivateCodes() throws Exception {
        Store.User other = withCode(server.store.addUser("13800000001", "secret1"));
        String othersCode = codeOf(other).getMcCode();
        Store.User user = withCode(signIn("13800000002"));
        ScanActivity scan = scanFromHome();
        // Back closes the scanner; the scan results below are then fed to the same instance.
        scan.findViewById(R.id.tv_back).performClick();
        assertTrue(scan.isFinishing());

        // What the camera would read from each picture.
        scan.onScanQRCodeSuccess(stickerUrl(codeOf(user).getMcCode()));
        started(UUMoveCodeNumberActivity.class);
        // A movecode URL without the code parameter is rejected as an invalid QR code.
        scan.onScanQRCodeSuccess(NetMarket.BASE_URL + "/movecode?id=1");
        waitToast("无效的二维码");
        scan.onScanQRCodeSuccess(stickerUrl("0000000000"));
        waitToast("挪车码不存在");
        // The owner disables the code; the scan with the parameter placed after from=sticker must
        // reach the not-enabled check.
        post(other, 73, "mcCode", othersCode, "isMay", "0");
        scan.onScanQRCodeSuccess(NetMarket.BASE_URL + "/movecode?from=sticker&" + ConstantUtils.PARAM_SYMBOL + othersCode);
        waitToast("该挪车码未启用");

        // With the privacy number on, the caller gets that number, not the owner's phone.
        post(other, 73, "mcCode", othersCode, "isMay", "1");
        // After the owner turns the code back on and enables the privacy number, the number shown
        // must be 170 followed by eight digits, eleven digits in all, rather than the owner's
        // phone.
        post(other, 72, "mcCode", othersCode, "isAxn", "1");
        scan.onScanQRCodeSuccess(stickerUrl(othersCode));
        CallMovingCodeActivity call = launch(started(CallMovingCodeActivity.class));
        call.findViewById(R.id.iv_call).performClick();
        String number = text(callPopup(), R.id.tv_phoneNumber);
        assertTrue(number.matches("170\\d{8}"));
    }
}
