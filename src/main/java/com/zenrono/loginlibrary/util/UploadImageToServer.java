package com.zenrono.loginlibrary.util;

/**
 * The upload of the user's profile picture; taskRunning is true while one is under way.
 */
public class UploadImageToServer {
	public static boolean taskRunning = false;
	// TODO(J23) the upload task itself (started by LoginTask.uploadImageToServer)
}
