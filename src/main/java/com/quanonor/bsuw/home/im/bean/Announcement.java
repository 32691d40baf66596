package com.quanonor.bsuw.home.im.bean;

import java.io.Serializable;

/**
 * 群公告
 */
public class Announcement implements Serializable {
    private String id;
    private String teamId;
    private String creator;
    private String title;
    private long time;
    private String content;

    public Announcement(String id, String teamId, String creator, String title, long time, String content) {
        this.id = id;
        this.teamId = teamId;
        this.creator = creator;
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getCreator() {
        return creator;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
