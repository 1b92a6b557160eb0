package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Store.User;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * Membership levels, promotion codes, commission and the U activities. Levels, prices, the
 * commission rate and the activities come from seed/members.json. A member level bought from the
 * wallet takes effect at once and pays the buyer's referrer a commission (a "2" bill); WeChat and
 * Alipay only get their payment data, and nothing changes until paid.
 */
class MemberApi {
    static void register(final StubServer server) {
        final Store store = server.store;
        final JSONObject seed = store.seed("members.json");
        final JSONArray levels = seed.getJSONArray("levels");
        // Commission earned from each promoted user (by their userId), and when they bound a referrer.
        final Map<String, BigDecimal> commissions = new HashMap<>();
        final Map<String, String> boundDates = new HashMap<>();

        for (Object o : seed.getJSONArray("activities")) {
            JSONObject act = (JSONObject) o;
            server.page("/activity/" + act.getString("id") + ".html",
                    "<html><head><meta charset=\"utf-8\"><title>" + act.getString("name") + "</title></head><body><h3>"
                            + act.getString("name") + "</h3><p>" + act.getString("showText") + "</p><p>"
                            + act.getString("startDate") + " 至 " + act.getString("endDate") + "</p></body></html>");
        }

        // 11 活动查询: type 4 推荐, 0 线上, 1 线下; pageNum from 1 (the app's pageCount is the page total it knows)
        server.route(11, true, r -> {
            String type = r.get("type", "");
            String today = LocalDate.now().toString();
            List<Map<String, Object>> all = new ArrayList<>();
            for (Object o : seed.getJSONArray("activities")) {
                JSONObject act = (JSONObject) o;
                if ("4".equals(type) ? !act.getBooleanValue("recommend") : !type.equals(act.getString("type"))) continue;
                String start = act.getString("startDate"), end = act.getString("endDate");
                String state = today.compareTo(start) < 0 ? "未开始" : today.compareTo(end) > 0 ? "报名结束" : "报名中";
                all.add(obj("name", act.getString("name"), "logo", act.getString("logo"),
                        "showText", act.getString("showText"), "showTime", start + " 至 " + end, "activeDes", state,
                        "htmlUrl", server.getBaseUrl() + "/activity/" + act.getString("id") + ".html"));
            }
            int size = seed.getIntValue("pageSize");
            return ok(obj("pageCount", Math.max(1, StubServer.pages(all.size(), size)),
                    "actList", StubServer.page(all, r, size),
                    "shufflingList", seed.getJSONArray("shufflingList")));
        });

        // 36 查询等级提升: the levels this user may buy with their price now
        server.route(36, true, r -> ok(obj("levelList", offers(levels, r.user))));

        // 37 等级提升: payChannel 1 微信, 2 支付宝, 3 钱包余额 (with payPassword)
        server.route(37, true, r -> {
            Map<String, Object> offer = null;
            for (Map<String, Object> o : offers(levels, r.user)) {
                if (o.get("type").equals(r.get("type"))) offer = o;
            }
            if (offer == null) return fail("该会员类型不可购买");
            BigDecimal price = new BigDecimal((String) offer.get("price"));
            String orderId = UUID.randomUUID().toString().replace("-", "");
            String payChannel = r.get("payChannel", "");
            if ("1".equals(payChannel)) {
                // The app gets these fields for the WeChat Pay SDK, but they are made up here from
                // the order id rather than taken from a WeChat Pay order: the prepayid was never
                // issued by WeChat Pay and the sign is only the upper-cased order id, not a
                // signature over the fields, so WeChat Pay will not accept them as a real payment.
                return ok(obj("orderId", orderId, "appid", seed.getString("wxAppId"), "partnerid", "1900000000",
                        "prepayid", "wx" + orderId, "noncestr", orderId.substring(0, 16),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", orderId.toUpperCase()));
            }
            if ("2".equals(payChannel)) {
                // A real Alipay order string carries the app id, method and a signature over its
                // parameters; this one has only the trade number, amount and subject and is not
                // signed, so Alipay will not accept it as a real payment.
                return ok(obj("orderId", orderId, "orderStr", "out_trade_no=" + orderId + "&total_amount=" + price
                        + "&subject=" + offer.get("mark")));
            }
            if (!"3".equals(payChannel)) return fail("请选择支付方式");
            int level = Integer.parseInt(r.get("type"));
            String why = store.payByBalance(r.user, price, r.get("payPassword"),
                    (level == r.user.level ? "续费" : "开通") + offer.get("mark"));
            if (why != null) return fail(why);
            LocalDate from = LocalDate.now();
            if (level == r.user.level && !r.user.expireDate.isEmpty()
                    && LocalDate.parse(r.user.expireDate).isAfter(from)) {
                from = LocalDate.parse(r.user.expireDate);
            }
            r.user.level = level;
            r.user.expireDate = from.plusMonths(seed.getIntValue("months")).toString();
            User referrer = r.user.referrerId == null ? null : store.users.get(r.user.referrerId);
            if (referrer != null) {
                BigDecimal commission = price.multiply(new BigDecimal(seed.getString("commissionRate")))
                        .setScale(2, BigDecimal.ROUND_HALF_UP);
                referrer.balance = referrer.balance.add(commission);
                store.addBill(referrer, "2", commission, "推广佣金");
                commissions.merge(r.user.userId, commission, BigDecimal::add);
            }
            return ok("支付成功", obj("orderId", orderId));
        });

        // 50 我的推广: the users whose referrer is me, with the commission each brought
        server.route(50, true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO.setScale(2);
            for (User user : store.users.values()) {
                if (!r.user.userId.equals(user.referrerId)) continue;
                BigDecimal amount = commissions.getOrDefault(user.userId, BigDecimal.ZERO.setScale(2));
                total = total.add(amount);
                list.add(obj("phone", user.phone, "fAmount", amount.toPlainString(),
                        "context", markOf(levels, user.level, seed.getString("ordinaryMark")),
                        "date", boundDates.getOrDefault(user.userId, user.createdDate)));
            }
            return ok(obj("amount", total.toPlainString(), "num", list.size(), "promoteList", list));
        });

        // 55 绑定推荐人: by the referrer's promote code
        server.route(55, true, r -> {
            User referrer = store.userByPromoteCode(r.get("promoteCode"));
            if (referrer == null) return fail("推荐码不存在");
            if (referrer == r.user) return fail("不能绑定自己的推荐码");
            if (r.user.referrerId != null) return fail("您已绑定推荐人");
            r.user.referrerId = referrer.userId;
            boundDates.put(r.user.userId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return ok("绑定推荐人成功", null);
        });
    }

    /**
     * What the user may buy: no level below theirs; their own level is a renewal at the renewal
     * price, a higher one from gold or diamond an upgrade at the difference (zk: the full price).
     */
    private static List<Map<String, Object>> offers(JSONArray levels, User user) {
        BigDecimal paid = null;
        for (Object o : levels) {
            JSONObject level = (JSONObject) o;
            if (level.getIntValue("type") == user.level) paid = level.getBigDecimal("price");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : levels) {
            JSONObject level = (JSONObject) o;
            int type = level.getIntValue("type");
            if (type < user.level) continue;
            String price = type == user.level ? level.getString("renewPrice")
                    : paid == null ? level.getString("price") : level.getBigDecimal("price").subtract(paid).toPlainString();
            list.add(obj("type", level.getString("type"), "mark", level.getString("mark"), "price", price,
                    "zk", price.equals(level.getString("price")) ? "" : level.getString("price")));
        }
        return list;
    }

    private static String markOf(JSONArray levels, int type, String ordinary) {
        for (Object o : levels) {
            if (((JSONObject) o).getIntValue("type") == type) return ((JSONObject) o).getString("mark");
        }
        return ordinary;
    }
}
