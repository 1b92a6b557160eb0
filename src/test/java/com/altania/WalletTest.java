/*
 * Robolectric tests that drive the wallet screens against a stub server and check both what the
 * screens show and what the server's store holds afterwards. Each test signs in its own phone
 * number, seeds balance, payment password, cards or bills on the store directly, then builds an
 * activity and clicks through it. When a click opens another screen, the test takes the started
 * intent and launches it by hand. Where a screen returns a result, the test passes it back with
 * receiveResult. The static helpers type into fields, submit password screens, flatten list rows
 * into texts, and bind cards over HTTP the way the app does.
 */
package com.altania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altania.activity.AddBankCardActivity;
import com.altania.activity.BillActivity;
import com.altania.activity.ConfirmPaymentPasswordActivity;
import com.altania.activity.ForgetPaymentPasswordActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.MyBankCardActivity;
import com.altania.activity.PasswordManagerActivity;
import com.altania.activity.PutForwardActivity;
import com.altania.activity.RechargeActivity;
import com.altania.activity.SelectBankListActivity;
import com.altania.activity.SelectPutForwardBankCardActivity;
import com.altania.activity.SetActivity;
import com.altania.activity.SetPaymentPasswordActivity;
import com.altania.activity.VerificationPaymentPasswordActivity;
import com.altania.activity.WalletActivity;
import com.altania.caruu.R;
import com.altania.net.NetMarket;
import com.altania.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: balance, recharge, bills, bank cards, withdrawal and the payment password. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends ServerTest {

    /**
     * EditText extends TextView, so this one cast covers both plain labels and input fields.
     */
    static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types a payment password into pwd_view and taps btn_nextStep. */
    static void password(Activity activity, String password) {
        // The text must be in pwd_view before the click, because the next-step handler reads it at
        // click time.
        text(activity, R.id.pwd_view, password);
        // Tapping next step is what submits the password, so a screen that opens a new one on
        // success does so during this call.
        activity.findViewById(R.id.btn_nextStep).performClick();
    }

    /** The texts of every row the list's adapter makes. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // getView is called with a null convertView, so every call inflates fresh rows from the
        // adapter's current data. That lets waitFor loops call rows again and see data that has
        // loaded since.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Binds a card for the signed-in user through the server (21), as AddBankCardActivity does. */
    static void bindCard(String cardNo, String bankName, String bankCode) throws Exception {
        // The verification code is taken from the store's sendSms for type "1" and the same phone,
        // so the request carries a code the server will accept.
        FormBody body = new FormBody.Builder().add("sign", "").add("cardNo", cardNo).add("bankName", bankName)
                .add("bankCode", bankCode).add("phone", "13999999999")
                .add("code", server.store.sendSms("1", "13999999999")).build();
        // The token header is read from the app's own shared preferences, so the request is made
        // as the signed-in user.
        Request request = new Request.Builder().url(server.getBaseUrl() + NetMarket.NETAPI_URLS[21])
                .header("token", Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", ""))
                .post(body).build();
        // A reply without "code":0 means the bind failed, and the test stops here rather than
        // running later steps with no card.
        assertTrue(new OkHttpClient().newCall(request).execute().body().string().contains("\"code\":0"));
    }

    @Test
    public void mineTabOpensWalletWithBalanceAndItsScreens() throws Exception {
        // 88.5 is seeded here, and the balance label must show it with two decimals as "88.50".
        signIn("13800000071").balance = new BigDecimal("88.5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // The wallet row only exists once the mine tab's content is in place, so the test waits
        // for it before clicking.
        waitFor("the mine tab", () -> main.findViewById(R.id.layout_wallet) != null);
        main.findViewById(R.id.layout_wallet).performClick();
        WalletActivity wallet = launch(started(WalletActivity.class));
        TextView balance = wallet.findViewById(R.id.tv_balance);
        waitFor("the balance", () -> "88.50".equals(balance.getText().toString()));

        // rows and screens are parallel arrays: index i pairs a wallet row with the activity it
        // must start, so their orders must match.
        int[] rows = {R.id.layout_recharge, R.id.layout_putForward, R.id.layout_bill, R.id.layout_bankCard};
        Class<?>[] screens = {RechargeActivity.class, PutForwardActivity.class, BillActivity.class, MyBankCardActivity.class};
        for (int i = 0; i < rows.length; i++) {
            wallet.findViewById(rows[i]).performClick();
            started(screens[i]);
        }
    }

    @Test
    public void rechargeByAlipayOrWeChatStaysUnpaid() throws Exception {
        Store.User user = signIn("13800000072");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        text(recharge, R.id.et_amount, "100.50");
        ((RadioButton) recharge.findViewById(R.id.rb_alipay)).setChecked(true);
        // The Alipay path ends in a cancel toast and the WeChat path in a failure toast. The
        // asserts after these show that neither closes the screen, credits the balance or writes a
        // bill.
        toast("支付已取消", () -> recharge.findViewById(R.id.btn_recharge).performClick());
        ((RadioButton) recharge.findViewById(R.id.rb_weChat)).setChecked(true);
        toast("支付失败", () -> recharge.findViewById(R.id.btn_recharge).performClick());
        assertFalse(recharge.isFinishing());
        assertEquals(0, user.balance.signum());
        assertTrue(server.store.bills.isEmpty());
    }

    @Test
    public void billsShowEachTypeWithItsSign() throws Exception {
        Store.User user = signIn("13800000073");
        user.balance = new BigDecimal("100");
        user.payPassword = "123456";
        // A null result from payByBalance is treated as a successful payment, which produces the
        // consumption bill that shows as -30.00.
        assertNull(server.store.payByBalance(user, new BigDecimal("30"), "123456", "精致洗车"));
        // Type "4" is the withdrawal type, the same one the withdrawal test reads back from the
        // bill it creates.
        server.store.addBill(user, "4", new BigDecimal("20"), "提现到招商银行(1234)");
        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        ListView list = bills.findViewById(R.id.listView);
        waitFor("the consumption bill", () -> rows(list).contains("精致洗车"));
        assertTrue(rows(list).contains("-30.00"));

        ((RadioButton) bills.findViewById(R.id.rb_putForward)).setChecked(true);
        waitFor("the withdrawal bill", () -> rows(list).contains("提现到招商银行(1234)"));
        // rows flattens the texts of every row, so 3 texts here means the withdrawal tab lists
        // just the one withdrawal bill and not the consumption bill.
        assertEquals(3, rows(list).size());
        assertTrue(rows(list).contains("-20.00"));

        ((RadioButton) bills.findViewById(R.id.rb_recharge)).setChecked(true);
        // No recharge bill was added, so the recharge tab must show its empty layout instead of
        // rows.
        waitFor("no recharge bills", () -> bills.findViewById(R.id.layout_noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addedBankCardIsListedOnlyWithTheRightSmsCode() throws Exception {
        signIn("13800000074");
        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        waitFor("no cards yet", () -> cards.findViewById(R.id.layout_noData).getVisibility() == View.VISIBLE);
        cards.findViewById(R.id.tv_save).performClick();
        Intent addIntent = started(AddBankCardActivity.class);
        AddBankCardActivity add = launch(addIntent);
        text(add, R.id.ed_realName, "张三");
        text(add, R.id.ed_IDNumber, "11010519491231002X");
        text(add, R.id.ed_bankCardNumber, "6214830012345678");
        text(add, R.id.ed_phoneNumber, "13900000074");

        add.findViewById(R.id.layout_bankName).performClick();
        Intent selectIntent = started(SelectBankListActivity.class);
        SelectBankListActivity select = launch(selectIntent);
        ListView banks = select.findViewById(R.id.listView);
        // Seven banks are expected, and row 5 is the one whose selection fills in 招商银行, as the
        // assert below checks.
        waitFor("the banks", () -> banks.getAdapter().getCount() == 7);
        shadowOf(banks).performItemClick(5);
        // 1001 is the result code the selection screens set, and the later receiveResult calls
        // reuse it.
        assertEquals(1001, shadowOf(select).getResultCode());
        // Robolectric does not pass results between activities built separately, so the selection
        // result is fed back to the add screen by hand.
        shadowOf(add).receiveResult(selectIntent, 1001, shadowOf(select).getResultIntent());
        assertEquals("招商银行", text(add, R.id.ed_bankName));

        toast("验证码已发送", () -> add.findViewById(R.id.tv_sendVerificationCode).performClick());
        // SMS codes are keyed as type:phone; type 1 is used for card binding.
        String code = server.store.smsCodes.get("1:13900000074");
        // Whatever the real code is, the chosen value differs from it, so the first submission
        // must fail with the wrong-code toast.
        text(add, R.id.et_verificationCode, code.equals("000000") ? "111111" : "000000");
        toast("验证码错误", () -> add.findViewById(R.id.btn_submission).performClick());
        text(add, R.id.et_verificationCode, code);
        add.findViewById(R.id.btn_submission).performClick();
        // A successful bind closes the add screen with result 1001, which is what tells the card
        // list to reload.
        waitFor("the card bound", add::isFinishing);
        assertEquals(1001, shadowOf(add).getResultCode());

        shadowOf(cards).receiveResult(addIntent, 1001, null);
        ListView list = cards.findViewById(R.id.listView);
        // The card list shows the number masked down to its last four digits, 5678 from
        // 6214830012345678.
        waitFor("the new card", () -> rows(list).contains("**** **** **** 5678"));
        assertTrue(rows(list).contains("招商银行"));
    }

    @Test
    public void withdrawAllToAnotherCardDebitsTheWallet() throws Exception {
        Store.User user = signIn("13800000075");
        user.balance = new BigDecimal("200");
        user.payPassword = "123456";
        bindCard("6222020200112233445", "中国工商银行", "102");
        bindCard("6214830012345678", "招商银行", "308");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.tv_balance);
        waitFor("the balance", () -> "200.00".equals(balance.getText().toString()));
        wallet.findViewById(R.id.layout_putForward).performClick();
        Intent putForwardIntent = started(PutForwardActivity.class);
        PutForwardActivity putForward = launch(putForwardIntent);
        TextView bank = putForward.findViewById(R.id.tv_bankType);
        // ICBC was bound first and is expected as the default card before any selection is made.
        waitFor("the default card", () -> "中国工商银行".equals(bank.getText().toString()));

        putForward.findViewById(R.id.layout_selectBankCard).performClick();
        Intent selectIntent = started(SelectPutForwardBankCardActivity.class);
        SelectPutForwardBankCardActivity select = launch(selectIntent);
        ListView cards = select.findViewById(R.id.listView);
        waitFor("the cards", () -> cards.getAdapter().getCount() == 2);
        // Row 1 is the second card bound, CMB, so the withdrawal should go to that card.
        shadowOf(cards).performItemClick(1);
        shadowOf(putForward).receiveResult(selectIntent, 1001, shadowOf(select).getResultIntent());
        assertEquals("招商银行", bank.getText().toString());

        putForward.findViewById(R.id.tv_putForward_all).performClick();
        // The withdraw-all shortcut copies the whole 200 balance into the amount, formatted as
        // "200.00".
        assertEquals("200.00", text(putForward, R.id.et_amountOfCash));
        putForward.findViewById(R.id.btn_putForward_confirm).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.pwd_view)).setText("123456");
        waitFor("the withdrawal", putForward::isFinishing);
        // 200 withdrawn from 200 leaves 0, so signum is 0.
        assertEquals(0, user.balance.signum());
        Store.Bill bill = server.store.bills.get(0);
        assertEquals("4", bill.type);
        // The bill title joins the chosen bank with the last four digits of its card, giving 招商银行
        // and 5678.
        assertEquals("提现到招商银行(5678)", bill.title);

        // Returning 1001 to the wallet makes it reload the balance, which should now read 0.00.
        shadowOf(wallet).receiveResult(putForwardIntent, 1001, null);
        waitFor("the new balance", () -> "0.00".equals(balance.getText().toString()));
    }

    @Test
    public void withdrawalNeedsTheMinimumTheBalanceAndThePaymentPassword() throws Exception {
        Store.User user = signIn("13800000076");
        user.balance = new BigDecimal("100");
        user.payPassword = "123456";
        bindCard("6222020200112233445", "中国工商银行", "102");
        PutForwardActivity putForward = Robolectric.buildActivity(PutForwardActivity.class).setup().get();
        waitFor("the default card", () -> "中国工商银行".equals(
                text(putForward, R.id.tv_bankType)));
        // With two decimals typed, the integer part can still be edited.
        EditText amount = putForward.findViewById(R.id.et_amountOfCash);
        amount.setText("12.34");
        // Inserting at index 0 turns 12.34 into 112.34. This shows the two-decimal limit blocks
        // only extra fraction digits, not edits to the integer part.
        amount.getText().insert(0, "1");
        assertEquals("112.34", amount.getText().toString());
        // Each try lists amount, password and expected toast. The four cases are below the 50
        // minimum, above the 100 balance, wrong password, and then a valid one.
        String[][] tries = {{"49.99", "123456", "提现金额不能少于50元"}, {"100.01", "123456", "提现金额不能超过余额"},
                {"50", "654321", "支付密码错误"}, {"50", "123456", "提现申请已提交"}};
        for (String[] attempt : tries) {
            text(putForward, R.id.et_amountOfCash, attempt[0]);
            putForward.findViewById(R.id.btn_putForward_confirm).performClick();
            // Each confirm opens a new dialog, and getLatestAlertDialog returns the one just
            // shown.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            toast(attempt[2], () -> ((TextView) dialog.findViewById(R.id.pwd_view)).setText(attempt[1]));
        }
        // Only the last try goes through: 100 - 50 leaves 50, and the three rejected tries write
        // no bill.
        assertEquals(new BigDecimal("50"), user.balance);
        assertEquals(1, server.store.bills.size());
    }

    @Test
    public void paymentPasswordIsSetFromSettingsAndTheUserFollows() throws Exception {
        Store.User user = signIn("13800000077");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's load writes isInitPayPassword into preferences, and the settings flow
        // reads that key.
        waitFor("the user's data", () -> Utils.getSharedPreferences(main).contains("isInitPayPassword"));
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.layout_passwordManager).performClick();
        PasswordManagerActivity manager = launch(started(PasswordManagerActivity.class));
        // With no payment password set, the modify row is hidden and only the set row is offered.
        assertEquals(View.GONE, manager.findViewById(R.id.layout_modifypaymentpassword).getVisibility());
        manager.findViewById(R.id.layout_setPaymentPassword).performClick();

        SetPaymentPasswordActivity set = launch(started(SetPaymentPasswordActivity.class));
        password(set, "123456");
        ConfirmPaymentPasswordActivity confirm = launch(started(ConfirmPaymentPasswordActivity.class));
        // A confirmation that differs from 123456 raises the mismatch toast and leaves the confirm
        // screen open for another try.
        toast("两次输入的支付密码不一致", () -> password(confirm, "654321"));
        password(confirm, "123456");
        waitFor("the password set", () -> "123456".equals(user.payPassword));
        // After saving, the user is reloaded and the flag becomes 1. That change is what swaps the
        // set row for the modify row in the manager.
        waitFor("the user reloaded", () -> Utils.getSharedPreferences(main).getInt("isInitPayPassword", 0) == 1);
        assertTrue(confirm.isFinishing() && set.isFinishing());
        assertEquals(View.GONE, manager.findViewById(R.id.layout_setPaymentPassword).getVisibility());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.layout_modifypaymentpassword).getVisibility());
    }

    @Test
    public void paymentPasswordChangeNeedsTheOldOne() throws Exception {
        Store.User user = signIn("13800000078");
        user.payPassword = "123456";
        // Setting the flag to 1 makes the manager show the modify and forget rows for a user whose
        // password already exists.
        Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("isInitPayPassword", 1).commit();
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        manager.findViewById(R.id.layout_modifypaymentpassword).performClick();
        VerificationPaymentPasswordActivity old = launch(started(VerificationPaymentPasswordActivity.class));
        // The old password is checked first, and only a correct one opens the screen for the new
        // password.
        toast("支付密码错误", () -> password(old, "111111"));
        password(old, "123456");
        SetPaymentPasswordActivity set = launch(started(SetPaymentPasswordActivity.class));
        password(set, "222222");
        password(launch(started(ConfirmPaymentPasswordActivity.class)), "222222");
        waitFor("the password changed", () -> "222222".equals(user.payPassword));
    }

    @Test
    public void forgottenPaymentPasswordIsSetAnewWithTheSmsCode() throws Exception {
        Store.User user = signIn("13800000079");
        user.payPassword = "123456";
        Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("isInitPayPassword", 1).commit();
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        manager.findViewById(R.id.layout_forgetpaymentpassword).performClick();
        ForgetPaymentPasswordActivity forget = launch(started(ForgetPaymentPasswordActivity.class));
        toast("验证码已发送", () -> forget.findViewById(R.id.tv_sendVerificationCode).performClick());
        // Type 2 is the key for forgot-password codes, unlike type 1 for card binding.
        String code = server.store.smsCodes.get("2:13800000079");
        // As in the card test, the chosen value always differs from the real code, so the first
        // try must fail.
        text(forget, R.id.et_verificationCode, code.equals("000000") ? "111111" : "000000");
        toast("验证码错误", () -> forget.findViewById(R.id.btn_nextStep).performClick());
        text(forget, R.id.et_verificationCode, code);
        forget.findViewById(R.id.btn_nextStep).performClick();
        SetPaymentPasswordActivity set = launch(started(SetPaymentPasswordActivity.class));
        password(set, "333333");
        password(launch(started(ConfirmPaymentPasswordActivity.class)), "333333");
        waitFor("the password set anew", () -> "333333".equals(user.payPassword));
        waitFor("the forget screen closed", forget::isFinishing);
        // The code is removed from the store once used, so the same code cannot be used again.
        assertFalse(server.store.smsCodes.containsKey("2:13800000079"));
    }
}
