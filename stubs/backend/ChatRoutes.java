// Stand-in for the app's backend, red envelopes part: written from the app's calls
// (EnvelopesPresenter, SendSingle/GroupEnvelopesActivity, OpenRpActivity, RpDetailsActivity).
// The envelope is made first (POST api/red, unpaid), then paid (POST api/pay answers the WeChat/Alipay
// order); billing ends unpaid: only a test's own call (paid) makes the payment go through, and then
// the server sends the envelope into the chat through the NIM server API, as the sender. The server also
// keeps each user's NIM account (name, avatar) in step with the profile, as the chat screens read them,
// and asks NIM who is in a chat room (the rooms' member counts and a member's online state).
package backend;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ChatRoutes {

    private static final int TYPE_RED_PACKET = 5;
    private static final int TYPE_OPEN_RED_PACKET = 6;

    private ChatRoutes() {
    }

    static void install(Backend b) {
        b.on("POST", "api/red", r -> {
            double amount = Backend.num(r.need("amount", "请输入金额")).doubleValue();
            int number = r.i("number", 1);
            boolean group = "1".equals(r.p("group", "0"));
            String receiver = r.need("receiver", "请选择红包接收人");
            if (number < 1) throw Backend.invalid("number", "至少需要设置1个红包");
            if (amount <= 0 || amount / number < 0.01) throw Backend.invalid("amount", "单个红包金额不可低于0.01元");
            if (!group && (number != 1 || amount > 1000)) throw Backend.invalid("amount", "单个红包金额不可超过1000元");
            if (!group) b.user(Integer.parseInt(receiver));
            String id = "R" + b.next();
            String tranNo = "T" + b.next();
            b.reds.add(Backend.m("red_id", id, "red_tag", b.hex(8), "tran_no", tranNo, "sender_id", r.uid, "group", group,
                    "receiver", receiver, "amount", String.format("%.2f", amount), "number", String.valueOf(number),
                    "type", "random".equals(r.p("type")) ? "1" : "0", "note", r.p("note", "恭喜发财，大吉大利"),
                    "paid", false, "receive", new ArrayList<Backend.Rec>()));
            b.orders.put(tranNo, Backend.m("no", tranNo, "user_id", r.uid, "amount", amount, "red_id", id, "paid", false));
            return Backend.created(Backend.m("message", "红包已创建，请支付", "tran_no", tranNo, "red_id", id));
        });
        b.on("POST", "api/pay", r -> {
            Backend.Rec o = b.orders.get(r.need("tran_no", "订单不存在"));
            if (o == null || o.i("user_id") != r.uid) throw Backend.invalid("tran_no", "订单不存在");
            if (o.b("paid")) throw Backend.invalid("tran_no", "订单已支付");
            String from = r.p("pay_from", "alipay");
            o.put("pay_from", from);
            String total = String.format("%.2f", o.d("amount"));
            // The sign is random hex, so neither the WeChat nor the Alipay SDK could verify this
            // order, unlike a real server's signed one; payment completes only through paid().
            String string = "wechat".equals(from)
                    ? json("appid", "wx_bsuw", "partnerid", "bsuw", "prepayid", "wx" + o.s("no"), "noncestr", b.hex(8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay",
                    "sign", b.hex(16)).toString()
                    : "app_id=bsuw&biz_content={\"out_trade_no\":\"" + o.s("no") + "\",\"total_amount\":\"" + total
                    + "\"}&method=alipay.trade.app.pay&sign=" + b.hex(16);
            return Backend.m("string", string);
        });
        b.on("PUT", "api/red", r -> {
            Backend.Rec red = red(b, r.p("red_id", ""));
            boolean group = red.b("group");
            if (!group && !red.s("receiver").equals(String.valueOf(r.uid))) throw Backend.fail(403, "这不是发给你的红包");
            List<Backend.Rec> got = red.o("receive");
            if (got.stream().anyMatch(g -> g.i("user_id") == r.uid)) throw Backend.invalid("red_id", "你已经领过这个红包了");
            int left = red.i("number") - got.size();
            if (left <= 0) throw Backend.invalid("red_id", "红包已被领完");
            double rest = red.d("amount") - got.stream().mapToDouble(g -> g.d("money")).sum();
            double share = left == 1 ? rest : "1".equals(red.s("type"))
                    ? Math.max(0.01, Math.min(rest - 0.01 * (left - 1), Math.floor(rest / left * 2 * Math.random() * 100) / 100))
                    : Math.floor(rest / left * 100) / 100;
            got.add(Backend.m("user_id", String.valueOf(r.uid), "money", String.format("%.2f", share)));
            b.money(r.uid, share, "红包", red.s("note"));
            // 领取提示：群红包发在群里，单聊红包由领取人发给发红包的人
            String to = group ? red.s("receiver") : red.s("sender_id");
            nim(String.valueOf(r.uid), to, group, json("type", TYPE_OPEN_RED_PACKET, "red_id", red.s("red_id"),
                    "red_tag", red.s("red_tag"), "sender_id", red.s("sender_id"), "receiver_id", String.valueOf(r.uid),
                    "open_type", 1));
            return Backend.none();
        });
        b.on("GET", "api/red", r -> {
            Backend.Rec red = red(b, r.p("red_id", ""));
            List<Backend.Rec> got = red.o("receive");
            return Backend.m("red", Backend.m("red_id", red.s("red_id"), "amount", red.s("amount"), "note", red.s("note"),
                    "number", red.s("number"), "type", red.s("type")), "receive", got);
        });
    }

    private static Backend.Rec red(Backend b, String id) {
        Optional<Backend.Rec> red = b.reds.stream().filter(x -> x.s("red_id").equals(id) && x.b("paid")).findFirst();
        return red.orElseThrow(() -> Backend.fail(404, "红包不存在"));
    }

    /** The payment provider's notice that this order was paid (only a test's own call makes it). */
    public static void paid(String tranNo) {
        Backend b = Backend.get();
        Backend.Rec red;
        synchronized (b) {
            Backend.Rec o = b.orders.get(tranNo);
            if (o == null || o.b("paid")) return;
            o.put("paid", true);
            red = b.reds.stream().filter(x -> x.s("red_id").equals(o.s("red_id"))).findFirst().orElse(null);
            if (red == null) return;
            red.put("paid", true);
        }
        nim(red.s("sender_id"), red.s("receiver"), red.b("group"), json("type", TYPE_RED_PACKET, "red_id", red.s("red_id"),
                "red_tag", red.s("red_tag"), "sender_id", red.s("sender_id"), "note", red.s("note")));
    }

    /** The pay orders of a user's red envelopes not paid yet, oldest first. */
    public static List<String> unpaidRedOrders(int userId) {
        Backend b = Backend.get();
        List<String> out = new ArrayList<>();
        synchronized (b) {
            for (Backend.Rec red : b.reds) {
                if (red.get("tran_no") != null && !red.b("paid") && red.i("sender_id") == userId) out.add(red.s("tran_no"));
            }
        }
        return out;
    }

    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) o.addProperty(String.valueOf(kv[i]), (Number) kv[i + 1]);
            else o.addProperty(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        }
        return o;
    }

    /** The server keeps each user's NIM account in step with the profile (name, avatar) through the NIM server API. */
    static void nimUser(Backend.Rec u) {
        Map<UserInfoFieldEnum, Object> fields = new EnumMap<>(UserInfoFieldEnum.class);
        fields.put(UserInfoFieldEnum.Name, u.s("username"));
        fields.put(UserInfoFieldEnum.AVATAR, u.s("avatar"));
        NIMClient.getService(UserService.class).updateUserInfo(u.s("user_id"), fields);
    }

    /** Who is in a chat room now, as the server asks the NIM server API. */
    static List<String> roomMembers(String roomId) {
        return NIMClient.getService(ChatRoomService.class).memberAccounts(roomId);
    }

    /** What the app server sends through the NIM server API. */
    private static void nim(String from, String to, boolean group, JsonObject attachment) {
        NIMClient.getService(MsgService.class).sendCustomAs(from, to, group ? SessionTypeEnum.Team : SessionTypeEnum.P2P,
                attachment.toString());
    }
}
