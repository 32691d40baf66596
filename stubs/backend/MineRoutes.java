// Stand-in for the backend, wallet binding part, written from the app's calls
// (WithdrawActivity): WeChat's OAuth token address, which the app reaches through the bsuw.baseUrl setting.
// A code is what the WeChat app hands back after the user authorises; it is good for one exchange.
package backend;

import java.util.HashMap;
import java.util.Map;

public final class MineRoutes {

    private static final Map<String, String> codes = new HashMap<>();

    private MineRoutes() {
    }

    static void install(Backend b) {
        // Unlike WeChat's endpoint, this ignores appid, secret and grant_type, and an unused code
        // never expires.
        b.pub("GET", "sns/oauth2/access_token", r -> {
            String openid;
            synchronized (codes) {
                openid = codes.remove(r.p("code", ""));
            }
            if (openid == null) return Backend.m("errcode", 40029, "errmsg", "invalid code");
            return Backend.m("access_token", b.hex(16), "expires_in", 7200, "refresh_token", b.hex(16), "openid", openid, "scope", r.p("scope", "snsapi_userinfo"));
        });
    }

    /** What the WeChat app does when the user authorises the app: a one-time code for this WeChat account (openid). */
    public static String wechatAuthorize(String openid) {
        synchronized (codes) {
            String code = "wx" + Integer.toHexString(openid.hashCode()) + codes.size() + System.nanoTime() % 100000;
            codes.put(code, openid);
            return code;
        }
    }

    /** The operator's award: points given to a registered user, recorded in the points bill. */
    public static void grantPoints(Backend b, String phone, int points) {
        synchronized (b) {
            b.points(b.byMobile(phone).i("user_id"), points, "平台奖励", false);
        }
    }
}
