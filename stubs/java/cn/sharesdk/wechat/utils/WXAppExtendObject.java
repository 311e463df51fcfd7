/*
 * Stand-in for ShareSDK (cn.sharesdk), not the real SDK.
 */
package cn.sharesdk.wechat.utils;

/** App content in a WeChat message. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
