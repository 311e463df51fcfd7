/*
 * Builds the request commands the news screens send to the server, and keeps the local news column
 * and favorites tables in SQLite through DbHelper. Each command builder reads the client and token
 * ids from the application object, which must be a BizGlobal. It fills a new CmdEntity with
 * CmdType 2, a command code and named parameters; GetNewsInfoCmd goes on to serialize that entity
 * to JSON and encrypt it. The column methods share the tgynews table: SaveNewsModel replaces its
 * rows with a server list while carrying over each column's stored sort position and show flags,
 * which GetNewsModel and getNewsModel read back and which SetNewsModelChecked and SetNewsModelSort
 * change one row at a time. The favorite methods keep per-user rows in tgyfavorite.
 */
package com.solrovel.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.DbHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.connection.SymmetricMethod;
import com.solrovel.helper.SysTools;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class BizNews {
    /**
     * 所有新闻栏目类型
     */
    public final static int TYPE_ALL = 2;
    /**
     * 已选中的新闻栏目类型
     */
    public final static int TYPE_SELECTED = 1;
    /**
     * 未选中的新闻栏目类型
     */
    public final static int TYPE_UNSELECTED = 0;
    /**
     * 加载赞的操作类型
     */
    public final static String TYPE_LOAD_PRAISE = "1";
    /**
     * 点赞的操作类型
     */
    public final static String TYPE_PRAISE = "2";
    /**
     * 批评的操作类型
     */
    public final static String TYPE_CRITICISM = "3";
    /**
     * 每个栏目都有一个modeloid字段
     */
    public final static String COLUMN_MODEL_OID = "modeloid";
    /**
     * 每个栏目都有一个modelname字段
     */
    public final static String COLUMN_MODEL_NAME = "modelname";
    /**
     * 每个栏目都有一个isshowtime字段
     */
    public final static String COLUMN_IS_SHOW_TIME = "isshowtime";
    /**
     * 每个栏目都有一个ismymodel字段 标识是否已登陆状态下默认显示的栏目
     */
    public final static String COLUMN_LOGIN_STATE_SHOW = "ismymodel";
    /**
     * 每个栏目都有一个myindexid字段 标识是已登陆状态下默认显示的栏目的排列位置，值越低，排列越靠前
     */
    public final static String COLUMN_LOGIN_STATE_SORT = "myindexid";
    /**
     * 每个栏目都有一个isdefault字段 标识是否是游客状态下默认显示的栏目
     */
    public final static String COLUMN_TOURIST_STATE_SHOW = "isdefault";
    /**
     * 每个栏目都有一个myindexid字段 标识是未登陆状态下默认显示的栏目的排列位置，值越低，排列越靠前
     */
    public final static String COLUMN_TOURIST_STATE_SORT = "myindexid";
    /**
     * 栏目是否支持投票（0：不支持，1：支持互动）
     */
    public final static String COLUMN_IS_VOTE = "isvote";

    /**
     * Copied into every CmdEntity built here, so the server routes each command to the news
     * category.
     */
    public final static int CmdType = 2;// 操作分类（新闻=2）

    /**
     * Builds command 20008 for one news item's praise state; the praise and criticism types send
     * isUpdate 2, while loading the current count sends isUpdate 1.
     */
    public static CmdEntity UpdateNewsSupport(Context context,
                                              String NewsOid, String UpdateType, String NewsModelType) {
        // The cast requires the application object to be a BizGlobal; any other Application
        // subclass throws ClassCastException here, and the same holds in every builder below.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20008;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("newsType", NewsModelType, "A01"));
        cmd.ListParm.add(new PostParam("newsOid", NewsOid, "A01"));// 新闻的Oid
        // 按操作类型（TYPE_LOAD_PRAISE、TYPE_PRAISE、TYPE_CRITICISM）设置更新参数
        if (UpdateType.equals(TYPE_LOAD_PRAISE)){
            // TYPE_LOAD_PRAISE sends isUpdate 1 with IsAdd 0; TYPE_PRAISE sends isUpdate 2 with
            // IsAdd 1; TYPE_CRITICISM sends isUpdate 2 with IsAdd 2.
            cmd.ListParm.add(new PostParam("isUpdate", "1", "A01"));
            cmd.ListParm.add(new PostParam("IsAdd", "0", "A01"));
        }else if (UpdateType.equals(TYPE_PRAISE)){
            cmd.ListParm.add(new PostParam("isUpdate", "2", "A01"));
            cmd.ListParm.add(new PostParam("IsAdd", "1", "A01"));
        }else if(UpdateType.equals(TYPE_CRITICISM)){
            cmd.ListParm.add(new PostParam("isUpdate", "2", "A01"));
            cmd.ListParm.add(new PostParam("IsAdd", "2", "A01"));
        }

        // When UpdateType matches none of the three constants, the command carries only newsType
        // and newsOid. A null UpdateType throws NullPointerException at the first equals call.
        return cmd;
    }

    /**
     * Builds command 20004 for one page of a column's news list. The page number is passed through
     * as text unchanged, and the app number is added from BizGlobal.
     */
    public static CmdEntity GetNewsCmd(String ModelId, String PageIndex,
                                       Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20004;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("ModelId", ModelId, "A01"));
        cmd.ListParm.add(new PostParam("PageIndex", PageIndex, "A01"));// 页码
        cmd.ListParm.add(new PostParam("AppNo", String.valueOf(bizglobal
                .getAppNo()), "A01"));// 应用编号
        return cmd;
    }

    /**
     * Builds command 20037 with the search text as its only parameter; the text is not trimmed or
     * checked for emptiness.
     */
    public static CmdEntity GetSearchNewsCmd(String SearchText,
                                             Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20037;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("SearchText", SearchText, "A01"));
        return cmd;
    }

    /**
     * Builds command 20038 with an empty parameter list, so the request identifies only the
     * client, the token and the command code.
     */
    public static CmdEntity GetSuggetNewsCmd(Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20038;
        cmd.ListParm = new ArrayList<PostParam>();
        return cmd;
    }

    /**
     * Builds command 20005 for a news item's images; NewsGuid and ShowType are sent as given.
     */
    public static CmdEntity GetNewsImagesCmd(String NewsGuid, String ShowType,
                                             Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20005;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("newsGuid", NewsGuid, "A01"));
        cmd.ListParm.add(new PostParam("showType", ShowType, "A01"));
        return cmd;
    }

    /**
     * Builds command 20006 for one page of a topic; the topic guid is sent under the key newsGuid,
     * the same key GetNewsImagesCmd uses for a news guid.
     */
    public static CmdEntity GetZTNewsCmd(String ModelGuid, String PageIndex,
                                         Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20006;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("newsGuid", ModelGuid, "A01"));
        cmd.ListParm.add(new PostParam("PageIndex", PageIndex, "A01"));
        return cmd;
    }

    /**
     * Builds command 20021 to fetch the column list. The version it sends is read from
     * getSystemConfig(), not from the tgysystem table that SaveNewsModel updates.
     */
    public static CmdEntity GetNewsModelCmd(Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20021;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("NewsVersion", bizglobal
                .getSystemConfig().NewsVersion, "A01"));
        return cmd;
    }

    /**
     * @param context   上下文内容
     * @param modeloid  栏目modeloid
     * @return boolean
     * @Description 判断栏目是否显示时间
     */
    public static boolean isShowTime(Context context, String modeloid) {
        // Stays false unless a matching row is found whose isshowtime is exactly 1; no row, any
        // other value or an exception all yield false.
        boolean reValue = false;
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        try {
            // Several rows could share a modeloid, so they are ordered by indexid and only the
            // first is read. String.valueOf turns a null modeloid into the text "null", which
            // normally matches no row.
            Cursor c = dbHelper.findList("tgynews", new String[]{
                            "indexid", COLUMN_IS_SHOW_TIME}, " modeloid=?",
                    new String[]{String.valueOf(modeloid)}, null, null, " indexid asc ");
            if (c.moveToFirst()) {
                int IsShowTime = c.getInt(c
                        .getColumnIndexOrThrow(COLUMN_IS_SHOW_TIME));
                if (IsShowTime == 1)
                    reValue = true;
            }
        } catch (Exception ex) {
            // Any failure, such as a missing column or a database error, is only logged, and the
            // method falls through to close the helper and return false.
            Log.i("Error", ex.getMessage());
        }
        dbHelper.close();
        return reValue;
    }

    /**
     * Builds command 20009 with the news oid, the same code and parameter that GetNewsInfoCmd
     * encrypts.
     */
    public static CmdEntity getVoteInfoCmd(Context context, String NewsOid) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20009;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("NewsOid", NewsOid, "A01"));
        return cmd;
    }

    /**
     * Builds command 20010 with the news oid as its only parameter.
     */
    public static CmdEntity getVoteCmd(Context context, String NewsOid) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20010;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("NewsOid", NewsOid, "A01"));
        return cmd;
    }

    /**
     * Builds command 20012 for one page of survey entries in a column; the four arguments are sent
     * as given, with no check on the sort or filter values.
     */
    public static CmdEntity getSurveyDataWithConditionCmd(Context context,
                                                          String ModelOid, String PageIndex,
                                                          String SortType,
                                                          String FilterType) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20012;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("ModelOid", ModelOid, "A01"));
        cmd.ListParm.add(new PostParam("PageIndex", PageIndex, "A01"));
        cmd.ListParm.add(new PostParam("SortType", SortType, "A01"));
        cmd.ListParm.add(new PostParam("FilterType", FilterType, "A01"));
        return cmd;
    }

    /**
     * 获取排序数据
     */
    public static CmdEntity getSortDataCmd(Context context) {
        // ListParm is not assigned, so this command keeps whatever value CmdEntity gives that
        // field; the same holds for getFilterDataCmd and getSurveyVoteVerificationCmd.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20013;
        return cmd;
    }

    /**
     * 获取过滤数据
     */
    public static CmdEntity getFilterDataCmd(Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20014;
        return cmd;
    }

    /**
     * 调查投票
     */
    public static CmdEntity getSurveyVoteCmd(Context context, String NewsOid,
                                             String SupportType, String verificationId,
                                             String verificationCode) {
        // Builds command 20018; the verification id and code are sent unchanged alongside the
        // chosen support type.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20018;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("NewsOid", NewsOid, "A01"));
        cmd.ListParm.add(new PostParam("SupportType", SupportType, "A01"));
        cmd.ListParm.add(new PostParam("verificationId", verificationId, "A01"));
        cmd.ListParm.add(new PostParam("verificationCode", verificationCode,
                "A01"));
        return cmd;
    }

    /**
     * 获取投票的统计情况
     */
    public static CmdEntity getSurveyVoteNumberCmd(Context context,
                                                   String NewsOid) {
        // Builds command 20016 with the news oid as its only parameter.
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20016;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("NewsOid", NewsOid, "A01"));
        return cmd;
    }

    /**
     * 获取投票验证码
     */
    public static CmdEntity getSurveyVoteVerificationCmd(Context context) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20017;
        return cmd;
    }

    /**
     * Builds command 20003 with the column id as its only parameter.
     */
    public static CmdEntity GetPicNewsCmd(Context context, String ModelId) {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20003;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("ModelId", ModelId, "A01"));
        return cmd;
    }

    /**
     * Unlike the other builders, this returns a JSON string encrypted by SymmetricMethod rather
     * than a CmdEntity. The checked exceptions declared below come from that encryption step and
     * pass straight to the caller.
     */
    public static String GetNewsInfoCmd(Context context, String NewsOid)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
        CmdEntity cmd = new CmdEntity();
        cmd.ClientId = bizglobal.getClienId();
        cmd.TokenId = bizglobal.getTokenId();
        cmd.ShouldResult = true;
        cmd.CmdType = CmdType;
        cmd.CmdCode = 20009;
        cmd.ListParm = new ArrayList<PostParam>();
        cmd.ListParm.add(new PostParam("NewsOid", NewsOid, "A01"));
        String jsonStr = JsonHelper.toJSON(cmd);
        return SymmetricMethod.encryptString(jsonStr);
    }

    /**
     * Reads every tgynews row in indexid order, including the per-column sort position and both
     * show flags, so SaveNewsModel can carry them into the rows it rewrites.
     */
    public static Vector<NewsModel> GetNewsModel(Context context) {
        Vector<NewsModel> resultList = new Vector<NewsModel>();
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        try {
            Cursor c = dbHelper.findList("tgynews", new String[]{COLUMN_TOURIST_STATE_SORT,
                    COLUMN_MODEL_OID, COLUMN_MODEL_NAME, COLUMN_IS_SHOW_TIME, COLUMN_LOGIN_STATE_SHOW,
                    COLUMN_TOURIST_STATE_SHOW},
                    " 1=1 ", null, null, null, " indexid asc ");
            // The cursor starts before the first row, so moveToNext reads from the first row
            // onward; an empty table leaves the list empty.
            while (c.moveToNext()) {
                NewsModel obj = new NewsModel();
                // 用户的排序和登录、游客两种勾选状态（SaveNewsModel重新保存栏目时保留）
                obj.IndexId = c.getString(c.getColumnIndexOrThrow(COLUMN_TOURIST_STATE_SORT));
                obj.IsChecked = c.getString(c.getColumnIndexOrThrow(COLUMN_LOGIN_STATE_SHOW));
                obj.IsDefault = c.getString(c.getColumnIndexOrThrow(COLUMN_TOURIST_STATE_SHOW));
                obj.ModelOid = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_MODEL_OID));
                obj.ModelName = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_MODEL_NAME));
                obj.IsShowTime = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_IS_SHOW_TIME));
                resultList.add(obj);
            }
        } catch (Exception ex) {
            // On failure the rows read so far stay in the returned list, and the call still
            // returns normally.
            Log.i("Error", ex.getMessage());
        }
        dbHelper.close();
        return resultList;
    }

    /**
     * Returns only the rows whose ischecked column holds '1', ordered by the server's indexid;
     * IndexId here carries that indexid, not myindexid.
     */
    public static Vector<NewsModel> GetUsedNewsModel(Context context) {
        Vector<NewsModel> resultList = new Vector<NewsModel>();
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        try {
            Cursor c = dbHelper.findList("tgynews", new String[]{"indexid",
                            COLUMN_MODEL_OID, COLUMN_MODEL_NAME, COLUMN_IS_SHOW_TIME,
                            COLUMN_IS_VOTE}, " ischecked='1' ", null, null, null,
                    " indexid asc ");
            while (c.moveToNext()) {
                NewsModel obj = new NewsModel();
                obj.IndexId = c.getString(c.getColumnIndexOrThrow("indexid"));
                obj.ModelOid = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_MODEL_OID));
                obj.ModelName = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_MODEL_NAME));
                obj.IsShowTime = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_IS_SHOW_TIME));
                obj.IsVote = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_IS_VOTE));
                resultList.add(obj);
            }
        } catch (Exception ex) {
            // As in GetNewsModel, an exception is only logged and the partial list is returned.
            Log.i("Error", ex.getMessage());
        }
        dbHelper.close();
        return resultList;

    }

    /**
     * @param type 栏目类型，值为TYPE_ALL、TYPE_SELECTED、TYPE_UNSELECTED，其中TYPE_ALL表示获取所有栏目，TYPE_SELECTED表示仅获取已选中的栏目，TYPE_UNSELECTED表示仅获取未选中的栏目
     * @return List
     * @Description 按类型获取栏目
     */
    public static ArrayList<NewsModel> getNewsModel(Context context,
                                                    boolean isLoginState, int type, String newsModeName) {
        // An empty list is returned, never null, when the query fails or matches nothing.
        ArrayList<NewsModel> resultList = null;
        String sortBy = null, stateBy = null, selection = null, orderBy = null;
        String[] selectionArgs = null;
        String columns[] = null;
        // 始终使用游客状态下的字段
        if (false) {
            sortBy = BizNews.COLUMN_LOGIN_STATE_SORT;
            stateBy = BizNews.COLUMN_LOGIN_STATE_SHOW;
        } else {
            // Both sort constants are myindexid, so the sort column would be the same in either
            // branch; only the show column differs, and here it is isdefault.
            sortBy = BizNews.COLUMN_TOURIST_STATE_SORT;
            stateBy = BizNews.COLUMN_TOURIST_STATE_SHOW;
        }

        columns = new String[]{sortBy, stateBy,
                BizNews.COLUMN_MODEL_OID, BizNews.COLUMN_MODEL_NAME,
                BizNews.COLUMN_IS_SHOW_TIME, COLUMN_IS_VOTE, "modeltype"};
        // newsModeName goes into the SQL text without quotes, so a value such as 3 is compared as
        // a number. TYPE_ALL, or any type other than 0 and 1, adds no show filter.
        selection = " modeltype = " + newsModeName;
        if (type == BizNews.TYPE_SELECTED
                || type == BizNews.TYPE_UNSELECTED) {
            selection += " and " + stateBy + " = ?";
            // For example, type TYPE_SELECTED with newsModeName "3" gives the selection "
            // modeltype = 3 and isdefault = ?" with argument "1" and the order "myindexid asc";
            // the type values double as the stored isdefault flags.
            selectionArgs = new String[]{String.valueOf(type)};
        }
        orderBy = sortBy + " asc";

        resultList = new ArrayList<NewsModel>();
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        try {
            Cursor c = dbHelper.findList("tgynews", columns, selection,
                    selectionArgs, null, null, orderBy);
            while (c.moveToNext()) {
                NewsModel obj = new NewsModel();
                // IndexId receives the myindexid value and IsChecked the isdefault value, so
                // callers see the user's order and the tourist show flag in those fields.
                obj.IndexId = c.getString(c.getColumnIndexOrThrow(sortBy));
                obj.IsChecked = c.getString(c.getColumnIndexOrThrow(stateBy));
                obj.ModelOid = c.getString(c
                        .getColumnIndexOrThrow(BizNews.COLUMN_MODEL_OID));
                obj.ModelName = c.getString(c
                        .getColumnIndexOrThrow(BizNews.COLUMN_MODEL_NAME));
                obj.IsShowTime = c.getString(c
                        .getColumnIndexOrThrow(BizNews.COLUMN_IS_SHOW_TIME));
                obj.IsVote = c.getString(c
                        .getColumnIndexOrThrow(COLUMN_IS_VOTE));
                obj.ModelType = c.getString(c.getColumnIndexOrThrow("modeltype"));
                resultList.add(obj);
            }
        } catch (Exception ex) {
            // An exception is logged and any rows already added are still returned.
            Log.i("Error", ex.getMessage());
        }
        dbHelper.close();
        return resultList;
    }

    public static void SaveNewsModel(List<NewsModel> objList, Context context,
                                     String strMD5) {
        // The old rows must be read before the delete below, because that delete removes the sort
        // positions and show flags this merge keeps.
        Vector<NewsModel> oldList = BizNews.GetNewsModel(context);
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        String sql = "delete from tgynews";
        // Every column row is removed, so columns absent from objList disappear from the table.
        dbHelper.execSQL(sql);
        for (NewsModel obj : objList) {
            // A column not found among the old rows defaults to ismymodel "1", the server's
            // IsDefault and the server IndexId as its sort position.
            String strIsChecked = "1";
            String strOldIndex = null;
            String strIsDefault = obj.IsDefault;
            ContentValues values = new ContentValues();
            values.put("indexid", obj.IndexId);
            values.put(COLUMN_MODEL_OID, obj.ModelOid);
            values.put(COLUMN_MODEL_NAME, obj.ModelName);
            values.put(COLUMN_IS_SHOW_TIME, obj.IsShowTime);
            values.put(COLUMN_IS_VOTE, obj.IsVote);
            values.put("votetype", obj.VoteType);
            values.put("modeltype", obj.ModelType);

            // Matching is by ModelOid, and the first match wins. For example, old "a" with
            // myindexid 5 and both flags "0", plus new "a" with IndexId 2, is saved with indexid
            // 2, myindexid 5 and both flags "0".
            for (NewsModel s : oldList) {
                if (s.ModelOid.equals(obj.ModelOid)) {
                    strIsChecked = s.IsChecked;
                    strOldIndex = s.IndexId;
                    strIsDefault = s.IsDefault;
                    break;
                }
            }
            values.put("isdefault", strIsDefault);
            values.put("ismymodel", strIsChecked);
            // A null old position means no old row matched, so the server order seeds myindexid.
            if (null == strOldIndex) {
                values.put("myindexid", obj.IndexId);
            } else {
                values.put("myindexid", strOldIndex);
            }
            dbHelper.insert("tgynews", values);
        }

        ContentValues values2 = new ContentValues();
        values2.put("newsversion", strMD5);
        // The selection 1=1 matches every row, so the version string is written into each
        // tgysystem row after the columns are rewritten.
        dbHelper.update("tgysystem", values2, " 1=1 ", null);
        dbHelper.close();
    }

    /**
     * 收藏新闻
     */
    public static boolean SaveFavoriteNews(Context context,
                                           NewsEntity objEntity, String UserOid) {
        // Returns true whenever no exception is thrown; a failure in execSQL or insert propagates
        // to the caller instead of returning false.
        boolean reValue = false;
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        // sqlEscapeString wraps each value in quotes as a SQL string literal. Deleting the old row
        // first leaves one row for this news and user after the insert, with a fresh sctime.
        String sql = "delete from tgyfavorite where newsoid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(objEntity.NewsId))
                + " and useroid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(UserOid));
        dbHelper.execSQL(sql);
        ContentValues values = new ContentValues();
        values.put("newsoid", objEntity.NewsId);
        values.put("newstitle", objEntity.NewsTitle);
        // The news summary is stored in the newsdesc column, which GetFavoriteNews reads into
        // TopPicNews.NewsDesc.
        values.put("newsdesc", objEntity.NewsTopContent);
        values.put("newsimg", objEntity.NewsImgPath);
        values.put("pubtime", objEntity.NewsPubTime);
        values.put("sctime", SysTools.getSysDate());
        values.put("useroid", UserOid);
        values.put("newsmodeltype", objEntity.NewsModelType);
        dbHelper.insert("tgyfavorite", values);
        dbHelper.close();
        reValue = true;
        return reValue;
    }

    /**
     * 获取个人收藏的新闻
     */
    public static ArrayList<TopPicNews> GetFavoriteNews(Context context) {
        // Favorites are scoped to the user that BizUser.GetUserInfo reports; the UserId must match
        // the useroid written by SaveFavoriteNews.
        String UserOid = BizUser.GetUserInfo(context).UserId;
        ArrayList<TopPicNews> resultList = new ArrayList<TopPicNews>();
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        try {

            // Rows come back in ascending order of the sctime text written by
            // SysTools.getSysDate() when each favorite was saved.
            Cursor c = dbHelper.findList("tgyfavorite", new String[]{
                            "newsoid", "newstitle", "newsdesc", "newsimg", "pubtime",
                            "newsmodeltype"}, " useroid=? ",
                    new String[]{String.valueOf(UserOid)}, null,
                    null, " sctime asc ");

            while (c.moveToNext()) {
                TopPicNews obj = new TopPicNews();
                obj.NewsId = c.getString(c.getColumnIndexOrThrow("newsoid"));
                obj.NewsDesc = c.getString(c.getColumnIndexOrThrow("newsdesc"));
                obj.NewsTitle = c
                        .getString(c.getColumnIndexOrThrow("newstitle"));
                obj.NewsImgPath = c.getString(c.getColumnIndexOrThrow("newsimg"));
                obj.NewsPubTime = c
                        .getString(c.getColumnIndexOrThrow("pubtime"));
                obj.NewsModelType = c.getString(c
                        .getColumnIndexOrThrow("newsmodeltype"));
                resultList.add(obj);
            }
        } catch (Exception ex) {
            // A failure is logged and the favorites read so far are returned.
            Log.i("Error", ex.getMessage());
        }
        dbHelper.close();
        return resultList;
    }

    public static void ClearFavoriteNews(Context context) {
        // Only the current user's favorites are deleted; rows saved under other user ids remain.
        String UserOid = BizUser.GetUserInfo(context).UserId;
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        String sql = "delete from tgyfavorite where useroid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(UserOid));
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    /**
     * Writes the isdefault flag, "1" or "0", which getNewsModel filters on for TYPE_SELECTED and
     * TYPE_UNSELECTED and which SaveNewsModel keeps for this column on the next refresh.
     */
    public static void SetNewsModelChecked(Context context, String ModelOid,
                                           boolean isChecked) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues values = new ContentValues();
        values.put("isdefault", isChecked ? "1" : "0");
        dbHelper.update("tgynews", values,
                " modeloid=?", new String[]{String.valueOf(ModelOid)});
        dbHelper.close();
    }

    /**
     * Writes myindexid, the column getNewsModel orders by and SaveNewsModel carries over; an oid
     * that matches no row changes nothing.
     */
    public static void SetNewsModelSort(Context context, String ModelOid,
                                        int Sort) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues values = new ContentValues();
        values.put("myindexid", Sort);
        dbHelper.update("tgynews", values,
                " modeloid=?", new String[]{String.valueOf(ModelOid)});
        dbHelper.close();
    }
}
