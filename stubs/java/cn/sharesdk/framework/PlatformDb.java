/*
 * Stand-in for ShareSDK (cn.sharesdk), not the real SDK.
 */
package cn.sharesdk.framework;

/** The authorisation a platform keeps for its account. */
public class PlatformDb {

	String token = null;

	public void removeAccount() {
		token = null;
	}
}
