/*
 * Stand-in for a Jiguang push core SDK internal (cn.jiguang.e.m), not the real SDK: only what
 * cn.jiguang.e.l uses. After the delay it starts the push services of other apps that l lists.
 */
package cn.jiguang.e;

import java.util.List;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

final class m implements Runnable {

	private final long mDelay;
	private final Context mContext;

	m(long delay, Context context) {
		mDelay = delay;
		mContext = context;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(mDelay);
			List<?> components = l.access$3800(mContext);
			if (components == null) {
				return;
			}
			for (Object component : components) {
				Intent intent = new Intent(cn.jiguang.api.JCoreInterface.a_4);
				intent.setComponent((ComponentName) component);
				mContext.startService(intent);
			}
		} catch (Exception e) {
			cn.jiguang.c.d.g("m", String.valueOf(e));
		}
	}
}
