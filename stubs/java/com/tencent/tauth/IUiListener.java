/*
 * Stand-in for the Tencent open SDK (QQ sign-in), not the real SDK.
 */
package com.tencent.tauth;

/** Answer of a QQ call: a JSONObject on success. */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
