package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Store.Order;
import stubserver.Store.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * Service stores, service and goods orders, and their payments. Every order is created by
 * newOrder and paid through pay (wallet) or left unpaid with the WeChat / Alipay data; paid runs
 * the store's orderPaid steps.
 */
class StoreApi {
    /** Stores per page of the store list; the app sends back the page count, not a page size. */
    static final int STORE_PAGE = 5;
    static final String PAY_WECHAT = "1", PAY_ALIPAY = "2", PAY_BALANCE = "3";
    private static final Random RANDOM = new Random();

    static void register(final StubServer server) {
        final Store store = server.store;
        final JSONObject seed = store.seed("stores.json");
        final List<JSONObject> merchants = seed.getJSONArray("merchants").toJavaList(JSONObject.class);
        // Each store offers its type's services, their ids prefixed with the store's id.
        final Map<String, List<Object>> serveLists = new HashMap<>();
        final Map<String, JSONObject> services = new HashMap<>();
        final Map<String, JSONObject> merchantOfService = new HashMap<>();
        for (JSONObject merchant : merchants) {
            List<Object> serveList = new ArrayList<>();
            for (Object c : seed.getJSONObject("services").getJSONArray(merchant.getString("type"))) {
                JSONObject category = (JSONObject) c;
                List<Object> list = new ArrayList<>();
                for (Object s : category.getJSONArray("list")) {
                    JSONObject service = new JSONObject(new LinkedHashMap<>((JSONObject) s));
                    String id = merchant.getString("merchantId") + service.getString("serviceId");
                    service.put("serviceId", id);
                    service.put("typeML", category.getString("typeName"));
                    list.add(service);
                    services.put(id, service);
                    merchantOfService.put(id, merchant);
                }
                serveList.add(obj("typeName", category.getString("typeName"), "list", list));
            }
            serveLists.put(merchant.getString("merchantId"), serveList);
        }

        server.route(15, true, r -> ok(obj("typeList", seed.getJSONArray("typeList"))));

        // Stores of a type, nearest first from lat/lng, with their distance in km.
        server.route(67, true, r -> {
            double lat = Double.parseDouble(r.get("lat", "0")), lng = Double.parseDouble(r.get("lng", "0"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (JSONObject merchant : merchants) {
                if (!merchant.getString("type").equals(r.get("type"))) continue;
                Map<String, Object> row = new LinkedHashMap<>(merchant);
                row.remove("type");
                row.put("distance", distance(lat, lng, merchant.getDoubleValue("lat"), merchant.getDoubleValue("lng")));
                found.add(row);
            }
            found.sort((a, b) -> Double.compare(Double.parseDouble((String) a.get("distance")),
                    Double.parseDouble((String) b.get("distance"))));
            return ok(obj("pageCount", StubServer.pages(found.size(), STORE_PAGE),
                    "merchantList", StubServer.page(found, r, STORE_PAGE)));
        });

        server.route(17, true, r -> {
            List<Object> serveList = serveLists.get(r.get("merchantId", ""));
            return serveList == null ? fail("门店不存在") : ok(obj("serveList", serveList));
        });

        // Buys services of one store: a service order for the receiver and car, then paid as
        // payChannel says.
        server.route(18, true, r -> {
            Order order = newOrder(r.user, 4);
            JSONObject merchant = null;
            BigDecimal sum = BigDecimal.ZERO;
            for (String id : r.get("serviceIdArr", "").split(",")) {
                JSONObject service = services.get(id);
                if (service == null || (merchant != null && merchant != merchantOfService.get(id))) {
                    return fail("服务不存在");
                }
                merchant = merchantOfService.get(id);
                sum = sum.add(new BigDecimal(service.getString("price")));
                order.items.add(obj("orderId", order.orderId, "serviceId", id, "userId", r.user.userId,
                        "firTypeIdName", service.getString("typeML"), "twiTypeIdName", service.getString("serviceName"),
                        "serviceDetail", service.getString("serviceDetail"), "servicePrice", service.getString("price"),
                        "servicePicture", service.getString("servicePicture"), "yprice", service.getString("price")));
            }
            order.amount = discounted(r.user, sum);
            for (String key : new String[]{"merchantName", "merchantLogo", "merchantAddress", "merchantPhone"}) {
                order.info.put(key, merchant.getString(key));
            }
            for (String key : new String[]{"receiveName", "receivePhone", "receiveCarNo"}) {
                order.info.put(key, r.get(key, ""));
            }
            return pay(store, order, r);
        });

        final JSONObject shop = seed.getJSONObject("shop");
        final Map<String, JSONObject> products = new HashMap<>();
        collectProducts(store.seed("products.json"), products);

        // Buys products (ids and counts, comma separated) from the shop, sent to the receiver the
        // screen names (the shop page's receiveMark, or the sticker order's name, phone, address).
        server.route(40, true, r -> {
            Order order = newOrder(r.user, 1);
            String[] ids = r.get("productStr", "").split(","), counts = r.get("productNumStr", "").split(",");
            if (ids.length != counts.length) return fail("商品数量错误");
            BigDecimal sum = BigDecimal.ZERO;
            for (int i = 0; i < ids.length; i++) {
                JSONObject product = products.get(ids[i]);
                if (product == null) return fail("商品不存在");
                if (!counts[i].matches("[1-9]\\d{0,3}")) return fail("商品数量错误");
                sum = sum.add(new BigDecimal(product.getString("price")).multiply(new BigDecimal(counts[i])));
                order.items.add(obj("productId", ids[i], "productName", product.getString("productName"),
                        "productPic", product.getString("productPic"), "productCount", counts[i],
                        "yprice", product.getString("price")));
            }
            order.amount = discounted(r.user, sum);
            order.info.putAll(shop);
            order.info.put("receiveAddress", r.get("receiveAddress", r.get("receiveMark", "")));
            for (String key : new String[]{"receiveName", "receivePhone"}) {
                if (r.get(key) != null) order.info.put(key, r.get(key));
            }
            return pay(store, order, r);
        });

        // The user's orders in one status, newest first.
        server.route(23, true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Order order : store.orders) {
                if (order.userId.equals(r.user.userId) && String.valueOf(order.orderStatus).equals(r.get("status"))) {
                    list.add(0, orderJson(order));
                }
            }
            return ok(obj("orderList", list));
        });

        server.route(30, true, r -> {
            Order order = orderOf(store, r);
            if (order == null) return fail("订单不存在");
            return ok(obj("order", orderJson(order), order.orderType == 4 ? "serviceList" : "productList", order.items));
        });

        // Completes a served service order (status 3) or a received goods order (status 4).
        server.route(48, true, r -> {
            Order order = orderOf(store, r);
            if (order == null) return fail("订单不存在");
            if (order.orderStatus != (order.orderType == 4 ? 3 : 4)) return fail("该订单不能确认完成");
            order.orderStatus = 5;
            order.updatedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            return ok("操作成功", null);
        });

        // Deletes an unpaid (cancelled) or a completed order.
        server.route(49, true, r -> {
            Order order = orderOf(store, r);
            if (order == null) return fail("订单不存在");
            if (order.orderStatus != 1 && order.orderStatus != 5) return fail("该订单不能删除");
            store.orders.remove(order);
            return ok("删除成功", null);
        });

        server.route(47, true, r -> {
            Order order = orderOf(store, r);
            if (order == null) return fail("订单不存在");
            if (order.orderStatus != 1) return fail("该订单已支付");
            return pay(store, order, r);
        });
    }

    /** Every object with a productId anywhere in products.json, by that id. */
    private static void collectProducts(Object node, Map<String, JSONObject> products) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.containsKey("productId")) products.put(object.getString("productId"), object);
            for (Object value : object.values()) collectProducts(value, products);
        } else if (node instanceof JSONArray) {
            for (Object value : (JSONArray) node) collectProducts(value, products);
        }
    }

    /** An order as the order list and the order detail read it. */
    private static Map<String, Object> orderJson(Order order) {
        Map<String, Object> json = obj("orderId", order.orderId, "orderType", order.orderType,
                "orderStatus", order.orderStatus, "orderAmount", order.amount.toPlainString(),
                "createdDate", order.createdDate, "paymentNo", order.paymentNo, "paidDate", order.paidDate,
                "updatedDate", order.updatedDate);
        json.putAll(order.info);
        return json;
    }

    /** A new unpaid order of the user (orderType 4 service, 1 goods), not kept yet. */
    static Order newOrder(User user, int orderType) {
        Date now = new Date();
        Order order = new Order();
        order.orderId = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now) + String.format("%03d", RANDOM.nextInt(1000));
        order.userId = user.userId;
        order.orderType = orderType;
        order.createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        return order;
    }

    /** The user's order named by the request's orderId, or null. */
    static Order orderOf(Store store, Request r) {
        for (Order order : store.orders) {
            if (order.orderId.equals(r.get("orderId")) && order.userId.equals(r.user.userId)) return order;
        }
        return null;
    }

    /** The member price: gold (level 2) 0.85, diamond (level 3) 0.8, as the app shows it. */
    static BigDecimal discounted(User user, BigDecimal sum) {
        String discount = user.level == 2 ? "0.85" : user.level == 3 ? "0.8" : "1.0";
        return sum.multiply(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Pays an order as payChannel says and keeps it: "3" from the wallet with payPassword (a new
     * order is kept only when that succeeds, and is then paid); "1" / "2" answer the WeChat /
     * Alipay payment data and leave it unpaid until that payment is confirmed.
     */
    static Reply pay(Store store, Order order, Request r) {
        String channel = r.get("payChannel", "");
        if (PAY_BALANCE.equals(channel)) {
            String why = store.payByBalance(r.user, order.amount, r.get("payPassword"),
                    order.orderType == 4 ? "购买服务" : "购买商品");
            if (why != null) return fail(why);
            keep(store, order);
            paid(store, order);
            return ok("支付成功", obj("orderId", order.orderId));
        }
        if (PAY_WECHAT.equals(channel)) {
            keep(store, order);
            return ok(obj("orderId", order.orderId, "appid", "wx0caruu000000001", "partnerid", "1900000001",
                    "prepayid", "wx" + order.orderId, "noncestr", Long.toHexString(RANDOM.nextLong()),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "UNSIGNED"));
        }
        if (PAY_ALIPAY.equals(channel)) {
            keep(store, order);
            return ok(obj("orderId", order.orderId, "orderStr", "out_trade_no=" + order.orderId
                    + "&total_amount=" + order.amount.toPlainString() + "&sign=UNSIGNED"));
        }
        return fail("请选择支付方式");
    }

    private static void keep(Store store, Order order) {
        if (!store.orders.contains(order)) store.orders.add(order);
    }

    /** Marks the order paid and runs the orderPaid steps. */
    static void paid(Store store, Order order) {
        order.orderStatus = 3;
        order.paidDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        order.paymentNo = "P" + order.orderId;
        for (java.util.function.Consumer<Order> step : store.orderPaid) {
            step.accept(order);
        }
    }

    private static String distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(java.util.Locale.US, "%.2f", 6371 * 2 * Math.asin(Math.sqrt(a)));
    }
}
