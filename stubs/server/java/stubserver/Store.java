package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The server's memory: users with their passwords, issued tokens, the SMS codes it sent, the
 * files uploaded to it, the wallet bills, and the seed data files (stubs/server/data/seed) the other
 * parts read at start.
 */
public class Store {
    /** One account; toJson gives the fields the app reads as AppUserInfo. */
    public static class User {
        public String userId, phone, password, payPassword, nickName = "", sex = "", signature = "";
        public String realName = "", idCard = "", picture = "", promoteCode, referrerId, expireDate = "";
        /** 1 ordinary member, 2 gold, 3 diamond (as the app reads it). */
        public int level = 1, isRealName;
        public String createdDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        public java.math.BigDecimal balance = java.math.BigDecimal.ZERO;

        public Map<String, Object> toJson() {
            return StubServer.obj("userId", userId, "phone", phone, "nickName", nickName, "sex", sex,
                    "signature", signature, "isRealName", isRealName,
                    "isInitPayPassword", payPassword == null ? 0 : 1, "realName", realName,
                    "idCard", idCard, "picture", picture, "level", level, "expireDateText", expireDate,
                    "promoteCode", promoteCode, "rongToken", "rong-" + userId);
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** The last code sent to each phone, by SMS type: key type + ":" + phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Money that came in or went out of a user's wallet; type as ConstantUtils.BILL_TYPE_*. */
    public static class Bill {
        public String billId, userId, type, title, createdDate;
        public java.math.BigDecimal amount;
    }

    public final List<Bill> bills = new ArrayList<>();
    /** The feedback users sent: userId, coupleText, phone and the file ids of its pictures. */
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();

    /**
     * A service (orderType 4) or goods (orderType 1) order; orderStatus 1 unpaid, 3 paid, 4 shipped,
     * 5 completed. StoreApi creates and pays them.
     */
    public static class Order {
        public String orderId, userId, createdDate, paidDate = "", paymentNo = "", updatedDate = "";
        public int orderType, orderStatus = 1;
        public java.math.BigDecimal amount;
        /** The merchant's and the receiver's fields, named as the app reads them. */
        public final Map<String, Object> info = new LinkedHashMap<>();
        /** The services bought, or the products (each with productId and productCount). */
        public final List<Map<String, Object>> items = new ArrayList<>();
    }

    public final List<Order> orders = new ArrayList<>();
    /** Steps run when an order is paid (StoreApi); a part selling something adds its own. */
    public final List<java.util.function.Consumer<Order>> orderPaid = new ArrayList<>();
    /** How many posts a user has; the circle part replaces it. */
    public java.util.function.ToIntFunction<User> dynamicCount = user -> 0;
    private final Random random = new Random();

    private final Map<String, JSONObject> seeds = new HashMap<>();

    /**
     * A seed data file of stubs/server/data/seed, e.g. seed("home.json"), read once: every part
     * (and a test) gets the same object, so what one changes in it the others see.
     */
    public JSONObject seed(String name) {
        if (seeds.containsKey(name)) return seeds.get(name);
        try (InputStream in = Store.class.getResourceAsStream("/seed/" + name)) {
            seeds.put(name, JSON.parseObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8)));
            return seeds.get(name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) return user;
        }
        return null;
    }

    public User userOfToken(String token) {
        String userId = token == null ? null : tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    public User addUser(String phone, String password) {
        User user = new User();
        user.userId = UUID.randomUUID().toString().replace("-", "");
        user.phone = phone;
        user.password = password;
        do {
            user.promoteCode = String.format("%06d", random.nextInt(1000000));
        } while (userByPromoteCode(user.promoteCode) != null);
        users.put(user.userId, user);
        return user;
    }

    public User userByPromoteCode(String code) {
        for (User user : users.values()) {
            if (code != null && code.equals(user.promoteCode)) return user;
        }
        return null;
    }

    public String signIn(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userId);
        return token;
    }

    /** Sends (prints) a new 6-digit code for the phone and this SMS type. */
    public String sendSms(String type, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(type + ":" + phone, code);
        System.out.println("[stub server] SMS to " + phone + " (type " + type + "): " + code);
        return code;
    }

    /** True once for the code last sent; a used code stops working. */
    public boolean useSms(String type, String phone, String code) {
        String key = type + ":" + phone;
        if (code == null || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    public String saveFile(byte[] content) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, content);
        return id;
    }

    public Bill addBill(User user, String type, java.math.BigDecimal amount, String title) {
        Bill bill = new Bill();
        bill.billId = UUID.randomUUID().toString().replace("-", "");
        bill.userId = user.userId;
        bill.type = type;
        bill.amount = amount;
        bill.title = title;
        bill.createdDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        bills.add(bill);
        return bill;
    }

    /**
     * Pays from the wallet: checks the payment password and the balance, debits it and writes a
     * consumption bill. Returns null when paid, else the message saying why not.
     */
    public String payByBalance(User user, java.math.BigDecimal amount, String payPassword, String title) {
        if (user.payPassword == null) return "请先设置支付密码";
        if (!user.payPassword.equals(payPassword)) return "支付密码错误";
        if (user.balance.compareTo(amount) < 0) return "余额不足";
        user.balance = user.balance.subtract(amount);
        addBill(user, "1", amount, title);
        return null;
    }
}
