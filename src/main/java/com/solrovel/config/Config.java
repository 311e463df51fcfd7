/*
 * String constants naming the "config" store and the keys for the user's province and city code
 * and name entries.
 */
package com.solrovel.config;

public class Config {

	// 存放配置信息的文件
	public static final String PREFERENCES_CONFIG = "config";

	public static final String KEY_USER_PROVINCE_CODE = "userprovincecode";

	public static final String KEY_USER_CITY_CODE = "usercitycode";

	public static final String KEY_USER_CITY_NAME = "usercityname";
	
	public static final String KEY_USER_PRO_NAME = "userproname";
}
