/*
 * Holds the two fields read from the token response, named exactly as its JSON keys.
 */
package com.solrovel.entity;

/**
 * 微信 oauth2/access_token 的返回.
 */
public class GetAccessTokenResBody {
    public String access_token;

    public String openid;
}
