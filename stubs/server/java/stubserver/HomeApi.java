package stubserver;

import com.alibaba.fastjson.JSONObject;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * The version check and the home screen's data, its skin version telling the app whether its cache
 * is current.
 */
class HomeApi {
    static void register(final StubServer server) {
        final JSONObject seed = server.store.seed("home.json");
        server.route(5, false, r -> ok(obj("version", seed.getJSONObject("version"))));

        server.route(6, true, r -> {
            JSONObject home = new JSONObject(seed.getJSONObject("home"));
            String version = home.getString("skinVersion");
            home.put("isUpdateSkin", version.equals(r.get("skinVersion")) ? "0" : "1");
            home.put("level", String.valueOf(r.user.level));
            home.put("isInitPayPassword", r.user.payPassword == null ? "0" : "1");
            return ok(home);
        });
    }
}
