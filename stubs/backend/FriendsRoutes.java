// Stand-in for the app's backend, people part, written from the app's calls: the "人脉" service that
// RenMaiActivity / RenMaiSoSuoActivity reach through the bsuw.baseUrl setting (POST randomPerson5 / randomPerson10,
// answers as those screens parse them), and the server keeping the NIM black list in step with its own
// (through the NIM server API), as BlackListActivity reads the NIM one.
package backend;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FriendsRoutes {

    private static final String[] KEYS = {"name", "gender", "url", "region", "token", "occupation", "attention", "attentiona",
            "HourlyWages", "Daily", "monthlySalary", "transactions", "transactionsListr"};

    private FriendsRoutes() {
    }

    static void install(Backend b) {
        // i people at random, not the asker (id): columns of names, genders ... each wrapped once more
        b.pub("POST", "randomPerson5", r -> {
            Map<String, List<Object>> cols = columns(b, pick(b, r.i("i", 5), r.i("id", 0), null));
            Map<String, Object> out = new LinkedHashMap<>();
            cols.forEach((k, v) -> out.put(k, Collections.singletonList(k.equals("region") ? wrapEach(v) : v)));
            return out;
        });
        // i people at random of the asked gender (男/女): plain columns
        b.pub("POST", "randomPerson10", r -> new LinkedHashMap<>(columns(b, pick(b, r.i("i", 10), 0, r.p("gender")))));
    }

    private static List<Backend.Rec> pick(Backend b, int count, int not, String gender) {
        String sex = "男".equals(gender) ? "man" : "女".equals(gender) ? "woman" : null;
        List<Backend.Rec> all = new ArrayList<>();
        for (Backend.Rec u : b.users.values()) {
            if (u.i("user_id") != not && (sex == null || sex.equals(u.s("sex")))) all.add(u);
        }
        Collections.shuffle(all);
        return all.subList(0, Math.min(Math.max(count, 0), all.size()));
    }

    // The screens read "Female_avatar" as a man and "Male_avatar" as a woman (RenmaiFriendsAdapter, ZiLiaoActivity).
    private static Map<String, List<Object>> columns(Backend b, List<Backend.Rec> people) {
        Map<String, List<Object>> cols = new LinkedHashMap<>();
        for (String k : KEYS) cols.put(k, new ArrayList<>());
        for (Backend.Rec u : people) {
            int id = u.i("user_id");
            long posts = b.posts.values().stream().filter(p -> p.i("user_id") == id && !p.b("deleted")).count();
            Object[] row = {u.s("username"), "man".equals(u.s("sex")) ? "Female_avatar" : "woman".equals(u.s("sex")) ? "Male_avatar" : "",
                    u.s("avatar"), u.i("location") == 0 ? "" : String.valueOf(u.i("location")), String.valueOf(u.i("level")),
                    u.s("need_industry").isEmpty() ? "0" : u.s("need_industry"), String.valueOf(b.fans(id).size()),
                    String.valueOf(b.follows(id).size()), "0", "0", "0", String.valueOf(posts), "3"};
            for (int i = 0; i < KEYS.length; i++) cols.get(KEYS[i]).add(row[i]);
        }
        return cols;
    }

    private static List<Object> wrapEach(List<Object> v) {
        List<Object> out = new ArrayList<>();
        for (Object o : v) out.add(Collections.singletonList(o));
        return out;
    }

    /** The server's black list changed: owner blocked (or let go of) id; NIM gets the same, with id's name and avatar. */
    static void nimBlack(Backend b, int owner, int id, boolean black) {
        Backend.Rec u = b.users.get(id);
        if (black && u != null) {
            Map<UserInfoFieldEnum, Object> fields = new EnumMap<>(UserInfoFieldEnum.class);
            fields.put(UserInfoFieldEnum.Name, u.s("username"));
            fields.put(UserInfoFieldEnum.AVATAR, u.s("avatar"));
            NIMClient.getService(UserService.class).updateUserInfo(String.valueOf(id), fields);
        }
        NIMClient.getService(FriendService.class).setBlack(String.valueOf(owner), String.valueOf(id), black);
    }
}
