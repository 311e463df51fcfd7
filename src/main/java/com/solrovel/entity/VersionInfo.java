package com.solrovel.entity;

public class VersionInfo {
    public int versionCode; // 版本号

    public String versionName; // 版本名称

    public String verionDesc; // 版本说明(||为换行)

    public String apkPath; // 下载地址
}
