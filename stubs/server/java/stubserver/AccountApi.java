/*
 * Registers the account routes on a StubServer: two static agreement pages, then numbered route
 * handlers that read request fields, check them in a fixed order and answer with ok or fail.
 * Handlers registered with true act on r.user, the signed-in user; those registered with false
 * find the user by phone instead. Register and password reset call useSms with the type and phone,
 * so they depend on a code requested earlier through route 2. All account state lives in the
 * shared Store.
 */
package stubserver;

import stubserver.StubServer.Request;
import stubserver.Store.User;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

/** Accounts: SMS codes, register, login, passwords, log out, real name and the user's own data. */
class AccountApi {
    /**
     * Register passes this type to useSms and reset passes the next one; the app's route 2 request
     * must carry the same type string.
     */
    static final String SMS_REGISTER = "1";
    static final String SMS_FORGET_PASSWORD = "2";

    static void register(final StubServer server) {
        final Store store = server.store;
        server.page("/doc/zcxy.html", "<html><head><meta charset=\"utf-8\"><title>用户注册协议</title></head>"
                + "<body><h3>用户注册协议</h3><p>注册即表示您同意本服务的使用条款。</p></body></html>");
        server.page("/doc/yszc.html", "<html><head><meta charset=\"utf-8\"><title>隐私政策</title></head>"
                + "<body><h3>隐私政策</h3><p>我们只为提供服务而使用您的手机号与资料。</p></body></html>");

        server.route(2, false, r -> {
            String phone = r.get("phone", "");
            String type = r.get("type", "");
            // Eleven digits starting with 1: "13800000000" passes, while "+8613800000000" or a
            // ten-digit number fails.
            if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
            // Types "1" and "2" also serve binding a bank card and moving a move-car code to any phone;
            // sign-up refuses a taken phone and the password reset an unknown one.
            store.sendSms(type, phone);
            return ok("验证码已发送", null);
        });

        server.route(1, false, r -> {
            String phone = r.get("phone", "");
            String password = r.get("password", "");
            if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
            // The checks run from cheapest to last, and useSms comes only after the taken phone,
            // password length and referral code checks pass.
            if (store.userByPhone(phone) != null) return fail("该手机号已注册");
            if (password.length() < 6) return fail("密码至少6位");
            String referCode = r.get("referCode");
            User referrer = null;
            if (referCode != null && !referCode.isEmpty()) {
                referrer = store.userByPromoteCode(referCode);
                if (referrer == null) return fail("推荐码不存在");
            }
            if (!store.useSms(SMS_REGISTER, phone, r.get("code"))) return fail("验证码错误");
            User user = store.addUser(phone, password);
            // Links the new user to the referrer by id; the referrer was looked up above, so a bad
            // code never reaches here.
            user.referrerId = referrer == null ? null : referrer.userId;
            return ok("注册成功", null);
        });

        server.route(0, false, r -> {
            User user = store.userByPhone(r.get("phone", ""));
            // A missing password gives null, and equals(null) is false, so it fails the same way
            // as a wrong one.
            if (user == null || !user.password.equals(r.get("password"))) return fail("手机号或密码错误");
            return ok("登录成功", obj("token", store.signIn(user)));
        });

        server.route(3, false, r -> {
            String phone = r.get("phone", "");
            String password = r.get("password", "");
            User user = store.userByPhone(phone);
            if (user == null) return fail("该手机号未注册");
            if (password.length() < 6) return fail("密码至少6位");
            if (!store.useSms(SMS_FORGET_PASSWORD, phone, r.get("code"))) return fail("验证码错误");
            user.password = password;
            return ok("密码已重置，请重新登录", null);
        });

        server.route(20, true, r -> {
            String password = r.get("password", "");
            if (!r.user.password.equals(r.get("oldPassword"))) return fail("原密码错误");
            if (password.length() < 6) return fail("新密码至少6位");
            r.user.password = password;
            return ok("密码修改成功，请重新登录", null);
        });

        // The app logs out without its token, so no session is known here; it clears its own.
        server.route(7, false, r -> ok("已退出登录", null));

        server.route(26, true, r -> {
            String name = r.get("name", "");
            String certNo = r.get("certNo", "");
            // A second verification of an already verified user is refused, so the stored name and
            // id number are never overwritten.
            if (r.user.isRealName == 1) return fail("您已实名认证");
            if (name.isEmpty()) return fail("请输入真实姓名");
            // Accepts 15 digits, or 17 digits followed by a digit or X in either case, such as
            // "11010519491231002X".
            if (!certNo.matches("\\d{15}|\\d{17}[0-9Xx]")) return fail("身份证号码不正确");
            r.user.realName = name;
            r.user.idCard = certNo;
            r.user.isRealName = 1;
            return ok("实名认证成功", null);
        });

        server.route(29, true, r -> {
            // An absent nickName or signature is stored as the empty string, while an absent sex
            // keeps the old value.
            r.user.nickName = r.get("nickName", "");
            r.user.signature = r.get("signature", "");
            r.user.sex = r.get("sex", r.user.sex);
            return ok("修改成功", null);
        });

        server.route(46, true, r -> {
            // Only the first uploaded file becomes the avatar; any further files are ignored.
            if (r.files.isEmpty()) return fail("请选择头像图片");
            r.user.picture = store.saveFile(r.files.get(0));
            return ok("头像修改成功", r.user.picture);
        });

        // The dynamic count comes from a function held by Store, applied to the current user.
        server.route(39, true, (Request r) -> ok(obj("user", r.user.toJson(),
                "dynamicCount", store.dynamicCount.applyAsInt(r.user))));
    }
}
