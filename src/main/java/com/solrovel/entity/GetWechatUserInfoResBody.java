/*
 * Response fields of the user-info call, named exactly as the JSON keys so a field-name parser
 * fills them; privilege is a list of strings.
 */
package com.solrovel.entity;

import java.util.ArrayList;

/**
 * 微信 userinfo 的返回.
 */
public class GetWechatUserInfoResBody {
    public String openid;

    public String nickname;

    public String sex;

    public String province;

    public String city;

    public String country;

    public String headimgurl;

    public ArrayList<String> privilege;

    public String unionid;
}
