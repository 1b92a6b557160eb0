package stubserver;

import com.altania.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Request;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/**
 * Move-car codes: a paid order of code stickers gives the user a code (bound to the user's phone,
 * enabled, no privacy number); its owner reads and changes it, others scan it and get the phone to
 * call (the privacy number instead of the real one when the owner turned it on). A disabled code
 * reaches nobody.
 */
class MoveCodeApi {
    /** The SMS type ChangePhoneNumberActivity sends for the new phone. */
    static final String SMS_CHANGE_PHONE = "2";
    private static final Random RANDOM = new Random();

    /** One user's code; isMay 1 enabled, isAxn 1 calls go to the privacy number secretNo. */
    static class Code {
        String mcCode, userId, phone, secretNo;
        int isMay = 1, isAxn;
    }

    static void register(final StubServer server) {
        final Store store = server.store;
        final List<Code> codes = new ArrayList<>();

        store.orderPaid.add(order -> {
            if (order.orderType != 1 || ownCode(codes, order.userId) != null) return;
            for (Map<String, Object> item : order.items) {
                if (ConstantUtils.MARK_MOVECODE.equals(item.get("productId"))) {
                    Code code = new Code();
                    do {
                        code.mcCode = String.format("%010d", (long) RANDOM.nextInt(Integer.MAX_VALUE));
                    } while (codeOf(codes, code.mcCode) != null);
                    code.userId = order.userId;
                    code.phone = store.users.get(order.userId).phone;
                    codes.add(code);
                    return;
                }
            }
        });

        server.route(69, true, r -> {
            Code code = ownCode(codes, r.user.userId);
            return ok(obj("axnDto", code == null ? null : obj("mcCode", code.mcCode, "phone", code.phone,
                    "isMay", code.isMay, "isAxn", code.isAxn, "isMine", "1")));
        });

        // A scanned code: the scanner's own one, or another's that is enabled.
        server.route(68, true, r -> {
            Code code = codeOf(codes, r.get("mcCode"));
            if (code == null) return fail("挪车码不存在");
            if (code.userId.equals(r.user.userId)) return ok(obj("axnDto", obj("mcCode", code.mcCode, "isMine", "1")));
            if (code.isMay == 0) return fail("该挪车码未启用");
            return ok(obj("axnDto", obj("mcCode", code.mcCode, "isMine", "0")));
        });

        server.route(70, true, r -> {
            Code code = codeOf(codes, r.get("mcCode"));
            if (code == null) return fail("挪车码不存在");
            if (code.isMay == 0) return fail("该挪车码未启用");
            return ok(obj("phone", code.isAxn == 1 ? code.secretNo : code.phone));
        });

        server.route(71, true, r -> {
            Code code = mine(codes, r);
            if (code == null) return fail("挪车码不存在");
            if (!store.useSms(SMS_CHANGE_PHONE, r.get("phone", ""), r.get("code"))) return fail("验证码错误");
            code.phone = r.get("phone");
            return ok("修改成功", null);
        });

        server.route(72, true, r -> {
            Code code = mine(codes, r);
            if (code == null) return fail("挪车码不存在");
            boolean on = "1".equals(r.get("isAxn"));
            if (on && code.isMay == 0) return fail("请先开启挪车码");
            if (on && code.secretNo == null) code.secretNo = "170" + String.format("%08d", RANDOM.nextInt(100000000));
            code.isAxn = on ? 1 : 0;
            return ok(on ? "已开启隐私号码" : "已关闭隐私号码", null);
        });

        server.route(73, true, r -> {
            Code code = mine(codes, r);
            if (code == null) return fail("挪车码不存在");
            code.isMay = "1".equals(r.get("isMay")) ? 1 : 0;
            return ok(code.isMay == 1 ? "挪车码已开启" : "挪车码已关闭", null);
        });
    }

    private static Code codeOf(List<Code> codes, String mcCode) {
        for (Code code : codes) {
            if (code.mcCode.equals(mcCode)) return code;
        }
        return null;
    }

    private static Code ownCode(List<Code> codes, String userId) {
        for (Code code : codes) {
            if (code.userId.equals(userId)) return code;
        }
        return null;
    }

    /** The request's mcCode when it is the user's own code, else null. */
    private static Code mine(List<Code> codes, Request r) {
        Code code = codeOf(codes, r.get("mcCode"));
        return code != null && code.userId.equals(r.user.userId) ? code : null;
    }
}
