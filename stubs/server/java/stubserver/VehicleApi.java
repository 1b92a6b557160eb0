package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altania.net.NetMarket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * The user's vehicles (one of them in use, isDefault 1) and the brand / series / model lists they
 * are chosen from (seed brands.json). The driving-licence recognition service reads no text from
 * the photos here, so it finds no card in them.
 */
class VehicleApi {
    static void register(final StubServer server) {
        final JSONArray brandList = server.store.seed("brands.json").getJSONArray("brandList");
        final Map<String, JSONObject> brands = new HashMap<>();
        final Map<String, JSONObject> juniors = new HashMap<>();
        // Each model by its uniacid, with the names a vehicle of that model shows.
        final Map<String, Map<String, Object>> models = new HashMap<>();
        final List<Object> brandGroups = new ArrayList<>();
        for (JSONObject group : brandList.toJavaList(JSONObject.class)) {
            List<Object> child = new ArrayList<>();
            for (JSONObject brand : group.getJSONArray("child").toJavaList(JSONObject.class)) {
                brands.put(brand.getString("uniacid"), brand);
                child.add(obj("brandName", brand.get("brandName"), "uniacid", brand.get("uniacid"), "image", brand.get("image")));
                for (JSONObject juniorGroup : brand.getJSONArray("juniorList").toJavaList(JSONObject.class)) {
                    for (JSONObject junior : juniorGroup.getJSONArray("child").toJavaList(JSONObject.class)) {
                        juniors.put(junior.getString("uniacid"), junior);
                        for (JSONObject year : junior.getJSONArray("specificList").toJavaList(JSONObject.class)) {
                            for (JSONObject specific : year.getJSONArray("child").toJavaList(JSONObject.class)) {
                                models.put(specific.getString("uniacid"), obj("brandName", brand.get("brandName"),
                                        "juniorName", junior.get("juniorName"), "yearName", year.get("initials"),
                                        "specificName", specific.get("specificName"), "image", brand.get("image")));
                            }
                        }
                    }
                }
            }
            brandGroups.add(obj("initials", group.get("initials"), "child", child));
        }
        // Vehicles by user id, in the order they were added.
        final Map<String, List<Map<String, Object>>> vehicles = new HashMap<>();

        server.route(NetMarket.ACTION_QUERYBRANDLIST, true, r -> ok(obj("brandList", brandGroups)));

        server.route(NetMarket.ACTION_QUERYJUNIORLIST, true, r -> {
            JSONObject brand = brands.get(r.get("uniacid", ""));
            if (brand == null) return fail("品牌不存在");
            List<Object> groups = new ArrayList<>();
            for (JSONObject group : brand.getJSONArray("juniorList").toJavaList(JSONObject.class)) {
                List<Object> child = new ArrayList<>();
                for (JSONObject junior : group.getJSONArray("child").toJavaList(JSONObject.class)) {
                    child.add(obj("juniorName", junior.get("juniorName"), "uniacid", junior.get("uniacid")));
                }
                groups.add(obj("initials", group.get("initials"), "child", child));
            }
            return ok(obj("juniorList", groups));
        });

        server.route(NetMarket.ACTION_QUERYSPECIFICLIST, true, r -> {
            JSONObject junior = juniors.get(r.get("uniacid", ""));
            if (junior == null) return fail("车系不存在");
            return ok(obj("specificList", junior.getJSONArray("specificList")));
        });

        server.route(NetMarket.ACTION_MINEVEHICLELIST, true,
                r -> ok(obj("vehicleModelList", mine(vehicles, r))));

        server.route(NetMarket.ACTION_INSERTVEHICLE, true, r -> {
            List<Map<String, Object>> mine = mine(vehicles, r);
            Map<String, Object> vehicle = obj("uuid", UUID.randomUUID().toString().replace("-", ""),
                    "isDefault", mine.isEmpty() ? 1 : 0);
            Reply error = fill(vehicle, r, models);
            if (error != null) return error;
            mine.add(vehicle);
            return ok("添加成功", null);
        });

        server.route(NetMarket.ACTION_UPDATEVEHICLE, true, r -> {
            Map<String, Object> vehicle = find(mine(vehicles, r), r);
            if (vehicle == null) return fail("车辆不存在");
            Map<String, Object> changed = new HashMap<>(vehicle);
            Reply error = fill(changed, r, models);
            if (error != null) return error;
            vehicle.putAll(changed);
            return ok("修改成功", null);
        });

        server.route(NetMarket.ACTION_USEVEHICLE, true, r -> {
            List<Map<String, Object>> mine = mine(vehicles, r);
            Map<String, Object> vehicle = find(mine, r);
            if (vehicle == null) return fail("车辆不存在");
            for (Map<String, Object> other : mine) other.put("isDefault", 0);
            vehicle.put("isDefault", 1);
            return ok("设置成功", null);
        });

        // Deleting the vehicle in use puts the first of the remaining ones in use.
        server.route(NetMarket.ACTION_DELETEVEHICLE, true, r -> {
            List<Map<String, Object>> mine = mine(vehicles, r);
            Map<String, Object> vehicle = find(mine, r);
            if (vehicle == null) return fail("车辆不存在");
            mine.remove(vehicle);
            if (Integer.valueOf(1).equals(vehicle.get("isDefault")) && !mine.isEmpty()) {
                mine.get(0).put("isDefault", 1);
            }
            return ok("删除成功", null);
        });

        server.page(NetMarket.NETAPI_URLS[NetMarket.ACTION_RECOGNIZEVEHICLELICENSE], "{\"cards\":[]}");
    }

    private static List<Map<String, Object>> mine(Map<String, List<Map<String, Object>>> vehicles, Request r) {
        return vehicles.computeIfAbsent(r.user.userId, id -> new ArrayList<>());
    }

    private static Map<String, Object> find(List<Map<String, Object>> mine, Request r) {
        for (Map<String, Object> vehicle : mine) {
            if (vehicle.get("uuid").equals(r.get("uuid"))) return vehicle;
        }
        return null;
    }

    /** Sets the form's fields and the chosen model's names on a vehicle; the failure, if any. */
    private static Reply fill(Map<String, Object> vehicle, Request r, Map<String, Map<String, Object>> models) {
        for (String field : new String[]{"licensePlate", "buyDate", "vin", "engineNo", "mileage"}) {
            if (r.get(field, "").trim().isEmpty()) return fail("请填写完整的车辆信息");
            vehicle.put(field, r.get(field).trim());
        }
        Map<String, Object> model = models.get(r.get("uniacid", ""));
        if (model == null) return fail("请选择车型");
        vehicle.putAll(model);
        vehicle.put("uniacid", r.get("uniacid"));
        return null;
    }
}
