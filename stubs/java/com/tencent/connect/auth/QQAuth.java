/*
 * Stand-in for the Tencent open SDK (QQ sign-in), not the real SDK.
 */
package com.tencent.connect.auth;

/** The app's QQ registration. */
public class QQAuth {
}
