package com.solrovel.entity;

/**
 * 政务栏目(部门).
 */
public class ZWModelEntity {
    public String IndexId; // 排序号

    public String ModelGuid; // 栏目GUID

    public String ModelName; // 栏目名称

    public String ModelPicPath; // 栏目图标

    public String ParentGuid; // 上级GUID

    public String levelpath; // 层级(2为级别)

    public String ExtColumn2; // 扩展字段

    public String isCanSay; // 是否显示时间

    public String IsShow; // 是否显示

    public String IsDefault; // 默认栏目标记
}
