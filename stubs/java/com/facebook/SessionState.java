package com.facebook;

/** Stand-in for the Facebook SDK's session state: the states of the local stand-in {@link Session}. */
public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
