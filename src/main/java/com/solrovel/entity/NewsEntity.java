package com.solrovel.entity;

import java.io.Serializable;

/**
 * 新闻条目. Gson bean of the news lists and pushes; passed between screens with putSerializable.
 */
public class NewsEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String NewsId; // 新闻OID

    public String NewsTitle; // 标题

    public String NewsTopContent; // 摘要

    public String NewsImgPath; // 标题图片

    public String NewsImages; // 图片列表(以,分割)

    public String NewsPubTime; // 发布时间

    public String NewsType; // 新闻类型(决定列表样式和打开的页面)

    public String NewsModelType; // 栏目类型

    public String NewsFrom; // 来源

    public String ReadTimes; // 阅读(投票)次数

    public String OnlineUrl; // 外链地址

    public String IsCanSay; // 是否可以评论

    public int IncludeVideo; // 是否含视频(推送时为推送类型)

    public int SupportCount; // 点赞数(推送时为推送版本)

    /**
     * An entry with neither id nor title carries nothing to show or open.
     */
    public boolean isEmpty() {
        return (NewsId == null || NewsId.length() == 0) && (NewsTitle == null || NewsTitle.length() == 0);
    }
}
