/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), not the real SDK.
 */
package com.tencent.mm.sdk.openapi;

/** A request the app sends to WeChat. */
public abstract class BaseReq {
}
