package com.solrovel.entity;

public class NewsModel {
    public String IndexId; // 栏目ID

    public String ModelOid; // 栏目OID

    public String ModelName; // 栏目名称

    public String IsVote; // 是否需要登录后,才可以发言

    public String VoteType; // 投票类型(0为普通,1为党员,2为群众)

    public String IsShowTime; // 是否显示最后一条发言时间

    public String IsChecked; // 是否需要审核

    public String ModelType;// 栏目类型

    public String IsDefault;// 默认栏目标记
}
