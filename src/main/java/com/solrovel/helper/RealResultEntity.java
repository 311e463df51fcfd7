/*
 * Pairs a server result with a parsed list whose element type is left open.
 */
package com.solrovel.helper;

import java.util.List;

// 同步请求的结果：服务端返回的结果及按命令解析好的列表
public class RealResultEntity {
    public ResultEntity resultEntity;

    public List<?> resultList;
}
