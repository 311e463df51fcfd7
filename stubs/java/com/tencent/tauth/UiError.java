/*
 * Stand-in for the Tencent open SDK (QQ sign-in), not the real SDK.
 */
package com.tencent.tauth;

public class UiError {

	public String errorDetail;
}
