package com.solrovel.entity;

/**
 * 调查排序/筛选项.
 */
public class SurveyEntity {
    public String KeyName; // 显示名称

    public String KeyValue; // 取值
}
