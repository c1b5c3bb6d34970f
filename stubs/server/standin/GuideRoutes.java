// Part of the server stand-in (stubs/server): what a new user is offered (plugin/guide/GuideService).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import standin.Router.ApiError;
import standin.Router.Request;
import standin.State.User;

/**
 * The new-user intro of phone types (core/TopNewsService) and the coupon reminder (core/OrderApi).
 * A user is new for {@link State#newUserSeconds} after registering; an old one gets neither. The
 * free phone itself is DeviceRoutes' (free_devices); sign-in tells the app it is offered.
 */
public class GuideRoutes {
    /** Ours: this user is no new user (no intro). */
    static final int NOT_NEW_USER = 40040;
    /** The phone types the intro offers when none is on sale (the ones mobile_types names). */
    private static final String[][] TYPES = {{"A", "标准型"}, {"B", "高配型"}, {"C", "旗舰型"}};

    private final State state;
    private final Supplier<String> origin;

    GuideRoutes(State state, Supplier<String> origin) {
        this.state = state;
        this.origin = origin;
    }

    void register(Router r) {
        r.get("/api/v2/cloudmobile/new_user_intro", this::intro);
        r.get("/api/v2/coupon-remind", this::couponRemind);
        r.get("/guide/images/{type}", this::image);
    }

    /** The phone types on sale ({image, mobile_type, name, recharge_type_id}), for a new user only. */
    private Object intro(Request req) {
        User u = state.signedIn(req);
        if (!state.isNewUser(u)) throw new ApiError(400, NOT_NEW_USER, "仅限新用户");
        List<Object> products = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> t : state.rechargeTypes) {
                if (t.get("mobile_type") != null) products.add(product((String) t.get("mobile_type"), (String) t.get("name"), (String) t.get("id")));
            }
        }
        if (products.isEmpty()) {
            for (String[] t : TYPES) products.add(product(t[0], t[1], "rt_" + t[0]));
        }
        return Map.of("product_types", products);
    }

    private Map<String, Object> product(String type, String name, String rechargeTypeId) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("image", origin.get() + "/guide/images/" + type + ".png");
        p.put("mobile_type", type);
        p.put("name", name);
        p.put("recharge_type_id", rechargeTypeId);
        return p;
    }

    /** A new user's newcomer coupon, told once (new_coupons) and then held (State#couponsOf); nothing for an old user. */
    private Object couponRemind(Request req) {
        User u = state.signedIn(req);
        List<Object> fresh = new ArrayList<>();
        synchronized (state) {
            if (state.isNewUser(u) && state.newcomerCouponReminded.add(u.userId)) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("preferential_type", "newcomer");
                c.put("name", "新人专享券");
                c.put("price", 30.0);
                c.put("reduce_price", 10.0);
                c.put("hint", "订单满30元可用");
                c.put("value", "￥10");
                c.put("expire_time", u.registerTime + state.newUserSeconds);
                c.put("enable", true);
                fresh.add(c);
                state.couponsOf(u.userId).add(c);
            }
        }
        return Map.of("new_coupons", fresh, "expiring_coupons", List.of());
    }

    /** A card picture in a colour of its own for each phone type. */
    private Object image(Request req) throws IOException {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((req.params.get("type").hashCode() & 0xff) / 255f, 0.4f, 0.95f)));
        g.fillRect(0, 0, 320, 120);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }
}
