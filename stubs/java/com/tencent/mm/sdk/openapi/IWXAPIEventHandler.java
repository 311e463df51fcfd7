/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

/** Receives what WeChat hands the app's WXEntryActivity. */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
