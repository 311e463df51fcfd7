/*
 * Keeps the app's local settings and cached ad pictures in SQLite and builds server request
 * commands from them. GetSystemConfig makes sure the schema exists, seeding a default settings row
 * when tgysystem is missing, and then reads that row into a SystemConfigEntity. The setters each
 * open a DbHelper, update columns across all rows of tgysystem or the picture tables, and close
 * it; the tables they touch are created in GetSystemConfig. The ad picture flow runs GetAdPicsCmd
 * to send the cached version, SaveAdPics to store a new set, GetADPics to read it while unseen,
 * and SetAdPicsShowed to mark it seen.
 */
package com.solrovel.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solrovel.entity.SystemConfigEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.DbHelper;
import com.solrovel.helper.PostParam;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Each method that uses the database opens its own DbHelper and closes it before returning
 * normally, so no connection is held between calls; only GetSystemConfig is an instance method,
 * the rest are static.
 */
public class BizSystem {
    /**
     * Command type shared by both commands built here, GetAdPicsCmd and GetSystemBgCmd; it is
     * static and not final, so any assignment changes it for every later command.
     */
    private static int CmdType=9;


    /**
     * Returns an entity whose fields stay at their defaults when tgysystem has no row; the schema
     * checks run on every call, so this also serves as first-run setup.
     */
    public SystemConfigEntity GetSystemConfig(Context context) throws  Exception {
        SystemConfigEntity objEntity = new SystemConfigEntity();

        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        //系统表不存在时，重新创建所有表
        if( !dbHelper.isTableExist("tgysystem"))
        {
            Log.i("info","重新创建数据库");
            // Drops tables that may remain when tgysystem is missing, so the creates below start
            // from empty tables; only the tgysystem check triggers this block, so while tgysystem
            // exists no other table in it is recreated.
            String deleteSql="drop table if exists tgysystem".toLowerCase();
            dbHelper.execSQL(deleteSql);

            deleteSql="drop table if exists tgynews".toLowerCase();
            dbHelper.execSQL(deleteSql);

            deleteSql="drop table if exists tgydept".toLowerCase();
            dbHelper.execSQL(deleteSql);

            deleteSql="drop table if exists tgyuser".toLowerCase();
            dbHelper.execSQL(deleteSql);


            // Each SQL string is lowercased as a whole before running, so table and column names
            // reach SQLite in lower case, matching the names the SELECT and setters use.
            String sql="CREATE TABLE tgysystem(showpic text, receivemsg text, pic1 text, pic2 text,pic3 text, pic4 text, pic5 text, newsmodel text, isautomore text," +
                    "isreg text,isautolog text,tokenserver text,newsversion text,deptversion text,ext1 text,ext2 text,ext3 text,isshowpic text,areatoken text)".toLowerCase();
            dbHelper.execSQL(sql);

            sql="CREATE TABLE tgynews(indexid text,modeloid text, modelname text,ischecked text,isdefault text,myindexid integer,ismymodel integer,isshowtime integer, isvote integer,votetype integer,modeltype integer)".toLowerCase();
            dbHelper.execSQL(sql);

            sql="CREATE TABLE tgydept(indexid text,modelguid text, modelname text, modelpicpath text,parentguid text,isshow text,levelpath integer,extclumn2 text,isdefault text,myindexid integer,ismymodel integer,isshowtime integer)".toLowerCase();
            dbHelper.execSQL(sql);

            sql="CREATE TABLE tgyuser(userid text, usermobile text,userstate text,iscansay text,extcolumn1 text,extcolumn2 text,imgurl text,usertype text)".toLowerCase();
            dbHelper.execSQL(sql);

            sql="CREATE TABLE tgyusertask(ishis text,taskoid text, tasktitle text,taskinfo text,taskstatus text,extcolumn1 text,extcolumn2 text)".toLowerCase();
            dbHelper.execSQL(sql);

            sql="CREATE TABLE tgpicshead(picversion text,isshouldshow text)".toLowerCase();
            dbHelper.execSQL(sql);

            sql="CREATE TABLE tgpicsdetail(picversion text,picindex text,picurl text)".toLowerCase();
            dbHelper.execSQL(sql);

            // Seeds the single settings row that every later update with " 1=1 " or a null where
            // clause rewrites; the pic, version and ext columns start as empty strings rather than
            // null.
            ContentValues values = new ContentValues();
            values.put("showpic","3");
            values.put("receivemsg","1");
            values.put("pic1","");
            values.put("pic2","");
            values.put("pic3","");
            values.put("pic4","");
            values.put("pic5","");
            values.put("newsmodel","1");
            values.put("isautomore","1");
            values.put("isreg","0");
            values.put("isautolog","1");
            values.put("tokenserver","192.168.0.102");
            values.put("newsversion","");
            values.put("deptversion","");
            values.put("ext1","");
            values.put("ext2","");
            values.put("ext3","");
            values.put("isshowpic","1");
            values.put("areatoken","");
            dbHelper.insert("tgysystem",values);
            values.clear();

            //第一个固定用户
            values.put("userid","");
            // The seed user row has usertype "0" and empty strings in the other columns set here;
            // extcolumn1, extcolumn2 and imgurl stay null.
            values.put("usermobile","");
            values.put("userstate","");
            values.put("iscansay","");
            values.put("usertype","0");
            dbHelper.insert("tgyuser",values);
            values.clear();

        }

        //收藏文章，从属于某个userOid
        if (!dbHelper.isTableExist("tgyfavorite"))
        {
            // tgyfavorite and tgypush are checked on their own, outside the rebuild block, so they
            // are added to an existing database without touching the other tables.
            String  Sql="drop table if exists tgyfavorite".toLowerCase();
            dbHelper.execSQL(Sql);

            Sql="CREATE TABLE tgyfavorite(newsoid text, newstitle text,newsdesc text,newsimg text,pubtime text,sctime text,useroid text,newsmodeltype text)".toLowerCase();
            dbHelper.execSQL(Sql);
        }

        if (!dbHelper.isTableExist("tgypush"))
        {
            String  Sql="drop table if exists tgypush".toLowerCase();
            dbHelper.execSQL(Sql);

            Sql="CREATE TABLE tgypush(pushtitle text,pushinfo text,pushoid text, pushtime text,pushversion text,pushtype text,pushfrom text,pushnewstype text, isshow text)".toLowerCase();
            dbHelper.execSQL(Sql);
        }


        // Selects all nineteen columns of tgysystem with the match-all condition " 1=1 "; only the
        // first row is read below, so any extra rows are ignored.
        Cursor returnCursor =dbHelper.findList("tgysystem",new String[] {"showpic", "receivemsg", "pic1", "pic2", "pic3", "pic4", "pic5", "newsmodel", "isautomore",
                "isautolog", "isreg", "tokenserver", "newsversion", "deptversion","ext1","ext2","ext3","isshowpic","areatoken"}, " 1=1 ",null,null,null,null);

        if (returnCursor.getCount()>0) {

            // A new cursor sits before the first row, so this move is needed before reading;
            // getColumnIndexOrThrow throws IllegalArgumentException if a name is not in the
            // projection.
            returnCursor.moveToFirst();
            objEntity.ShowPic=returnCursor.getString(returnCursor.getColumnIndexOrThrow("showpic"));
            objEntity.ReceiveMsg=returnCursor.getString(returnCursor.getColumnIndexOrThrow("receivemsg"));
            objEntity.Pic1=returnCursor.getString(returnCursor.getColumnIndexOrThrow("pic1"));
            objEntity.Pic2=returnCursor.getString(returnCursor.getColumnIndexOrThrow("pic2"));
            objEntity.Pic3=returnCursor.getString(returnCursor.getColumnIndexOrThrow("pic3"));
            objEntity.Pic4=returnCursor.getString(returnCursor.getColumnIndexOrThrow("pic4"));
            objEntity.Pic5=returnCursor.getString(returnCursor.getColumnIndexOrThrow("pic5"));
            objEntity.NewsModel=returnCursor.getString(returnCursor.getColumnIndexOrThrow("newsmodel"));
            objEntity.IsAutoMore=returnCursor.getString(returnCursor.getColumnIndexOrThrow("isautomore"));

            objEntity.isAutoLog=returnCursor.getString(returnCursor.getColumnIndexOrThrow("isautolog"));
            objEntity.IsReg=returnCursor.getString(returnCursor.getColumnIndexOrThrow("isreg"));

            objEntity.TokenServer=returnCursor.getString(returnCursor.getColumnIndexOrThrow("tokenserver"));
            objEntity.NewsVersion=returnCursor.getString(returnCursor.getColumnIndexOrThrow("newsversion"));
            objEntity.DeptVersion=returnCursor.getString(returnCursor.getColumnIndexOrThrow("deptversion"));

            objEntity.Ext1=returnCursor.getString(returnCursor.getColumnIndexOrThrow("ext1"));
            objEntity.Ext2=returnCursor.getString(returnCursor.getColumnIndexOrThrow("ext2"));
            objEntity.Ext3=returnCursor.getString(returnCursor.getColumnIndexOrThrow("ext3"));

            objEntity.AreaToken=returnCursor.getString(returnCursor.getColumnIndexOrThrow("areatoken"));
            objEntity.IsShowPic=returnCursor.getString(returnCursor.getColumnIndexOrThrow("isshowpic"));
        }

        dbHelper.close();
        return objEntity;
    }


    /**
     * Writes thirteen columns to every tgysystem row; receivemsg, isshowpic, isreg, isautolog and
     * areatoken are written only through their own setters below, and isautomore by none of the
     * methods here, so changing those fields on obj has no effect.
     */
    public static void SetSystemConfig(SystemConfigEntity obj,Context context) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("showpic",obj.ShowPic);
        initialValues.put("pic1",obj.Pic1);
        initialValues.put("pic2",obj.Pic2);
        initialValues.put("pic3",obj.Pic3);
        initialValues.put("pic4",obj.Pic4);
        initialValues.put("pic5",obj.Pic5);
        initialValues.put("newsmodel",obj.NewsModel);
        initialValues.put("tokenserver",obj.TokenServer);
        initialValues.put("newsversion",obj.NewsVersion);
        initialValues.put("deptversion",obj.DeptVersion);
        initialValues.put("ext1",obj.Ext1);
        initialValues.put("ext2",obj.Ext2);
        initialValues.put("ext3",obj.Ext3);
        // A null where clause updates every row, which is the single seeded settings row.
        dbHelper.update("tgysystem", initialValues, null, null);
        dbHelper.close();

    }

    //保存区域token
    public static void SetSystemAreaToken(String areaToken,Context context) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // Changes only areatoken, leaving all other settings untouched.
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("areatoken",areaToken);
        dbHelper.update("tgysystem", initialValues, null, null);
        dbHelper.close();

    }


    //读取广告图片
    public static List<String> GetADPics(Context context) {
        // An empty list, never null, is returned when no header row is marked "1" or its version
        // is empty.
        List<String> reValue=new ArrayList<>();
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        // isshouldshow is a text column compared with the number 1; SQLite applies the column's
        // text affinity to the literal, so rows holding "1" match while rows marked "2" by
        // SetAdPicsShowed do not.
        Cursor returnCursor =dbHelper.findList("tgpicshead",new String[] {"picversion", "isshouldshow"}, " isshouldshow=1 ",null,null,null,null);
        String picVersion="";
        if (returnCursor.getCount() > 0) {
            returnCursor.moveToFirst();
            picVersion=returnCursor.getString(returnCursor.getColumnIndexOrThrow("picversion"));
            returnCursor.getString(returnCursor.getColumnIndexOrThrow("isshouldshow"));
         }

        // Reads details only when an unseen header exists; e.g. after SaveAdPics(context, "v3",
        // {a, b}) this returns [a, b], and after SetAdPicsShowed it returns an empty list.
        if (picVersion.length()>0) {
            // Detail rows are not filtered by version; this relies on SaveAdPics deleting all
            // details whenever it writes a new header, so every remaining row belongs to the
            // current set.
            Cursor DetailCursor=dbHelper.findList("tgpicsdetail",new String[] {"picurl"}, " 1 = 1 ",null,null,null," picIndex asc ");
            while (DetailCursor.moveToNext()) {
                reValue.add(DetailCursor.getString(DetailCursor.getColumnIndexOrThrow("picurl")));
            }
        }
        dbHelper.close();
        return reValue;
    }

    /**
     * Builds a request carrying the cached picture version; unlike GetADPics it reads the version
     * whether or not the set was already shown, and sends an empty string when no header exists.
     */
    public static CmdEntity GetAdPicsCmd(Context context) {

        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        Cursor returnCursor =dbHelper.findList("tgpicshead",new String[] {"picversion"}, " 1=1 ",null,null,null,null);
        String picVersion="";
        if (returnCursor.getCount() > 0) {
            returnCursor.moveToFirst();
            picVersion=returnCursor.getString(returnCursor.getColumnIndexOrThrow("picversion"));
        }
        dbHelper.close();

        // The application object must be a BizGlobal; any other application class makes this cast
        // throw ClassCastException.
        BizGlobal bizglobal =  ((BizGlobal) context.getApplicationContext());

        CmdEntity cmd = new CmdEntity();
        cmd.ClientId=bizglobal.getClienId();
        cmd.TokenId=bizglobal.getTokenId();
        cmd.ShouldResult=true;
        cmd.CmdType=BizSystem.CmdType;
        cmd.CmdCode=90009;

        cmd.ListParm=new ArrayList<>();
        cmd.ListParm.add(new PostParam("CurrentVersion",picVersion,"A01"));
        return cmd;
    }


    //缓存pics
    public static void SaveAdPics(Context context,String newVersion,String[] picUrls) {
        // Replaces the cached set in full: header and detail rows are deleted first, so one header
        // remains and the details hold only the new URLs.
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        dbHelper.delete("tgpicshead"," 1=1 ",null);
        ContentValues initialValues = new ContentValues();
        initialValues.put("picversion",newVersion);
        initialValues.put("isshouldshow","1");     //表示新的还没看的
        dbHelper.insert("tgpicshead",initialValues);

        dbHelper.delete("tgpicsdetail"," 1=1 ",null);

        // Stores each URL with its array position as picindex, e.g. {x, y, z} become 0, 1, 2; an
        // empty array leaves a header with no details, so GetADPics returns an empty list.
        for (int i=0;i<picUrls.length;i++) {
            ContentValues values = new ContentValues();
            values.put("picversion",newVersion);
            values.put("picindex",i);
            values.put("picurl",picUrls[i]);
            dbHelper.insert("tgpicsdetail",values);
        }

        dbHelper.close();
    }

    //设置成已经看了
    public static void SetAdPicsShowed(Context context) {
        // Marks every header row "2", which GetADPics' isshouldshow=1 filter no longer matches, so
        // the pictures stop being returned until SaveAdPics stores a new set.
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("isshouldshow","2");     //表示老的
        dbHelper.update("tgpicshead",initialValues," 1=1 ",null);
        dbHelper.close();
    }

    public static void SetNoPlay(Context context) throws Exception {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("showpic","0");     //不播放图片
        // Writing "0" to showpic turns off picture playback for every settings row.
        dbHelper.update("tgysystem",initialValues," 1=1 ",null);
        dbHelper.close();

        // Reads the settings back through GetSystemConfig, which opens a second connection and
        // reruns the schema checks, only to log the stored value.
        Log.i("info",new BizSystem().GetSystemConfig(context).ShowPic);
    }


    /**
     * Builds the background request from Ext1 of the config object held by the application, not
     * from the tgysystem table, so it sends whatever that object currently holds.
     */
    public static CmdEntity GetSystemBgCmd(Context context) {

        BizGlobal bizglobal =  ((BizGlobal) context.getApplicationContext());

        CmdEntity cmd = new CmdEntity();
        cmd.ClientId=bizglobal.getClienId();
        cmd.TokenId=bizglobal.getTokenId();
        cmd.ShouldResult=true;
        cmd.CmdType=BizSystem.CmdType;
        cmd.CmdCode=90005;

        cmd.ListParm=new ArrayList<>();
        cmd.ListParm.add(new PostParam("BgOid",bizglobal.getSystemConfig().Ext1,"A01"));
        return cmd;
    }


    /**
     * Stores the picture display flag as given, with no check on its content.
     */
    public static void SetSystemisShowPic(Context context,String isShowPic) throws Exception {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("isshowpic",isShowPic);     //是否显示图片
        dbHelper.update("tgysystem",initialValues," 1=1 ",null);
        dbHelper.close();
    }

    public static void SetSystemisReceiveMsg(Context context,String isReceive) throws Exception {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("receivemsg",isReceive);     //是否接收消息
        dbHelper.update("tgysystem",initialValues," 1=1 ",null);
        dbHelper.close();
    }


    /**
     * Stores the background id in ext1, the same field GetSystemBgCmd sends as BgOid through the
     * application's config object.
     */
    public static void SetSystemBgImg(Context context,String bgOid) throws Exception {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        ContentValues initialValues = new ContentValues();
        initialValues.put("ext1",bgOid);     //背景图片
        dbHelper.update("tgysystem",initialValues," 1=1 ",null);
        dbHelper.close();
    }

    //已经注册成功了
    public static void SetUserReged(Context context) throws Exception {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();

        ContentValues initialValues = new ContentValues();
        // The mixed-case key "IsReg" still updates the isreg column because SQLite matches column
        // names without regard to case; GetSystemConfig then reads "1" into IsReg.
        initialValues.put("IsReg","1");
        dbHelper.update("tgysystem",initialValues," 1=1 ",null);
        dbHelper.close();
    }

    /**
     * Unlike most setters here this one declares no checked exception; it writes isautolog to
     * every settings row.
     */
    public static void SetAutoLog(Context context,  String isAutoLog) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("isautolog",isAutoLog);
        dbHelper.update("tgysystem",initialValues," 1=1 ",null);
        dbHelper.close();
    }


}
