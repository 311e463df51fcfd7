package com.solrovel.entity;

public class UserInfo {
    public String UserId; // 用户OID(36位)

    public String UserMobile; // 手机号

    public String UserState; // 用户状态(1为正常)

    public String IsCanSay; // 是否可以发言

    public String ExtColumn1; // 用户名称

    public String ExtColumn2; // 邮箱

    public String UserImgUrl; // 头像地址

    public String UserType; // 用户类型
}
