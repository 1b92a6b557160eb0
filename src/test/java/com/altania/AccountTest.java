/*
 * Robolectric tests drive the account screens by view id and check the outcome both on screen and
 * in the server's store of users, SMS codes, tokens and files. Static helpers type, click and find
 * views; smsCode reads back the code the server recorded, logsIn runs a fresh login screen and
 * reports whether it reached the main screen, and mineTab opens a signed-in main screen on its
 * mine tab. closeMain takes down the main screens that mineTab made after each test.
 */
package com.altania;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altania.activity.AboutCarUUActivity;
import com.altania.activity.CertificationActivity;
import com.altania.activity.ForgetPasswordActivity;
import com.altania.activity.ForgetPaymentPasswordActivity;
import com.altania.activity.InfoEditActivity;
import com.altania.activity.LoginActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.NewWebActivity;
import com.altania.activity.PasswordManagerActivity;
import com.altania.activity.PersonalDataActivity;
import com.altania.activity.RegisterActivity;
import com.altania.activity.ScanActivity;
import com.altania.activity.SetActivity;
import com.altania.activity.SetPaymentPasswordActivity;
import com.altania.activity.UpdatePasswordActivity;
import com.altania.caruu.R;
import com.altania.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and profile: register, reset and change the password, log out, real name, personal data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends ServerTest {
    /**
     * Filled only by mineTab; each entry is destroyed in closeMain.
     */
    private final List<ActivityController<?>> mains = new ArrayList<>();

    @After
    public void closeMain() {
        // Moves each screen through pause, stop and destroy, the order Android uses for a leaving
        // activity.
        for (ActivityController<?> main : mains) main.pause().stop().destroy();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setText also notifies any text watchers the screen attached, as typing would.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Runs the view's click handler at once on the test thread; an id missing from the layout
     * fails with a NullPointerException.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String string(int id) {
        return app().getString(id);
    }

    /** Sends the SMS code from a screen's button and returns the code the server sent. */
    static String smsCode(Activity screen, String type, String phone) {
        // The code is read after the click under the key type + ":" + phone, e.g. "1:13800000010"
        // for registration and "2:" for resets; it is null if the server stored none.
        toast("验证码已发送", () -> click(screen, R.id.tv_sendVerificationCode));
        return server.store.smsCodes.get(type + ":" + phone);
    }

    /** Logs in through the login screen; true when it goes on to the main screen. */
    static boolean logsIn(String phone, String password) throws Exception {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // The loop just above drains intents started earlier and the toasts are reset here, so the
        // check below sees only this login's outcome.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_userName, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        // One-element array so the lambda, which may only capture effectively final locals, can
        // hand back the intent it took; getNextStartedActivity removes the intent it returns.
        final Intent[] started = new Intent[1];
        // Either outcome ends the wait: a screen was started, or the latest toast is the wrong
        // phone or password message.
        waitFor("the login answer", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                || "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // False for the toast outcome and for any started screen other than MainActivity.
        return started[0] != null && started[0].getComponent().getClassName().equals(MainActivity.class.getName());
    }

    /** The signed-in main screen showing the mine tab, after its first user data arrived. */
    MainActivity mineTab(Store.User user) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(controller);
        MainActivity main = controller.get();
        // The promote code in shared preferences matches the user's once the main screen has
        // stored its first user data; "" is the default until then.
        waitFor("the user's data", () -> user.promoteCode.equals(Utils.getSharedPreferences(main).getString("promoteCode", "")));
        click(main, R.id.rb_mine);
        waitFor("the mine tab", () -> main.findViewById(R.id.layout_certification) != null);
        return main;
    }

    /**
     * The mkdirs result is ignored because the folder may already exist; PNG is lossless, so the
     * quality of 100 has no effect. Returning the file lets a caller write and use it in one
     * expression.
     */
    static File png(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first search that starts at the view itself and visits children in index order;
     * returns the first match, or null when no view in the tree has the type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void registerWithScannedPromoteCodeThenLogIn() throws Exception {
        // The referrer whose promote code the scan hands to the registration screen.
        Store.User referrer = server.store.addUser("13800000009", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity register = opened(RegisterActivity.class);

        click(register, R.id.iv_scan);
        ScanActivity scan = opened(ScanActivity.class);
        // The camera stand-in reads nothing by itself: its scanner view hands over the code it read.
        scan.onScanQRCodeSuccess(referrer.promoteCode);
        // A successful scan closes the scan screen and fills the invitation field on the
        // registration screen.
        assertTrue(scan.isFinishing());
        assertEquals(referrer.promoteCode, text(register, R.id.et_invitationCode));

        click(register, R.id.tv_consentAgreement);
        NewWebActivity web = opened(NewWebActivity.class);
        // The agreement page is served by the server at /doc/zcxy.html, and the web view must have
        // loaded exactly that URL.
        String page = server.getBaseUrl() + "/doc/zcxy.html";
        assertEquals(page, shadowOf(find(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        try (InputStream in = new URL(page).openStream()) {
            // The \A delimiter makes the first token the whole stream, so the check covers the
            // full page text.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户注册协议"));
        }

        type(register, R.id.et_phone, "13800000010");
        type(register, R.id.et_verificationCode, smsCode(register, "1", "13800000010"));
        type(register, R.id.et_pwd, "newpass1");
        ((CheckBox) register.findViewById(R.id.cb_consentAgreement)).setChecked(true);
        // Registration is tried only after the phone, the real code, the password and the
        // agreement box are all set.
        click(register, R.id.btn_register);
        opened(MainActivity.class);
        Store.User user = server.store.userByPhone("13800000010");
        // The scanned code links the new user to the referrer by userId.
        assertEquals(referrer.userId, user.referrerId);
        // The token stored in preferences must map back to this same new user in the store.
        assertEquals(user, server.store.userOfToken(Utils.getSharedPreferences(register).getString("token", "")));

        assertTrue(logsIn("13800000010", "newpass1"));
    }

    @Test
    public void registerChecksPhoneCodeAndPassword() throws Exception {
        server.store.addUser("13800000002", "secret1");
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = screen.get();
        click(register, R.id.tv_sendVerificationCode);
        // With an empty phone the send-code button shows the user-name hint; the seven-digit phone
        // below shows the phone hint instead.
        assertEquals(string(R.string.str_useName_hint), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_phone, "1380000");
        click(register, R.id.tv_sendVerificationCode);
        assertEquals(string(R.string.str_inputPhone_hint), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_phone, "13800000003");
        String code = smsCode(register, "1", "13800000003");
        // Picks a code certain to differ from the one sent: "654321" when the server sent
        // "123456", otherwise "123456".
        type(register, R.id.et_verificationCode, code.equals("123456") ? "654321" : "123456");
        type(register, R.id.et_pwd, "abc");
        ((CheckBox) register.findViewById(R.id.cb_consentAgreement)).setChecked(true);
        click(register, R.id.btn_register);
        // Asserted straight after the click, so the screen itself refuses the three-letter
        // password before any request.
        assertEquals(string(R.string.str_passWord_length), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pwd, "abc123");
        click(register, R.id.btn_register);
        waitFor("the wrong code's message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(server.store.userByPhone("13800000003"));
        type(register, R.id.et_phone, "13800000002");
        click(register, R.id.btn_register);
        // The condition reads the latest dialog's message, which stays the wrong-code one until
        // the taken-phone answer brings a new dialog.
        waitFor("the taken phone's message", () -> "该手机号已注册".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(register));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        server.store.addUser("13800000004", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgetPassword);
        // The reset screen is started for a result, so it is launched from that same intent and
        // its extras.
        ShadowActivity.IntentForResult forgetIntent = shadowOf(login).getNextStartedActivityForResult();
        ForgetPasswordActivity forget = launch(forgetIntent.intent);
        type(forget, R.id.et_userName, "13800000004");
        type(forget, R.id.et_verificationCode, smsCode(forget, "2", "13800000004"));
        type(forget, R.id.et_password, "another1");
        type(forget, R.id.et_confirmPassword, "another1");
        click(forget, R.id.btn_confirm);
        waitFor("the reset", forget::isFinishing);
        // The result code the reset screen sets when it finishes after a successful reset.
        assertEquals(1001, shadowOf(forget).getResultCode());

        assertFalse(logsIn("13800000004", "secret1"));
        assertTrue(logsIn("13800000004", "another1"));
    }

    @Test
    public void forgottenPasswordChecksPhoneCodeAndMatch() throws Exception {
        server.store.addUser("13800000005", "secret1");
        ForgetPasswordActivity unknown = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(unknown, R.id.et_userName, "13800000006");
        type(unknown, R.id.et_verificationCode, smsCode(unknown, "2", "13800000006"));
        type(unknown, R.id.et_password, "another1");
        type(unknown, R.id.et_confirmPassword, "another1");
        // A code can be sent to an unknown phone, but confirming shows the not-registered toast.
        toast("该手机号未注册", () -> click(unknown, R.id.btn_confirm));

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_userName, "13800000005");
        String code = smsCode(forget, "2", "13800000005");
        type(forget, R.id.et_verificationCode, code);
        type(forget, R.id.et_password, "another1");
        type(forget, R.id.et_confirmPassword, "another2");
        click(forget, R.id.btn_confirm);
        // The screen refuses the mismatch itself, with no wait before the assertion.
        assertEquals(string(R.string.str_passworDissimilarity_hint), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_confirmPassword, "another1");
        click(forget, R.id.btn_confirm);
        waitFor("the reset", forget::isFinishing);

        // A used code stops working.
        ForgetPasswordActivity again = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(again, R.id.et_userName, "13800000005");
        type(again, R.id.et_verificationCode, code);
        type(again, R.id.et_password, "third333");
        type(again, R.id.et_confirmPassword, "third333");
        toast("验证码错误", () -> click(again, R.id.btn_confirm));
        // The refused attempt leaves the password from the first reset in place.
        assertEquals("another1", server.store.userByPhone("13800000005").password);

        // The payment password screens check a code without using it up (endpoint 24).
        signIn("13800000007");
        ForgetPaymentPasswordActivity payment = Robolectric.buildActivity(ForgetPaymentPasswordActivity.class).setup().get();
        String paymentCode = smsCode(payment, "2", "13800000007");
        // Appending a digit makes the code differ from the sent one, so the next step is refused.
        type(payment, R.id.et_verificationCode, paymentCode + "1");
        toast("验证码错误", () -> click(payment, R.id.btn_nextStep));
        type(payment, R.id.et_verificationCode, paymentCode);
        click(payment, R.id.btn_nextStep);
        opened(SetPaymentPasswordActivity.class);
        // The code stays stored under its key after the payment screen accepted it.
        assertEquals(paymentCode, server.store.smsCodes.get("2:13800000007"));
    }

    @Test
    public void loginPasswordIsChanged() throws Exception {
        signIn("13800000011");
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        click(manager, R.id.layout_updatePassword);
        UpdatePasswordActivity update = opened(UpdatePasswordActivity.class);
        type(update, R.id.et_oldPassword, "wrong11");
        type(update, R.id.et_password, "changed1");
        type(update, R.id.et_confirmPassword, "changed1");
        // A wrong old password is answered with a toast and changes nothing.
        toast("原密码错误", () -> click(update, R.id.btn_confirm));
        type(update, R.id.et_oldPassword, "secret1");
        click(update, R.id.btn_confirm);
        opened(LoginActivity.class);
        // The default is null, so "" shows the token was overwritten with an empty string rather
        // than left unset.
        assertEquals("", Utils.getSharedPreferences(update).getString("token", null));

        assertFalse(logsIn("13800000011", "secret1"));
        assertTrue(logsIn("13800000011", "changed1"));
    }

    @Test
    public void logOutFromSettings() throws Exception {
        Store.User user = signIn("13800000012");
        MainActivity main = mineTab(user);
        click(main, R.id.layout_setting);
        SetActivity set = opened(SetActivity.class);

        click(set, R.id.layout_aboutCarUU);
        Activity about = opened(AboutCarUUActivity.class);
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("版本号：V1.0.0"));

        click(set, R.id.tv_exitLogon);
        // Login is started with FLAG_ACTIVITY_CLEAR_TASK set, which clears the task's existing
        // screens when it starts.
        assertTrue((started(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Utils.getSharedPreferences(set).getString("token", null));
    }

    @Test
    public void realNameIsCertified() throws Exception {
        Store.User user = signIn("13800000013");
        MainActivity main = mineTab(user);
        click(main, R.id.layout_certification);
        CertificationActivity certification = opened(CertificationActivity.class);
        type(certification, R.id.et_realName, "张三");
        // Seventeen characters are refused with the ID-number check message and no request;
        // eighteen characters ending in X are accepted below.
        type(certification, R.id.et_IDNumber, "11010519491231002");
        click(certification, R.id.btn_confirm);
        assertEquals(string(R.string.str_ID_Number_check), ShadowToast.getTextOfLatestToast());
        type(certification, R.id.et_IDNumber, "11010519491231002X");
        click(certification, R.id.btn_confirm);
        waitFor("the certification", certification::isFinishing);
        // The server's user holds the number once the screen has finished.
        assertEquals("11010519491231002X", user.idCard);

        TextView label = main.findViewById(R.id.tv_realNameAuthentication);
        waitFor("the mine tab to show it", () -> string(R.string.str_isRealName).equals(label.getText().toString()));
        // The flag's default is 0, so 1 shows the screen stored the certified state.
        assertEquals(1, Utils.getSharedPreferences(main).getInt("isRealName", 0));
    }

    @Test
    public void personalDataIsEdited() throws Exception {
        Store.User user = signIn("13800000014");
        // Granted up front so the camera and album steps run without a permission request.
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = mineTab(user);
        click(main, R.id.iv_head);
        PersonalDataActivity personal = opened(PersonalDataActivity.class);

        click(personal, R.id.layout_nickname);
        ShadowActivity.IntentForResult edit = shadowOf(personal).getNextStartedActivityForResult();
        // The editor is launched from the same intent the personal-data screen started for a
        // result.
        InfoEditActivity editor = launch(edit.intent);
        type(editor, R.id.et_content, "小悠");
        click(editor, R.id.tv_save);
        assertEquals(1001, shadowOf(editor).getResultCode());
        // The editor's result intent is handed to the personal-data screen as the answer to that
        // request.
        shadowOf(personal).receiveResult(edit.intent, 1001, shadowOf(editor).getResultIntent());
        waitFor("the nickname", () -> "小悠".equals(user.nickName));

        click(personal, R.id.layout_sex);
        ListView sexes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Second item of the sex list (position 1, id 1); the server must then hold "2".
        sexes.performItemClick(null, 1, 1);
        waitFor("the sex", () -> "2".equals(user.sex));

        click(personal, R.id.layout_head);
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_pickPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The answer carries the file URI of a 400x300 PNG written to the cache directory.
        shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888),
                        new File(app().getCacheDir(), "album.png")))));
        ShadowActivity.IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
        // The crop request names its output file in EXTRA_OUTPUT; the test writes the 220x220
        // result there before answering RESULT_OK.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888), new File(output.getPath()));
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor("the head photo", () -> !user.picture.isEmpty());
        byte[] stored = server.store.files.get(user.picture);
        assertNotNull(stored);
        // Bytes 1 to 3 of a PNG file are the ASCII letters of its signature, so this shows the
        // stored upload is PNG data.
        assertEquals("PNG", new String(stored, 1, 3, StandardCharsets.US_ASCII));

        String album = user.picture;
        // External storage is reported as mounted before the camera option is chosen.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Clears the started intents queued so far, before the camera request is made.
        shadowOf(app()).clearNextStartedActivities();
        click(personal, R.id.layout_head);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(personal).getNextStartedActivityForResult();
        // The photo is placed as temp_head_image.png in the external storage directory before the
        // camera answer arrives.
        png(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), new File(android.os.Environment.getExternalStorageDirectory(), "temp_head_image.png"));
        shadowOf(personal).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop = shadowOf(personal).getNextStartedActivityForResult();
        png(Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888), new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor("the camera head photo", () -> !user.picture.equals(album));

        // The main screen's preferences must end up with the latest picture, nickname and sex, and
        // its name label must show the new nickname.
        waitFor("the reloaded user", () -> user.picture.equals(Utils.getSharedPreferences(main).getString("picture", "")));
        assertEquals("小悠", Utils.getSharedPreferences(main).getString("nickName", ""));
        assertEquals("2", Utils.getSharedPreferences(main).getString("sex", ""));
        assertEquals("小悠", text(main, R.id.tv_userName));
    }
}
