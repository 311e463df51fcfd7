/*
 * Request body that ConnectHelper serializes to JSON, encrypts and posts. Callers set the command
 * fields; ConnectHelper fills in the fields after ShouldResult before each send.
 */
package com.solrovel.helper;

import java.util.List;

public class CmdEntity {
    public List<PostParam> ListParm;
    
    public int CmdType;
    
    public int CmdCode;
    
    public String TokenId;
    
    public boolean ShouldResult;
    
    //附加参数
    public String AreaToken; //行政区域
    
    public String DeviceId; //设备编号
    
    public String ClientId; //用户编号
    
    public int ClientVersion; //客户端版本号
    
    public String ReqTime; //请求时间
    
    public String lat; //纬度
    
    public String lng; //经度
    
    public String ReqMd5; //请求唯一标识
}
