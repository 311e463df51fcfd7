/*
 * Carries the fields of one server reply: text result, list JSON, error flag, token and command
 * code.
 */
package com.solrovel.helper;

// 服务端返回的结果（整体解密后的JSON）
public class ResultEntity {
    public String ResultStr;

    public String ResultList;

    public boolean isError;

    public String TokenId;

    public int CmdCode;
}
