package stubserver;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/** Feedback and the common problems. */
class SupportApi {
    static final int PROBLEMS_PER_PAGE = 10;

    static void register(final StubServer server) {
        final Store store = server.store;

        // 用户反馈：内容1到200字，联系电话可不填，最多4张图片
        server.route(28, true, r -> {
            String text = r.get("coupleText", "").trim();
            String phone = r.get("phone", "");
            if (text.isEmpty()) return fail("反馈内容不能为空");
            if (text.length() > 200) return fail("反馈内容不能超过200字");
            if (!phone.isEmpty() && !phone.matches("1\\d{10}")) return fail("请输入正确的联系电话");
            if (r.files.size() > 4) return fail("最多上传4张图片");
            List<String> pictures = new ArrayList<>();
            for (byte[] file : r.files) {
                pictures.add(store.saveFile(file));
            }
            store.feedbacks.add(obj("userId", r.user.userId, "coupleText", text, "phone", phone,
                    "pictures", pictures));
            return ok("感谢您的反馈", null);
        });

        // 常见问题：每页10条，pageNum为页码，回答里的pageNum为总页数（App回传的pageCount不用）
        final JSONArray problems = store.seed("problems.json").getJSONArray("problems");
        server.route(51, true, r -> {
            return ok(obj("pageNum", StubServer.pages(problems.size(), PROBLEMS_PER_PAGE),
                    "list", StubServer.page(problems, r, PROBLEMS_PER_PAGE)));
        });
    }
}
