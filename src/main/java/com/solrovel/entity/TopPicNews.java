package com.solrovel.entity;

/**
 * 图片新闻(栏目头图, 图集, 收藏).
 */
public class TopPicNews {
    public String NewsId; // 新闻OID

    public String NewsTitle; // 标题

    public String NewsDesc; // 描述

    public String NewsImgPath; // 图片地址

    public String NewsPubTime; // 发布时间

    public String NewsModelType; // 栏目类型

    public String IsCanSay; // 是否可以评论
}
