/*
 * Stand-in for ShareSDK (cn.sharesdk), not the real SDK.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** Answers to a platform action; called on a worker thread, as ShareSDK does. */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
