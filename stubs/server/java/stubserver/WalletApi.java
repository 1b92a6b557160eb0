package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.altania.utils.ConstantUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Store.User;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * The wallet: balance, recharge, bills, bank cards, withdrawal and the payment password. A
 * recharge only opens a WeChat or Alipay payment; nothing here credits the balance.
 */
class WalletApi {
    /** The SMS types the screens send: AddBankCardActivity "1", ForgetPaymentPasswordActivity "2". */
    static final String SMS_BANK_CARD = "1";
    static final String SMS_PAY_PASSWORD = "2";
    /** Bills per page; the app's "pageCount" field repeats the page count it was told, not a size. */
    static final int BILL_PAGE = 10;

    /** A bank card a user bound; the app sees the last four digits of its number. */
    static class Card {
        String uuid, userId, cardNo, bankName, bankCode;

        Map<String, Object> toJson() {
            return obj("uuid", uuid, "bankName", bankName, "bankCode", bankCode,
                    "cardNo", "**** **** **** " + cardNo.substring(cardNo.length() - 4));
        }
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        final JSONObject banks = store.seed("banks.json");
        final List<Card> cards = new ArrayList<>();

        server.route(22, true, r -> {
            List<Card> own = cardsOf(cards, r.user);
            return ok(obj("wallet", obj("balance", money(r.user.balance)),
                    "defaultC", own.isEmpty() ? null : own.get(0).toJson()));
        });

        server.route(33, true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Card card : cardsOf(cards, r.user)) list.add(card.toJson());
            return ok(obj("bankList", list));
        });

        server.route(53, true, r -> ok(banks));

        server.route(21, true, r -> {
            String cardNo = r.get("cardNo", "");
            if (!cardNo.matches("\\d{12,19}")) return fail("请输入正确的银行卡号");
            for (Card card : cardsOf(cards, r.user)) {
                if (card.cardNo.equals(cardNo)) return fail("该银行卡已绑定");
            }
            if (!store.useSms(SMS_BANK_CARD, r.get("phone", ""), r.get("code"))) return fail("验证码错误");
            Card card = new Card();
            card.uuid = UUID.randomUUID().toString().replace("-", "");
            card.userId = r.user.userId;
            card.cardNo = cardNo;
            card.bankName = r.get("bankName", "");
            card.bankCode = r.get("bankCode", "");
            cards.add(card);
            return ok("绑定成功", null);
        });

        server.route(27, true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = store.bills.size() - 1; i >= 0; i--) {
                Store.Bill bill = store.bills.get(i);
                if (bill.userId.equals(r.user.userId) && bill.type.equals(r.get("status"))) {
                    list.add(obj("title", bill.title, "amount", money(bill.amount), "createdDate", bill.createdDate));
                }
            }
            return ok(obj("pageCount", StubServer.pages(list.size(), BILL_PAGE),
                    "list", StubServer.page(list, r, BILL_PAGE)));
        });

        server.route(32, true, r -> {
            BigDecimal amount = amount(r.get("amount"));
            if (amount == null) return fail("请输入正确的充值金额");
            String orderId = UUID.randomUUID().toString().replace("-", "");
            if ("1".equals(r.get("payChannel"))) {
                // The WeChat Pay SDK expects sign to be a signature computed over these fields
                // with the merchant key, and prepayid to be one that WeChat issued. This stub puts
                // the order id itself in sign and builds prepayid from it.
                return ok(obj("orderId", orderId, "appid", "wxcaruu000000000", "partnerid", "1000000001",
                        "prepayid", "wx" + orderId, "noncestr", orderId.substring(0, 16),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", orderId));
            }
            if ("2".equals(r.get("payChannel"))) {
                // An order string for the Alipay SDK is signed and carries fields such as app_id,
                // method and biz_content. This stub's string holds only the trade number, the
                // amount and the subject.
                return ok(obj("orderId", orderId, "orderStr", "out_trade_no=" + orderId
                        + "&total_amount=" + money(amount) + "&subject=余额充值"));
            }
            return fail("请选择支付方式");
        });

        server.route(54, true, r -> {
            User user = r.user;
            Card card = null;
            for (Card own : cardsOf(cards, user)) {
                if (own.uuid.equals(r.get("ubUuid"))) card = own;
            }
            if (card == null) return fail("请选择提现银行卡");
            BigDecimal amount = amount(r.get("amount"));
            if (amount == null) return fail("请输入正确的提现金额");
            BigDecimal min = BigDecimal.valueOf(ConstantUtils.MIN_AMOUNT_WITHDRAWAL);
            if (amount.compareTo(min) < 0) return fail("提现金额不能少于" + min.stripTrailingZeros().toPlainString() + "元");
            if (amount.compareTo(user.balance) > 0) return fail("提现金额不能超过余额");
            if (user.payPassword == null) return fail("请先设置支付密码");
            if (!user.payPassword.equals(r.get("payPassword"))) return fail("支付密码错误");
            user.balance = user.balance.subtract(amount);
            store.addBill(user, ConstantUtils.BILL_TYPE_PUTFORWARD, amount,
                    "提现到" + card.bankName + "(" + card.cardNo.substring(card.cardNo.length() - 4) + ")");
            return ok("提现申请已提交", null);
        });

        server.route(56, true, r -> {
            if (r.user.payPassword == null) return fail("请先设置支付密码");
            return r.user.payPassword.equals(r.get("payPassword")) ? ok("验证成功", null) : fail("支付密码错误");
        });

        server.route(25, true, r -> {
            String payPassword = r.get("payPassword", "");
            String old = r.get("oldPayPassword");
            if (!payPassword.matches("\\d{6}")) return fail("支付密码为6位数字");
            if (r.user.payPassword != null && !r.user.payPassword.equals(old)) {
                return fail(old == null ? "已设置支付密码" : "原支付密码错误");
            }
            r.user.payPassword = payPassword;
            return ok(old == null ? "支付密码设置成功" : "支付密码修改成功", null);
        });

        // Checks the code without using it up: findPayPassword (38) sends it again and uses it.
        server.route(24, false, r -> {
            String code = r.get("code");
            return code != null && code.equals(store.smsCodes.get(SMS_PAY_PASSWORD + ":" + r.get("phone")))
                    ? ok("验证成功", null) : fail("验证码错误");
        });

        server.route(38, true, r -> {
            String payPassword = r.get("payPassword", "");
            if (!payPassword.matches("\\d{6}")) return fail("支付密码为6位数字");
            if (!store.useSms(SMS_PAY_PASSWORD, r.user.phone, r.get("code"))) return fail("验证码错误");
            r.user.payPassword = payPassword;
            return ok("支付密码已重置", null);
        });
    }

    static List<Card> cardsOf(List<Card> cards, User user) {
        List<Card> own = new ArrayList<>();
        for (Card card : cards) {
            if (card.userId.equals(user.userId)) own.add(card);
        }
        return own;
    }

    /** A positive amount of money with at most 2 decimals, else null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 && amount.scale() <= 2 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
