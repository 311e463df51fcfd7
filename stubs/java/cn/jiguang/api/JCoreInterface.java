/*
 * Stand-in for the Jiguang push core SDK (cn.jiguang.api.JCoreInterface), not the real SDK: only
 * what cn.jiguang.e.l uses.
 */
package cn.jiguang.api;

public class JCoreInterface {

	/** The action the push services of other apps answer. */
	public static final String a_4 = "cn.jpush.android.intent.DaemonService";
}
