package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * The version check and what the home tab shows and opens: the home data (its skin version telling
 * the app whether its cache is current), the news with their view counts (home.json) and the U
 * shop's two malls with their products (products.json).
 */
class HomeApi {
    /**
     * Items per page of the news and product lists. The app sends pageNum and, after the first
     * page, the page count it was told (not a page size).
     */
    static final int PAGE_SIZE = 10;

    static void register(final StubServer server) {
        final JSONObject seed = server.store.seed("home.json");
        final JSONObject shop = server.store.seed("products.json");
        server.route(5, false, r -> ok(obj("version", seed.getJSONObject("version"))));

        server.route(6, true, r -> {
            JSONObject home = new JSONObject(seed.getJSONObject("home"));
            String version = home.getString("skinVersion");
            home.put("isUpdateSkin", version.equals(r.get("skinVersion")) ? "0" : "1");
            home.put("level", String.valueOf(r.user.level));
            home.put("isInitPayPassword", r.user.payPassword == null ? "0" : "1");
            return ok(home);
        });

        server.route(13, true, r -> {
            List<Object> news = seed.getJSONArray("newsList");
            return ok(obj("pageCount", StubServer.pages(news.size(), PAGE_SIZE), "newsList", StubServer.page(news, r, PAGE_SIZE)));
        });

        server.route(14, true, r -> {
            for (Object item : seed.getJSONArray("newsList")) {
                JSONObject news = (JSONObject) item;
                if (news.getString("newsId").equals(r.get("newsId"))) {
                    news.put("newsVolume", String.valueOf(news.getIntValue("newsVolume") + 1));
                    return ok(null);
                }
            }
            return fail("资讯不存在");
        });

        server.route(8, true, r -> {
            JSONObject mall = shop.getJSONObject("malls").getJSONObject(r.get("index", ""));
            return mall == null ? fail("商城分类不存在") : ok(mall);
        });

        server.route(19, true, r -> {
            List<Object> products = new ArrayList<>();
            for (Object item : shop.getJSONArray("products")) {
                if (((JSONObject) item).getString("typeId").equals(r.get("typeId"))) products.add(item);
            }
            return ok(obj("pageCount", StubServer.pages(products.size(), PAGE_SIZE),
                    "productList", StubServer.page(products, r, PAGE_SIZE)));
        });
    }
}
