package app.sync;

import android.support.v4.app.Fragment;

import app.Logger;

public class FragmentRunnable implements Runnable {
	private final Fragment fragment;

	public FragmentRunnable(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Any exception from the call is logged and not rethrown.
		try {
			((android.support.v4.app.DialogFragment) fragment).dismiss();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
}
