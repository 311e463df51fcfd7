package com.solrovel.entity;

import java.util.ArrayList;

public class PostInfoEntity {
    public String PostUserOid; // 用户编号

    public String postType; // 关联类型标记

    public String deptModelOid;// 组织结构编号

    public String postValue; // 内容

    public String UserMobile; // 用户手机号

    public String UserName; // 用户名称

    public String postZT; // 默认为"2"

    public ArrayList<String> pics; // 图片/视频

    public String lat; // 纬度

    public String lng; // 经度

    public String address; // 地址

    public String JWD; //经纬度(以@分割))
}
