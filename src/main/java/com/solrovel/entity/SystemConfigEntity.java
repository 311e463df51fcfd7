/*
 * Row of local settings with every value kept as a string. BizGlobal falls back to an empty
 * instance, so any field may be null.
 */
package com.solrovel.entity;

/**
 * 本地系统配置(表tgysystem).
 */
public class SystemConfigEntity {
    public String ShowPic; // 引导页显示标记

    public String ReceiveMsg; // 是否接收消息

    public String Pic1; // 引导图片

    public String Pic2;

    public String Pic3;

    public String Pic4;

    public String Pic5;

    public String NewsModel;

    public String IsAutoMore; // 自动加载更多

    public String isAutoLog; // 自动登录

    public String IsReg; // 已注册

    public String TokenServer;

    public String NewsVersion; // 新闻栏目版本

    public String DeptVersion; // 政务栏目版本

    public String Ext1; // 背景图

    public String Ext2;

    public String Ext3;

    /**
     * CmdHelper sends this with every command and hashes it into the request signature.
     */
    public String AreaToken; // 区域令牌

    public String IsShowPic; // 是否显示图片
}
