// Stand-in for the NetEase NIM SDK (not served): in-memory, written from the app's calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A team field changed, and its new value. */
public class UpdateTeamAttachment extends NotificationAttachment {
    private final TeamFieldEnum field;
    private final Serializable value;

    public UpdateTeamAttachment(TeamFieldEnum field, Serializable value) {
        super(NotificationType.UpdateTeam);
        this.field = field;
        this.value = value;
    }

    public TeamFieldEnum getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("type", getType().name()).put("field", field.name()).put("value", String.valueOf(value)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
