/*
 * Builds request objects of type CmdEntity, each with a command type, a command code and an
 * ordered list of PostParam name/value entries tagged "A01", and also reads and writes the stored
 * user in the local table tgyuser. Most builders take the client id and token id from the
 * application object, which they cast to BizGlobal, and set ShouldResult to true; the news and
 * vote builders and PostUserInfo skip those fields. The database methods each open a DbHelper, do
 * one query or update, and close it again. No request is sent here; callers get the object back
 * and send it.
 */
package com.solrovel.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.DbHelper;
import com.solrovel.helper.PostParam;

import java.util.ArrayList;

public class BizUser {
    /**
     * Shared type 1 for the user commands, while the news and vote builders write 2 or 3 directly;
     * it is not final, so assigning it would change the type of every later request built from it.
     */
    private static int CmdType = 1;

    /**
     * Template for callers that add their own parameters: ids and ShouldResult are set, and the
     * list starts empty. It takes the BizGlobal itself rather than a Context.
     */
    public static CmdEntity getCmdEntity(BizGlobal bizGlobal, int cmdCode) {
        CmdEntity request = new CmdEntity();
        request.ClientId = bizGlobal.getClienId();
        request.TokenId = bizGlobal.getTokenId();
        request.ShouldResult = true;
        request.CmdType = CmdType;
        request.CmdCode = cmdCode;
        request.ListParm = new ArrayList<PostParam>();
        return request;
    }

    public static CmdEntity PostMachineId(String machineId, String SDKVersion, String OsVersion, String OsName, String mobileName,
                                          String AppVersion, String NetWorkType, String SimOperatorName, String SimSerialNumber,
                                          int AppCode, Context context) {
        // The cast throws ClassCastException unless the application object is a BizGlobal; the
        // other Context-based builders rely on the same cast.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10001;
        cmd.ListParm = new ArrayList<PostParam>();
        // Parameters go out in the order they are added; machineId travels under the name "IMEI".
        cmd.ListParm.add(new PostParam("IMEI", machineId, "A01"));
        cmd.ListParm.add(new PostParam("SDK", SDKVersion, "A01"));
        cmd.ListParm.add(new PostParam("OsVersion", OsVersion, "A01"));
        cmd.ListParm.add(new PostParam("OsName", OsName, "A01"));
        cmd.ListParm.add(new PostParam("mobileName", mobileName, "A01"));
        cmd.ListParm.add(new PostParam("AppVersion", AppVersion, "A01"));
        cmd.ListParm.add(new PostParam("NetWorkType", NetWorkType, "A01"));
        cmd.ListParm.add(new PostParam("SimOperatorName", SimOperatorName, "A01"));
        cmd.ListParm.add(new PostParam("SimSerialNumber", SimSerialNumber, "A01"));
        // AppCode is sent as its decimal text, so 12 becomes "12".
        cmd.ListParm.add(new PostParam("AppNo", String.valueOf(AppCode), "A01"));
        return cmd;
    }

    /**
     * Instance method, unlike the rest, so callers need a BizUser object; it returns code 10002
     * with an empty list and no client or token id.
     */
    public CmdEntity PostUserInfo(UserInfo objUser) {
        CmdEntity cmd = new CmdEntity();
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10002;
        cmd.ListParm = new ArrayList<PostParam>();
        return cmd;
    }

    //获取新闻信息
    public static CmdEntity getNewsInfo(String newsId) {
        // Sets type 2 directly instead of CmdType and leaves the ids and ShouldResult at
        // CmdEntity's defaults; the id goes out under the key "newsOid".
        CmdEntity cmd = new CmdEntity();
        cmd.CmdType = 2;
        cmd.CmdCode = 20023;//新闻接口
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("newsOid", newsId, "A01"));
        return cmd;
    }

    //获取投票新闻信息
    public static CmdEntity getToupiaoInfo(String newsId) {
        // Same shape as getNewsInfo but with code 20025, and the id is sent under the key
        // "newsId", not "newsOid".
        CmdEntity cmd = new CmdEntity();
        cmd.CmdType = 2;
        cmd.CmdCode = 20025;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("newsId", newsId, "A01"));
        return cmd;
    }

    //获取投票详情
    public static CmdEntity getVoteInfo(String pageNo, String area, String type, String sort, String content, String id) {
        CmdEntity cmd = new CmdEntity();
        cmd.CmdType = 2;
        cmd.CmdCode = 20024;//投票详情接口
        cmd.ListParm = new ArrayList<PostParam>();
        // All six values are passed to PostParam exactly as given, in this order; nothing here
        // checks or replaces a null or empty string.
        cmd.ListParm.add(new PostParam("pageNo", pageNo, "A01"));
        cmd.ListParm.add(new PostParam("area", area, "A01"));
        cmd.ListParm.add(new PostParam("type", type, "A01"));
        cmd.ListParm.add(new PostParam("sort", sort, "A01"));
        cmd.ListParm.add(new PostParam("content", content, "A01"));
        cmd.ListParm.add(new PostParam("id", id, "A01"));
        return cmd;
    }

    //获取投票详情2
    public static CmdEntity getVoteInfo2(String pageNo, String id) {
        CmdEntity cmd = new CmdEntity();
        // Uses type 3 with code 30011 and sends the page number and the id.
        cmd.CmdType = 3;
        cmd.CmdCode = 30011;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("pageNo", pageNo, "A01"));
        cmd.ListParm.add(new PostParam("id", id, "A01"));
        return cmd;
    }

    //获取本地用户
    public static UserInfo GetUserInfo(Context context) {
        // Never returns null: when tgyuser has no rows, the UserInfo comes back with its fields
        // untouched.
        UserInfo user = new UserInfo();
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        // Asks for all rows with no selection or order, reading only the eight columns that
        // SaveUserInfo writes.
        Cursor returnCursor = dbHelper.findList("tgyuser", new String[]{"userid", "usermobile", "iscansay", "userstate", "extcolumn1", "extcolumn2", "imgurl",
                "usertype"}, null, null, null, null, null);
        // When several rows exist, only the first one the cursor returns is read.
        if (returnCursor.getCount() > 0) {
            returnCursor.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the
            // cursor, so the column list above and these names must match.
            user.UserId = returnCursor.getString(returnCursor.getColumnIndexOrThrow("userid"));
            user.UserMobile = returnCursor.getString(returnCursor.getColumnIndexOrThrow("usermobile"));
            user.IsCanSay = returnCursor.getString(returnCursor.getColumnIndexOrThrow("iscansay"));
            user.UserState = returnCursor.getString(returnCursor.getColumnIndexOrThrow("userstate"));
            user.ExtColumn1 = returnCursor.getString(returnCursor.getColumnIndexOrThrow("extcolumn1"));
            user.ExtColumn2 = returnCursor.getString(returnCursor.getColumnIndexOrThrow("extcolumn2"));
            user.UserImgUrl = returnCursor.getString(returnCursor.getColumnIndexOrThrow("imgurl"));
            user.UserType = returnCursor.getString(returnCursor.getColumnIndexOrThrow("usertype"));
        }
        // The cursor is closed before the helper so it is released while the database is still
        // open.
        returnCursor.close();
        dbHelper.close();
        return user;
    }

    //注册
    public static CmdEntity RegUser(Context context, String userName, String NickName, String Pwd, String userMail) {
        // The IMEI comes from BizGlobal, not from the arguments; the password is sent as the
        // caller passed it.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10003;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("UserName", userName, "A01"));
        cmd.ListParm.add(new PostParam("NickName", NickName, "A01"));
        cmd.ListParm.add(new PostParam("Pwd", Pwd, "A01"));
        cmd.ListParm.add(new PostParam("IMEI", bizglobal.getMachineIMEI(), "A01"));
        cmd.ListParm.add(new PostParam("UserMail", userMail, "A01"));
        return cmd;
    }

    //第三方登录
    public static CmdEntity RegUserSSO(Context context, String platFormName, String UserId, String UserNickName, String UserImg) {
        // Code 10011; UserNickName is sent under the key "NickName", the same key RegUser uses.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10011;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("PlatFormName", platFormName, "A01"));
        cmd.ListParm.add(new PostParam("UserId", UserId, "A01"));
        cmd.ListParm.add(new PostParam("NickName", UserNickName, "A01"));
        cmd.ListParm.add(new PostParam("UserImg", UserImg, "A01"));
        cmd.ListParm.add(new PostParam("IMEI", bizglobal.getMachineIMEI(), "A01"));
        return cmd;
    }

    //登录
    public static CmdEntity UserLogin(Context context, String userName, String Pwd) {
        // Code 10004 with three entries: user name, password and the IMEI taken from BizGlobal.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10004;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("UserName", userName, "A01"));
        cmd.ListParm.add(new PostParam("Pwd", Pwd, "A01"));
        cmd.ListParm.add(new PostParam("IMEI", bizglobal.getMachineIMEI(), "A01"));
        return cmd;
    }

    /**
     * Writes the same eight columns that GetUserInfo reads, so a save followed by a read returns
     * the same field values.
     */
    public static void SaveUserInfo(Context context, UserInfo userEntity) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues initialValues = new ContentValues();
        // 账号
        initialValues.put("userid", userEntity.UserId);
        // 手机
        initialValues.put("usermobile", userEntity.UserMobile);
        // 用户的一些状态
        initialValues.put("userstate", userEntity.UserState);
        // 是否可以发言
        initialValues.put("iscansay", userEntity.IsCanSay);
        // 用户名
        initialValues.put("extcolumn1", userEntity.ExtColumn1);
        // 用户邮箱
        initialValues.put("extcolumn2", userEntity.ExtColumn2);

        // UserImgUrl is kept in the column imgurl.
        initialValues.put("imgurl", userEntity.UserImgUrl);
        // 用户类型
        initialValues.put("usertype", userEntity.UserType);

        // The where clause " 1=1 " matches every row, so each existing row in tgyuser is
        // overwritten; the shown code inserts no row.
        dbHelper.update("tgyuser", initialValues, " 1=1 ", null);
        dbHelper.close();
    }

    /**
     * Changes only the name, mail and image columns, so userid, usermobile, userstate, iscansay
     * and usertype keep their stored values.
     */
    public static void UpdateLocalUser(Context context, UserInfo userEntity) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues initialValues = new ContentValues();
        // 用户名
        initialValues.put("extcolumn1", userEntity.ExtColumn1);
        // 用户邮箱
        initialValues.put("extcolumn2", userEntity.ExtColumn2);
        // 用户头像
        initialValues.put("imgurl", userEntity.UserImgUrl);

        // Like SaveUserInfo, this touches every existing row.
        dbHelper.update("tgyuser", initialValues, " 1=1 ", null);
        dbHelper.close();
    }

    //获取更新用户信息命令
    public static CmdEntity GetUpdateUser(Context context, UserInfo userEntity) {
        // Maps the UserInfo fields to request keys the way SaveUserInfo's column notes describe:
        // ExtColumn1 becomes UserName and ExtColumn2 becomes UserMail, with UserId sent as
        // UserOid.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10006;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("UserOid", userEntity.UserId, "A01"));
        cmd.ListParm.add(new PostParam("UserName", userEntity.ExtColumn1, "A01"));
        cmd.ListParm.add(new PostParam("UserMobile", userEntity.UserMobile, "A01"));
        cmd.ListParm.add(new PostParam("UserMail", userEntity.ExtColumn2, "A01"));

        return cmd;
    }

    //重置密码
    public static CmdEntity ReSetUserPwd(Context context, String userOid, String oldPwd, String newPwd1, String newPwd2) {
        // Both new passwords are sent as given; this method does not compare them.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10005;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("UserOid", userOid, "A01"));
        cmd.ListParm.add(new PostParam("OldPwd", oldPwd, "A01"));
        cmd.ListParm.add(new PostParam("newPwd1", newPwd1, "A01"));
        cmd.ListParm.add(new PostParam("newPwd2", newPwd2, "A01"));
        return cmd;
    }

    //获取版本号
    public static CmdEntity GetVersionCmd(Context context) {
        // Carries only the ids and code 10007, with an empty parameter list.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10007;
        cmd.ListParm = new ArrayList<PostParam>();
        return cmd;
    }

    //更新本地用户信息
    public static CmdEntity GetUpdateLoaclUserInfo(Context context, String userOid) {
        // Only builds the request and does not touch the database; SaveUserInfo and
        // UpdateLocalUser are the methods here that write tgyuser.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10009;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("UserOid", userOid, "A01"));
        return cmd;
    }

    //忘记密码
    public static CmdEntity ForgetPwd(Context context) {
        // Code 10010 with no parameters, so only the client and token ids from BizGlobal identify
        // the caller.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 10010;
        cmd.ListParm = new ArrayList<PostParam>();
        return cmd;
    }
}
