/*
 * Stand-in for ShareSDK (cn.sharesdk), not the real SDK.
 */
package cn.sharesdk.wechat.utils;

/** A message WeChat passes to the app; mediaObject holds its content. */
public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
}
