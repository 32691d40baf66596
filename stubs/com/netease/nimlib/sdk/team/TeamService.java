// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Teams and their members. Advanced teams invite (a TeamInvite system message the invitee accepts
 * or declines); normal teams add members at once. Only the creator removes members or dismisses.
 * Each change after creation goes to the members as a team notification message (MsgService.sendTeamNotification).
 */
public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, Map<String, TeamMember>> members = new HashMap<>();
    private int nextId = 1;

    public synchronized InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields,
                                                                      TeamTypeEnum type, String postscript,
                                                                      List<String> accounts) {
        String me = NIMClient.account();
        if (me == null) {
            return NIMClient.fail(ResponseCode.RES_FORBIDDEN);
        }
        Team team = new Team(String.valueOf(nextId++), type, me);
        if (fields != null) {
            for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
                team.update(e.getKey(), e.getValue());
            }
        }
        teams.put(team.getId(), team);
        members.put(team.getId(), new LinkedHashMap<>());
        join(team.getId(), me);
        invite(team, accounts, postscript, false);
        return NIMClient.ok(new CreateTeamResult(team, new ArrayList<>()));
    }

    /** Invites (or adds) accounts; the result lists those that could not be invited (none here). */
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        int refused = refuse(teamId, false);
        if (refused != 0) {
            return NIMClient.fail(refused);
        }
        invite(teams.get(teamId), accounts, null, true);
        return NIMClient.ok(new ArrayList<>());
    }

    public InvocationFuture<Void> acceptInvite(String teamId, String inviter) {
        if (!teams.containsKey(teamId) || findInvite(teamId, inviter) == null) {
            return NIMClient.fail(ResponseCode.RES_NOT_FOUND);
        }
        join(teamId, NIMClient.account());
        notifyMembers(teamId, new MemberChangeAttachment(NotificationType.AcceptInvite, Collections.singletonList(NIMClient.account())));
        return NIMClient.ok(null);
    }

    public InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason) {
        if (!teams.containsKey(teamId) || findInvite(teamId, inviter) == null) {
            return NIMClient.fail(ResponseCode.RES_NOT_FOUND);
        }
        NIMClient.getService(SystemMessageService.class).send(inviter, SystemMessageType.DeclineTeamInvite, teamId,
                reason, null);
        return NIMClient.ok(null);
    }

    public InvocationFuture<Team> searchTeam(String teamId) {
        Team team = teams.get(teamId);
        return team == null ? NIMClient.fail(ResponseCode.RES_NOT_FOUND) : NIMClient.ok(team);
    }

    /** The team if the signed-in account is in it, else null. */
    public Team queryTeamBlock(String teamId) {
        return isMember(teamId, NIMClient.account()) ? teams.get(teamId) : null;
    }

    public List<Team> queryTeamListBlock() {
        List<Team> list = new ArrayList<>();
        for (Team team : teams.values()) {
            if (isMember(team.getId(), NIMClient.account())) {
                list.add(team);
            }
        }
        return list;
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        int refused = refuse(teamId, false);
        return refused != 0 ? NIMClient.fail(refused) : NIMClient.ok(new ArrayList<>(members.get(teamId).values()));
    }

    public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
        int refused = refuse(teamId, true);
        if (refused != 0) {
            return NIMClient.fail(refused);
        }
        List<String> removed = new ArrayList<>();
        for (String account : accounts) {
            if (!account.equals(teams.get(teamId).getCreator()) && members.get(teamId).containsKey(account)) {
                removed.add(account);
            }
        }
        notifyMembers(teamId, new MemberChangeAttachment(NotificationType.KickMember, removed));
        members.get(teamId).keySet().removeAll(removed);
        return NIMClient.ok(null);
    }

    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        int refused = refuse(teamId, false);
        if (refused != 0) {
            return NIMClient.fail(refused);
        }
        teams.get(teamId).update(field, value);
        notifyMembers(teamId, new UpdateTeamAttachment(field, value));
        return NIMClient.ok(null);
    }

    /** Leaving; the creator cannot leave, only dismiss. */
    public InvocationFuture<Void> quitTeam(String teamId) {
        int refused = refuse(teamId, false);
        if (refused == 0 && NIMClient.account().equals(teams.get(teamId).getCreator())) {
            refused = ResponseCode.RES_FORBIDDEN;
        }
        if (refused != 0) {
            return NIMClient.fail(refused);
        }
        notifyMembers(teamId, new MemberChangeAttachment(NotificationType.LeaveTeam, Collections.singletonList(NIMClient.account())));
        members.get(teamId).remove(NIMClient.account());
        return NIMClient.ok(null);
    }

    public InvocationFuture<Void> dismissTeam(String teamId) {
        int refused = refuse(teamId, true);
        if (refused != 0) {
            return NIMClient.fail(refused);
        }
        notifyMembers(teamId, new MemberChangeAttachment(NotificationType.DismissTeam, memberAccounts(teamId)));
        teams.remove(teamId);
        members.remove(teamId);
        return NIMClient.ok(null);
    }

    // ---- stand-in plumbing ----

    /** The accounts in the team, or null when there is no such team. */
    public List<String> memberAccounts(String teamId) {
        Map<String, TeamMember> m = members.get(teamId);
        return m == null ? null : new ArrayList<>(m.keySet());
    }

    private void notifyMembers(String teamId, NotificationAttachment attachment) {
        NIMClient.getService(MsgService.class).sendTeamNotification(teamId, attachment);
    }

    private boolean isMember(String teamId, String account) {
        Map<String, TeamMember> m = members.get(teamId);
        return m != null && account != null && m.containsKey(account);
    }

    /** 0 when the signed-in account may act on the team (as creator when asked), else the error code. */
    private int refuse(String teamId, boolean creatorOnly) {
        Team team = teams.get(teamId);
        String me = NIMClient.account();
        if (team == null) {
            return ResponseCode.RES_NOT_FOUND;
        }
        return isMember(teamId, me) && (!creatorOnly || me.equals(team.getCreator())) ? 0 : ResponseCode.RES_FORBIDDEN;
    }

    private void join(String teamId, String account) {
        members.get(teamId).putIfAbsent(account, new TeamMember(teamId, account));
    }

    private void invite(Team team, List<String> accounts, String postscript, boolean announce) {
        if (accounts == null) {
            return;
        }
        for (String account : accounts) {
            if (isMember(team.getId(), account)) {
                continue;
            }
            if (team.getType() == TeamTypeEnum.Advanced) {
                NIMClient.getService(SystemMessageService.class).send(account, SystemMessageType.TeamInvite,
                        team.getId(), postscript, null);
            } else {
                join(team.getId(), account);
                if (announce) {
                    notifyMembers(team.getId(), new MemberChangeAttachment(NotificationType.InviteMember, Collections.singletonList(account)));
                }
            }
        }
    }

    private SystemMessage findInvite(String teamId, String inviter) {
        for (SystemMessage m : NIMClient.getService(SystemMessageService.class).inbox(NIMClient.account())) {
            if (m.getType() == SystemMessageType.TeamInvite && teamId.equals(m.getTargetId())
                    && m.getFromAccount().equals(inviter)) {
                return m;
            }
        }
        return null;
    }
}
