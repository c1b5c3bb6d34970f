// Part of the server stand-in (stubs/server): sign-in, user info and account cancellation.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Reply;
import standin.Router.Request;
import standin.State.User;

/** The paths of core/AccountApi.kt, answered from {@link State}. */
public class AccountRoutes {
    /** Seconds the app waits before it may ask for another code. */
    static final int COOLDOWN = 60;
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private final State state;
    /** "https://host", for links the stand-in hands out. */
    private final Supplier<String> origin;

    AccountRoutes(State state, Supplier<String> origin) {
        this.state = state;
        this.origin = origin;
    }

    void register(Router r) {
        r.post("/api/v1/phone-captchas/86-{phone}", this::phoneCaptcha);
        r.post("/api/v1/tokens", this::createToken);
        r.get("/api/v2/users/@me", this::me);
        r.get("/api/v2/cloudmobile/exclusive_customer_service", this::exclusive);
        r.post("/api/v2/personal_information/product_link", this::productLink);
        r.get("/api/v2/auth-token", this::authToken);
        r.post("/api/v2/cancellation/captcha", this::cancellationCaptcha);
        r.post("/api/v2/self_cancellations", this::selfCancellation);
    }

    private Object phoneCaptcha(Request req) {
        String phone = req.param("phone");
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiError(400, Codes.BAD_PHONE, "手机号格式不正确");
        }
        sendSms(phone, state.issueCode("login", phone));
        return captchaInfo();
    }

    private Object createToken(Request req) {
        if (!"phone-captcha".equals(req.str("auth_method"))) {
            throw ApiError.badRequest("不支持的登录方式");
        }
        String phone = req.str("phone");
        if (phone == null) {
            // The quick-login form (yidun_token) would need the carrier to name the phone.
            throw new ApiError(400, Codes.UNSUPPORTED_LOGIN, "一键登录暂不可用，请使用验证码登录");
        }
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiError(400, Codes.BAD_PHONE, "手机号格式不正确");
        }
        String captcha = req.str("captcha");
        synchronized (state) {
            User existing = state.userByPhone(phone);
            boolean removeCancelling = req.bool("remove_canceling");
            if (existing != null && existing.cancelling && !removeCancelling) {
                // The code is kept, so the app's retry with remove_canceling may use it.
                if (captcha == null || !captcha.equals(state.lastCode("login", phone))) throw badCaptcha();
                throw new ApiError(400, Codes.ACCOUNT_CANCELLING, "该账号正在注销中，是否取消注销并继续登录？");
            }
            // The signed-in user confirming a transfer or authorization: the code stays for that
            // request and the session stays as it is.
            boolean confirming = existing != null && existing == state.userByToken(req.bearer());
            if (confirming ? captcha == null || !captcha.equals(state.lastCode("login", phone))
                    : !state.takeCode("login", phone, captcha)) throw badCaptcha();
            User u = existing != null ? existing : state.createUser(phone);
            if (removeCancelling) u.cancelling = false;
            if (!confirming) state.newToken(u);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.userId);
            m.put("token", u.token);
            m.put("encrypt", u.encrypt);
            m.put("create_time", u.registerTime);
            m.put("register_time", u.registerTime);
            m.put("phone", u.phone);
            m.put("channel_device", state.freeDeviceOffered(u));
            m.put("debug", u.debug);
            return m;
        }
    }

    private Object me(Request req) {
        User u = state.signedIn(req);
        synchronized (state) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("debug", u.debug);
            m.put("user_id", u.userId);
            m.put("nickname", u.nickname);
            m.put("phone", u.phone);
            m.put("register_time", u.registerTime);
            m.put("user_type", u.userType);
            m.put("amount", u.amount);
            m.put("exclusive_customer_service", u.exclusive);
            return m;
        }
    }

    /** An exclusive user is greeted once: is_shown (already greeted) is false on the first ask only. */
    private Object exclusive(Request req) {
        User u = state.signedIn(req);
        synchronized (state) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("is_shown", !u.exclusive || u.exclusiveShown);
            m.put("exclusive_customer_service", u.exclusive);
            if (u.exclusive) u.exclusiveShown = true;
            return m;
        }
    }

    /** Answers the link as plain text: the app reads String results as the raw body. */
    private Object productLink(Request req) {
        User u = state.signedIn(req);
        String product = "a29cm";
        var link = req.json().getAsJsonObject("link_data");
        if (link != null && link.has("product")) product = link.get("product").getAsString();
        return Map.of("redirect_url", origin.get() + "/app/personal_information?product=" + product + "&user_id=" + u.userId);
    }

    /** The app hands the raw body to its web pages, which read "auth_token". */
    private Object authToken(Request req) {
        User u = state.signedIn(req);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("auth_token", state.newAuthToken(u));
        return m;
    }

    private Object cancellationCaptcha(Request req) {
        User u = state.signedIn(req);
        sendSms(u.phone, state.issueCode("cancel", u.phone));
        return captchaInfo();
    }

    /** Body {"captcha": code sent by cancellation/captcha}; marks the account as cancelling. */
    private Object selfCancellation(Request req) {
        User u = state.signedIn(req);
        synchronized (state) {
            if (!state.takeCode("cancel", u.phone, req.str("captcha"))) throw badCaptcha();
            u.cancelling = true;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.userId);
            m.put("status", "canceling");
            return m;
        }
    }

    private static ApiError badCaptcha() {
        return new ApiError(400, Codes.BAD_CAPTCHA, "验证码错误或已失效，请重新获取");
    }

    /** The code itself is not in the answer: it goes by SMS, i.e. to stdout. */
    private static Map<String, Object> captchaInfo() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cooldown", COOLDOWN);
        return m;
    }

    private static void sendSms(String phone, String code) {
        System.out.println("[stand-in] SMS to " + phone + ": " + code);
    }
}
