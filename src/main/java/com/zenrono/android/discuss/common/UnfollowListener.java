package com.zenrono.android.discuss.common;

/**
 * A screen that shows a follow/unfollow action for its question.
 */
public interface UnfollowListener {
	void setUnFollowText(boolean status);
}
