package com.lanvavio.android.design591.listeners;

/**
 * Login state callbacks of the main screen (its fragments call the activity).
 */
public class listener {

	public interface OnLoginInListener {
		void onLoginIn();
	}

	public interface OnLoginOutListener {
		void onLoginOut();
	}
}
