package com.quanonor.bsuw.util.im;

import com.quanonor.bsuw.home.im.listener.SimpleCallback;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群数据缓存（数据来自云信 TeamService）
 */
public class TeamDataCache {

    private static final TeamDataCache instance = new TeamDataCache();
    private final Map<String, List<TeamMember>> teamMembers = new HashMap<>();

    public static TeamDataCache getInstance() {
        return instance;
    }

    public void clear() {
        teamMembers.clear();
    }

    public Team getTeamById(String teamId) {
        return NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
    }

    public void fetchTeamMemberList(String teamId, SimpleCallback<List<TeamMember>> callback) {
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> members, Throwable exception) {
                boolean success = code == ResponseCode.RES_SUCCESS;
                if (success) {
                    teamMembers.put(teamId, members);
                }
                if (callback != null) {
                    callback.onResult(success, members, code);
                }
            }
        });
    }
}
