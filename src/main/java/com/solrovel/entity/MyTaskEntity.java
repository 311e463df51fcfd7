package com.solrovel.entity;

public class MyTaskEntity {
    public String oid; // 任务OID

    public String title; // 标题

    public String descinfo; // 描述

    public String jd; // 经度

    public String wd; // 纬度
}
