/*
 * Stand-in for ShareSDK (cn.sharesdk), not the real SDK. A platform plays its own client app too:
 * the user is signed in there and agrees at once, so showUser authorises and answers the listener
 * with that account's user fields.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public abstract class Platform {

	/** The action code of showUser. */
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener = null;

	/** The stand-in needs no context; the real SDK reads its settings through it. */
	protected Platform(Context context) {
	}

	public abstract String getName();

	/** The fields of the signed-in account, as the platform's user API gives them. */
	protected abstract HashMap<String, Object> getUser();

	/** True once authorised and until removeAccount. */
	public boolean isValid() {
		return mDb.token != null;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Chooses web rather than client sign-in; both end the same way here. */
	public void SSOSetting(boolean disable) {
	}

	/**
	 * Authorises if needed, then answers the listener on a worker thread with the user of
	 * account (null: the signed-in user).
	 */
	public void showUser(String account) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDb.token == null) {
					mDb.token = getName() + "-token-" + System.currentTimeMillis();
				}
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_USER_INFOR, getUser());
				}
			}
		}).start();
	}
}
