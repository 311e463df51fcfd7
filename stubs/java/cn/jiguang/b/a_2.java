/*
 * Stand-in for a Jiguang push core SDK internal (cn.jiguang.b.a_2), not the real SDK: only what
 * cn.jiguang.e.l uses.
 */
package cn.jiguang.b;

public class a_2 {

	/** The package name of the app the push core runs in, excluded when it lists other apps. */
	public static String c_3 = "";
}
