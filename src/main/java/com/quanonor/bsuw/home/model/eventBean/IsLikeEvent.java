/*
 * Carries one boolean flag, which reads false until setLike(true) is called.
 */
package com.quanonor.bsuw.home.model.eventBean;

public class IsLikeEvent {
    private boolean isLike;

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }
}
