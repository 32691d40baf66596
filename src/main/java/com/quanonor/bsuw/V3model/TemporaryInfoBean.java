/*
 * Holds two int counts, temporaryTalk and friend, with getters and setters; being primitives, both
 * read 0 until set or when absent from input.
 */
package com.quanonor.bsuw.V3model;

public class TemporaryInfoBean{

    private int temporaryTalk;
    private int friend;

    public int getTemporaryTalk() {
        return temporaryTalk;
    }

    public void setTemporaryTalk(int temporaryTalk) {
        this.temporaryTalk = temporaryTalk;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }
}
