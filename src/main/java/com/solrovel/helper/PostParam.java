/*
 * Holds one named parameter with its value and type, all as strings, set through the constructor.
 */
package com.solrovel.helper;

// 命令参数，随CmdEntity.ListParm以JSON发往服务端
public class PostParam {
    public String ParmName;

    public String ParmValue;

    public String ParmType;

    public PostParam(String name, String value, String type) {
        ParmName = name;
        ParmValue = value;
        ParmType = type;
    }
}
