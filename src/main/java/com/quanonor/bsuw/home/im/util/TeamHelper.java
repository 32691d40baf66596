package com.quanonor.bsuw.home.im.util;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

public class TeamHelper {

    /** 邀请失败（对方所在群数量达到上限）的提示 */
    public static void onMemberTeamNumOverrun(List<String> failedAccounts, Context context) {
        if (failedAccounts == null || failedAccounts.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder("好友：");
        for (int i = 0; i < failedAccounts.size(); i++) {
            if (i > 0) {
                builder.append("、");
            }
            builder.append(TeamNotificationHelper.getTeamMemberDisplayName(null, failedAccounts.get(i)));
        }
        builder.append("所在群组数量达到上限，邀请失败");
        Toast.makeText(context, builder.toString(), Toast.LENGTH_SHORT).show();
    }
}
