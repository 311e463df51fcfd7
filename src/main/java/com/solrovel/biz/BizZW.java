/*
 * Builds server command objects and keeps a local copy of the ZW module tree in the tgydept table
 * reached through DbHelper. Each Get...Cmd method fills a CmdEntity with the client and token ids
 * held by the BizGlobal application object, the shared CmdType, a command code and PostParam
 * entries all typed "A01". SaveZWModel merges a module list into tgydept and records a version
 * string in tgysystem. The query methods read rows back by parent guid, level or show flag, and
 * SaveZWIsShow and SaveZWSort change a single row's isdefault or myindexid. Each database method
 * opens its own DbHelper and closes it at the end, so no connection is shared between calls.
 */
package com.solrovel.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solrovel.entity.NewsModel;
import com.solrovel.entity.PostInfoEntity;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.DbHelper;
import com.solrovel.helper.PostParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BizZW {
/**
 * Shared by every command builder here as cmd.CmdType, so all commands from this class carry type
 * 3; changing it changes every one of them.
 */
private static int CmdType=3;

/**
 * Column names of tgydept used by getNewsModel, getZWModel, GetZWChildModel and the two Save
 * methods; the TOURIST_STATE_SORT name maps to myindexid and TOURIST_STATE_SHOW to isdefault,
 * which SaveZWSort and SaveZWIsShow write.
 */
public static final String COLUMN_MODEL_NAME = "modelname";
public static final String COLUMN_LEVEL_PATH = "levelpath";
public static final String COLUMN_PICTURE_PATH = "modelpicpath";
public static final String COLUMN_EXT = "extclumn2";
public static final String COLUMN_TOURIST_STATE_SORT = "myindexid";
public static final String COLUMN_TOURIST_STATE_SHOW = "isdefault";
public static final String COLUMN_MODEL_GUID = "modelguid";
public static final String COLUMN_PARENT_GUID = "parentguid";
/**
 * getNewsModel and getZWModel pass TYPE_SELECTED and TYPE_UNSELECTED straight through
 * String.valueOf as the wanted isdefault value, so these two numbers must stay equal to the "1"
 * and "0" that SaveZWIsShow stores; TYPE_ALL drops that filter.
 */
public static final int TYPE_ALL = 2;
public static final int TYPE_SELECTED = 1;
public static final int TYPE_UNSELECTED = 0;

public static void InitZWInfo(Context context)
{
    
}

/**
 * Builds command 30007 for one module page; ModelId and PageIndex go through unchanged as strings
 * and AppNo is read from the application object. The context's application must be a BizGlobal, or
 * the cast throws ClassCastException.
 */
public static CmdEntity GetZWListCmd(String ModelId,String PageIndex,Context context)
{
    BizGlobal bizglobal=(BizGlobal)context.getApplicationContext();
    CmdEntity cmd=new CmdEntity();
    // ClientId and TokenId are read at build time, so a command carries whatever ids BizGlobal
    // held when it was created.
    cmd.ClientId=bizglobal.getClienId();
    cmd.TokenId=bizglobal.getTokenId();
    cmd.ShouldResult=true;
    cmd.CmdType=CmdType;
    cmd.CmdCode=30007;
    
    cmd.ListParm=new ArrayList<PostParam>();
    cmd.ListParm.add(new PostParam("ModelId",ModelId,"A01"));
    cmd.ListParm.add(new PostParam("PageIndex",PageIndex,"A01"));
    cmd.ListParm.add(new PostParam("AppNo",String.valueOf(bizglobal.getAppNo()),"A01"));
    
    return cmd;
}

/**
 * 政务模块获取数据
 */
public static CmdEntity GetZWModelCmd(Context context)
{
    // Sends the locally held DeptVersion as ZWVersion with code 30010; SaveZWModel is the method
    // here that writes the deptversion column of tgysystem, with the checksum passed to it.
    BizGlobal bizglobal=(BizGlobal)context.getApplicationContext();
    
    CmdEntity cmd=new CmdEntity();
    cmd.ClientId=bizglobal.getClienId();
    cmd.TokenId=bizglobal.getTokenId();
    cmd.ShouldResult=true;
    cmd.CmdType=CmdType;
    cmd.CmdCode=30010;
    
    cmd.ListParm=new ArrayList<PostParam>();
    cmd.ListParm.add(new PostParam("ZWVersion",bizglobal.getSystemConfig().DeptVersion,"A01"));
    
    return cmd;
}
/**
 * Returns rows of tgydept whose parent guid equals ParentOid, in ascending indexid order, with no
 * show filter. A quote in the id is doubled before it is spliced into the SQL, so O'B becomes O''B
 * and stays inside the string literal; a null id becomes the text "null". Any exception while
 * querying or reading is logged and the rows read so far are returned, so an empty list can mean
 * either no children or an error.
 */
public static ArrayList<ZWModelEntity> GetZWModel(Context context,String ParentOid)
{
    ArrayList<ZWModelEntity> resultList=new ArrayList<ZWModelEntity>();
    DbHelper dbHelper=new DbHelper(context);
    dbHelper.open();
    try
    {
        Cursor returnCursor = dbHelper.findList("tgydept", new String[] { "indexid", "modelguid", "modelname", "modelpicpath", "parentguid", "levelpath", "extclumn2", "isshowtime" }, " ParentGuid='" + String.valueOf(ParentOid).replace("'", "''") + "' ", null, null, null, " indexid asc ");
        while (returnCursor.moveToNext())
        {
            
            ZWModelEntity obj = new ZWModelEntity();
            obj.IndexId = returnCursor.getString(returnCursor.getColumnIndexOrThrow("indexid"));
            obj.ModelGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelguid"));
            obj.ModelName = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelname"));
            obj.ModelPicPath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelpicpath"));
            obj.ParentGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("parentguid"));
            obj.levelpath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("levelpath"));
            obj.ExtColumn2 = returnCursor.getString(returnCursor.getColumnIndexOrThrow("extclumn2"));
            // The isshowtime column is carried in isCanSay as a string; isShowTime reads the same
            // column as an int and treats only 1 as true.
            obj.isCanSay = returnCursor.getString(returnCursor.getColumnIndexOrThrow("isshowtime"));
            resultList.add(obj);
           
        }
    }
    catch (Exception e)
    {
        Log.i("Error", e.getMessage());
    }
    dbHelper.close();
    return resultList;
}
/**
 * Same as GetZWModel but also requires extclumn2 to equal ExtColumn2 exactly, with the same quote
 * doubling on both values.
 */
public static ArrayList<ZWModelEntity> GetZWModel2(Context context,String ParentOid,String ExtColumn2)
{
    ArrayList<ZWModelEntity> resultList=new ArrayList<ZWModelEntity>();
    DbHelper dbHelper=new DbHelper(context);
    dbHelper.open();
    try
    {
        Cursor returnCursor = dbHelper.findList("tgydept", new String[] { "indexid", "modelguid", "modelname", "modelpicpath", "parentguid", "levelpath", "extclumn2", "isshowtime" }, " ParentGuid='" + String.valueOf(ParentOid).replace("'", "''") + "' and extclumn2='" + String.valueOf(ExtColumn2).replace("'", "''") + "' ", null, null, null, " indexid asc ");
        while (returnCursor.moveToNext())
        {
            
            ZWModelEntity obj = new ZWModelEntity();
            obj.IndexId = returnCursor.getString(returnCursor.getColumnIndexOrThrow("indexid"));
            obj.ModelGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelguid"));
            obj.ModelName = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelname"));
            obj.ModelPicPath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelpicpath"));
            obj.ParentGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("parentguid"));
            obj.levelpath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("levelpath"));
            obj.ExtColumn2 = returnCursor.getString(returnCursor.getColumnIndexOrThrow("extclumn2"));
            obj.isCanSay = returnCursor.getString(returnCursor.getColumnIndexOrThrow("isshowtime"));
            resultList.add(obj);
           
        }
    }
    catch (Exception e)
    {
        Log.i("Error", e.getMessage());
    }
    dbHelper.close();
    return resultList;
}
/**
 * Narrows GetZWModel's children to rows whose isdefault is '1', the flag SaveZWIsShow sets;
 * isdefault is selected but not copied into IsShow on the results.
 */
public static ArrayList<ZWModelEntity> GetUsedZWModel(Context context,String ParentOid)
{
    ArrayList<ZWModelEntity> resultList=new ArrayList<ZWModelEntity>();
    DbHelper dbHelper=new DbHelper(context);
    dbHelper.open();
    try
    {
        Cursor returnCursor = dbHelper.findList("tgydept", new String[] { "indexid", "modelguid", "modelname", "modelpicpath", "parentguid", "levelpath", "extclumn2","isdefault", "isshowtime" }, 
        		" ParentGuid='" + String.valueOf(ParentOid).replace("'", "''") + "' and isdefault ='1' ", null, null, null, " indexid asc ");
        while (returnCursor.moveToNext())
        {
            
            ZWModelEntity obj = new ZWModelEntity();
            obj.IndexId = returnCursor.getString(returnCursor.getColumnIndexOrThrow("indexid"));
            obj.ModelGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelguid"));
            obj.ModelName = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelname"));
            obj.ModelPicPath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelpicpath"));
            obj.ParentGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("parentguid"));
            obj.levelpath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("levelpath"));
            obj.ExtColumn2 = returnCursor.getString(returnCursor.getColumnIndexOrThrow("extclumn2"));
            obj.isCanSay = returnCursor.getString(returnCursor.getColumnIndexOrThrow("isshowtime"));
            
            resultList.add(obj);
           
        }
    }
    catch (Exception e)
    {
        Log.i("Error", e.getMessage());
    }
    dbHelper.close();
    return resultList;
}
/**
 * Looks up one module by guid, upper-cased before the match, and reports whether its isshowtime is
 * 1. Only the first row in indexid order counts. No row, any other value, a null guid (its
 * NullPointerException is caught inside the try) or a query error all give false.
 */
public static boolean isShowTime(Context context,String deptModelGuid){
	boolean reValue=false;
	DbHelper dbHelper=new DbHelper(context);
	dbHelper.open();
	try{
		Cursor returnCursor = dbHelper.findList("tgydept", new String[] { "indexid", "isshowtime" }, 
    		" modelguid='" +deptModelGuid.toUpperCase().replace("'", "''") +"'", null, null, null, " indexid asc ");
		if(returnCursor!=null&&returnCursor.moveToFirst()){
			int IsShowTime = returnCursor.getInt(returnCursor.getColumnIndexOrThrow("isshowtime"));
		    if(IsShowTime==1){
		    	reValue=true;
	        }	 	
		}
	}
	catch (Exception e)
    {
        Log.i("Error", e.getMessage());
    }
    dbHelper.close();
    return reValue;
	
}
/**
 * Picks level-2 shown modules by the login state read from BizGlobal: a logged-in user gets rows
 * with ismymodel=1 ordered by myindexid, the order SaveZWSort writes, while others get rows with
 * isdefault=1 in indexid order. SaveZWModel sets ismymodel to 1 on every row it inserts.
 */
public static Vector<ZWModelEntity> GetAllUsedZWModel(Context context,String ParentOid)
{
	Vector<ZWModelEntity> resultList=new Vector<ZWModelEntity>();
    DbHelper dbHelper=new DbHelper(context);
    dbHelper.open();
    try
    {
    	String filterString="";
    	String OrderString="";
    	BizGlobal bizglobal=(BizGlobal)(context.getApplicationContext());
    	if(bizglobal.getIsLogin()){
    		filterString=" levelpath=2 and isshow='1'  and ismymodel=1 ";
    		OrderString=" myindexid asc ";
    	}else{
    		filterString=" levelpath=2 and isshow='1'  and isdefault=1 ";
    		OrderString=" indexid asc ";
    	}
        Cursor returnCursor = dbHelper.findList("tgydept", new String[] { "indexid", "modelguid", "modelname", "modelpicpath", "parentguid", "levelpath", "extclumn2","isshowtime" }, 
        		filterString, null, null, null, OrderString);
        while (returnCursor.moveToNext())
        {
            
            ZWModelEntity obj = new ZWModelEntity();
            obj.IndexId = returnCursor.getString(returnCursor.getColumnIndexOrThrow("indexid"));
            obj.ModelGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelguid"));
            obj.ModelName = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelname"));
            obj.ModelPicPath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelpicpath"));
            obj.ParentGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("parentguid"));
            obj.levelpath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("levelpath"));
            obj.ExtColumn2 = returnCursor.getString(returnCursor.getColumnIndexOrThrow("extclumn2")); 
            obj.isCanSay = returnCursor.getString(returnCursor.getColumnIndexOrThrow("isshowtime"));
            resultList.add(obj);
           
        }
    }
    catch (Exception e)
    {
        Log.i("Error", e.getMessage());
    }
    dbHelper.close();
    return resultList;
}
public static Vector<ZWModelEntity> GetRootZWModel(Context context,boolean isAll){
	// Delegates to GetZWChildModel with a fixed parent guid; isAll keeps or drops the isshow='1'
	// filter.
	return GetZWChildModel(context,"00000000-0000-0000-0000-000000000000",isAll);
}
/**
 * Converts the children of deptModelOid into NewsModel items; IsChecked receives the row's
 * isdefault value through IsShow, so the checked state mirrors the isdefault column.
 */
public static Vector<NewsModel> GetUsedDeptSubModel(Context context,String deptModelOid,boolean isShowAll)
{
	Vector<NewsModel> resultList=new Vector<NewsModel>();
	Vector<ZWModelEntity> zwmodel=GetZWChildModel(context,deptModelOid,isShowAll);
	for(ZWModelEntity zw : zwmodel){
		NewsModel obj=new NewsModel();
		obj.IndexId=zw.IndexId;
		obj.ModelOid=zw.ModelGuid;
		obj.ModelName=zw.ModelName;
		obj.IsChecked=zw.IsShow;
		resultList.add(obj);
	}
    return resultList;
}
/**
 * Core child query used by GetRootZWModel, GetUsedDeptSubModel and SaveZWModel. For parent "P" and
 * isAll false the filter is parentguid='P' and isshow='1'; for isAll true it is just
 * parentguid='P'.
 */
public static Vector<ZWModelEntity> GetZWChildModel(Context context,String parentGuid,boolean isAll)
{
	Vector<ZWModelEntity> resultList=new Vector<ZWModelEntity>();
    DbHelper dbHelper=new DbHelper(context);
    dbHelper.open();
    try
    {
    	 String wherestr=" parentguid ='" + String.valueOf(parentGuid).replace("'", "''") + "' ";
    	 wherestr+=isAll?"":" and isshow='1' ";
    	 // 空的父编号表示获取全部
    	 if(parentGuid.equals("")){
 			// An empty parent replaces the whole filter with 1=1, so the isshow condition is
 			// dropped too and every row of the table comes back; SaveZWModel relies on this to
 			// load all stored modules. A null parent fails on equals, and the caught exception
 			// yields an empty vector.
 			wherestr=" 1=1 ";
 		 }
        Cursor returnCursor = dbHelper.findList("tgydept", new String[] { "indexid", "modelguid", "modelname", "modelpicpath", "parentguid", "levelpath", "extclumn2","isshowtime",COLUMN_TOURIST_STATE_SHOW }, 
        		wherestr, null, null, null, " indexid asc ");
        while (returnCursor.moveToNext())
        {
            
            ZWModelEntity obj = new ZWModelEntity();
            obj.IndexId = returnCursor.getString(returnCursor.getColumnIndexOrThrow("indexid"));
            obj.ModelGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelguid"));
            obj.ModelName = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelname"));
            obj.ModelPicPath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("modelpicpath"));
            obj.ParentGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow("parentguid"));
            obj.levelpath = returnCursor.getString(returnCursor.getColumnIndexOrThrow("levelpath"));
            obj.ExtColumn2 = returnCursor.getString(returnCursor.getColumnIndexOrThrow("extclumn2"));  
            obj.isCanSay = returnCursor.getString(returnCursor.getColumnIndexOrThrow("isshowtime"));
            // Only this query and getZWModel fill IsShow, from the isdefault column; SaveZWModel
            // copies it back when it updates an existing row.
            obj.IsShow = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_TOURIST_STATE_SHOW));
            resultList.add(obj);
           
        }
    }
    catch (Exception e)
    {
        Log.i("Error", e.getMessage());
    }
    dbHelper.close();
    return resultList;
}
/**
     * 信息模块Module机制，此方法从数据库中分栏目获取数据
     * @param parentGuid 父级栏目编号
     * @param isLogin 是否登录
     * @param selectType 0,获取未选备栏目， 1,获取已选备栏目,2,获取所有
     */
    public static ArrayList<NewsModel> getNewsModel(Context context,String parentGuid,boolean isLogin,int selectType) {
    	// 获取表列名数组
        final String[] COLUMNS = {
            COLUMN_TOURIST_STATE_SORT,
            COLUMN_TOURIST_STATE_SHOW,
            COLUMN_MODEL_NAME,
            COLUMN_MODEL_GUID,
            COLUMN_PICTURE_PATH,
            COLUMN_LEVEL_PATH,
            COLUMN_PARENT_GUID,
            COLUMN_EXT
        };
        
        // 条件限定，做查询条件
        String selection = null;
        String[] selectionArgs = null;

        // For selectType 1 and parent "P" the query becomes parentguid = ? AND isdefault = ? with
        // arguments {"P","1"}; 0 gives {"P","0"}; 2 keeps only the parent condition. Any other
        // value leaves selection and selectionArgs null, and findList receives them that way.
        switch (selectType) {
        case TYPE_SELECTED:
        case TYPE_UNSELECTED:
            selection = COLUMN_PARENT_GUID + " = ?" + " AND "
                       + COLUMN_TOURIST_STATE_SHOW + " = ?";
            selectionArgs = new String[]{parentGuid, String.valueOf(selectType)};
            break;
        case TYPE_ALL:
            selection = COLUMN_PARENT_GUID + " = ?";
            selectionArgs = new String[]{parentGuid};
            break;
        default:
            break;
        }

       

        String orderBy = null;
       
       	// Rows always come back in myindexid order, the user sort that SaveZWSort writes and that
       	// SaveZWModel seeds from indexid on insert.
       	orderBy = COLUMN_TOURIST_STATE_SORT + " asc";

        ArrayList<NewsModel> resultList=new ArrayList<NewsModel>();
        DbHelper dbHelper=new DbHelper(context);

        dbHelper.open();
        try {
            Cursor returnCursor = dbHelper.findList("tgydept", COLUMNS, selection, selectionArgs, null, null, orderBy);
            while (returnCursor.moveToNext()) {
            	           
                NewsModel obj = new NewsModel();
               
                // IndexId here holds myindexid, not indexid, and IsChecked holds isdefault;
                // picture, level, parent and ext columns are selected but not copied.
                obj.IndexId = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_TOURIST_STATE_SORT));
                obj.IsChecked = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_TOURIST_STATE_SHOW));
                obj.ModelOid = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_MODEL_GUID));
                obj.ModelName = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_MODEL_NAME));
                
                resultList.add(obj);
               
            }
        } catch (Exception e) {
            Log.i("Error", e.getMessage());
        }
        dbHelper.close();
        return resultList;
    }
    /**
     * Level-2 variant of getNewsModel: selection keys on levelpath = "2" instead of a parent guid,
     * with the same selectType handling, and no order is passed. Unlike GetAllUsedZWModel it does
     * not check isshow or ismymodel.
     */
    public static Vector<ZWModelEntity> getZWModel(Context context,boolean isLogin,int selectType)
    {
    	 final String[] COLUMNS = {
    	            COLUMN_TOURIST_STATE_SORT,
    	            COLUMN_TOURIST_STATE_SHOW,
    	            COLUMN_MODEL_NAME,
    	            COLUMN_MODEL_GUID,
    	            COLUMN_PICTURE_PATH,
    	            COLUMN_LEVEL_PATH,
    	            COLUMN_PARENT_GUID,
    	            COLUMN_EXT
    	        };

    	        String selection = null;
    	        String[] selectionArgs = null;

    	        switch (selectType) {
    	            case TYPE_SELECTED:
    	            case TYPE_UNSELECTED:
    	                selection = COLUMN_LEVEL_PATH + " = ?" + " AND "
    	                        + COLUMN_TOURIST_STATE_SHOW + " = ?";
    	                selectionArgs = new String[]{ "2", String.valueOf(selectType)};
    	                break;

    	            case TYPE_ALL:
    	                selection = COLUMN_LEVEL_PATH + " = ?";
    	                selectionArgs = new String[]{ "2"};
    	                break;
    	        }

    	        String orderBy = null;
    	        
    	        Vector<ZWModelEntity> resultList=new Vector<ZWModelEntity>();
    	        DbHelper dbHelper=new DbHelper(context);

    	        dbHelper.open();
    	        try {
    	            Cursor returnCursor = dbHelper.findList("tgydept", COLUMNS, selection, selectionArgs, null, null, orderBy);
    	            while (returnCursor.moveToNext()) {
    	            	           
    	                ZWModelEntity obj = new ZWModelEntity();
    	               
    	                // IndexId again holds myindexid, and IsShow holds isdefault; isshowtime is
    	                // not selected, so isCanSay is not filled by this query.
    	                obj.IndexId = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_TOURIST_STATE_SORT));
    	                obj.IsShow = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_TOURIST_STATE_SHOW));
    	                obj.ModelGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_MODEL_GUID));
    	                obj.ModelName = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_MODEL_NAME));
    	                obj.ModelPicPath = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_PICTURE_PATH));
    	                obj.ParentGuid = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_PARENT_GUID));
    	                obj.levelpath = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_LEVEL_PATH));
    	                obj.ExtColumn2 = returnCursor.getString(returnCursor.getColumnIndexOrThrow(COLUMN_EXT));   	                
    	                
    	                resultList.add(obj);
    	               
    	            }
    	        } catch (Exception e) {
    	            Log.i("Error", e.getMessage());
    	        }
    	        dbHelper.close();
    	        return resultList;
    }
 //存储政务模块信息
    public static void SaveZWModel(List<ZWModelEntity> ZWModel,Context context,String checkMd5)
    {
    	
    	// Merges the given list into tgydept: each stored row whose guid appears in ZWModel is
    	// updated, each stored row absent from it is deleted, and the entries left in ZWModel
    	// afterwards are inserted. The caller's list is consumed, since matched entries are
    	// removed from it. Guid matching uses case-sensitive String.equals. The empty parent makes
    	// GetZWChildModel return every row whatever its show state.
    	Vector<ZWModelEntity> oldModels=GetZWChildModel(context,"",true);
    	
    	DbHelper dbHelper=new DbHelper(context);
        dbHelper.open();
        String strSql="";
        boolean isMatched=false;
        for(ZWModelEntity objold : oldModels){
        	isMatched=false;
        	for(ZWModelEntity objnew : ZWModel){
        		if(!objnew.ModelGuid.equals(objold.ModelGuid)){continue;}
        		// isMatched is set when the old row has a matching new entry, so that row is kept
        		// and updated, not deleted.
        		isMatched=true;
        		// Removing the match makes the later insert loop see only new guids; the break
        		// right after stops the enhanced for over ZWModel from continuing on a modified
        		// list, which for lists such as ArrayList would throw
        		// ConcurrentModificationException. If ZWModel repeats a guid, only the first copy
        		// is removed and the second is inserted as another row.
        		ZWModel.remove(objnew);
        		
       		 	ContentValues values = new ContentValues();                
                values.put("indexid",objnew.IndexId);
                values.put("modelname",objnew.ModelName);
                values.put("modelpicpath",objnew.ModelPicPath);
                values.put("parentguid",objnew.ParentGuid);
                values.put("levelpath",objnew.levelpath);
                values.put("extclumn2",objnew.ExtColumn2);
                values.put("isdefault", objold.IsShow);
                values.put("isshowtime", objnew.isCanSay);
                // isdefault keeps the stored value, and the update leaves myindexid, ismymodel and
                // modelguid alone. The user's own show state, sort order and selection survive a
                // refresh from the server; the server's IsDefault applies to new rows only.
                dbHelper.update("tgydept",  values," modelguid='" + String.valueOf(objnew.ModelGuid).replace("'", "''") + "' ", null);
        		break;
        	}
        	if(!isMatched){
        		// An old row with no match is removed by guid, quotes doubled as elsewhere; an
        		// empty ZWModel therefore deletes every stored module.
        		strSql="delete from tgydept where modelguid='" +String.valueOf(objold.ModelGuid).replace("'", "''") +"'";
        		dbHelper.execSQL(strSql);
        		
        	}
        }
       
        // Seeds myindexid from the server IndexId so the user order starts as the server order,
        // marks the row with ismymodel 1 so the logged-in branch of GetAllUsedZWModel shows it,
        // and takes isdefault from the entity's IsDefault.
        for(ZWModelEntity obj : ZWModel){
       		 ContentValues values = new ContentValues();                
                values.put("indexid",obj.IndexId);
                values.put("modelguid", obj.ModelGuid);                
                values.put("modelname",obj.ModelName);
                values.put("modelpicpath",obj.ModelPicPath);
                values.put("parentguid",obj.ParentGuid);
                values.put("levelpath",obj.levelpath);
                values.put("extclumn2",obj.ExtColumn2);
                values.put("isdefault", obj.IsDefault);
                values.put("myindexid",obj.IndexId);
                values.put("ismymodel",1);
                values.put("isshowtime", obj.isCanSay);
                dbHelper.insert("tgydept",  values);
        }
        // 保存政务模块版本到数据库  本地化
        ContentValues initialValues=new ContentValues();
        // Stores checkMd5 as deptversion on every row of tgysystem through the 1=1 filter; it runs
        // after the tgydept writes, and DbHelper is closed only after it.
        initialValues.put("deptversion", checkMd5);
        dbHelper.update("tgysystem", initialValues," 1=1 ", null);
        dbHelper.close();
    }
    public static String GetZWPicUrl(Context context,String picPath)
    {
    	BizGlobal bizglobal=(BizGlobal)context.getApplicationContext();
        // Joins the server address with the fixed folder, e.g. picPath "a.png" gives the server IP
        // followed by /DeptModelLogo/a.png; the only separator added is the one in the literal.
        return bizglobal.getServerIP()+"/DeptModelLogo/"+picPath;
    }
  //保存栏目状态值
    public static void SaveZWIsShow(Context context,String modelGuid,boolean isShow){
        // 将栏目编号对应的状态值存入到数据库中
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues initialValues = new ContentValues();
       
        // Stores "1" or "0" as text in isdefault; these are the values getNewsModel and getZWModel
        // match through TYPE_SELECTED and TYPE_UNSELECTED, and GetUsedZWModel through '1'.
        initialValues.put(COLUMN_TOURIST_STATE_SHOW, isShow?"1":"0");
        
        // Updates every row with this guid; when the guid is unknown no row matches and nothing
        // changes.
        String whereClause = " modelguid='" + String.valueOf(modelGuid).replace("'", "''") +"' ";
        dbHelper.update("tgydept", initialValues, whereClause, null);
        dbHelper.close();
    }
    
    //保存栏目排序值
    public static void SaveZWSort(Context context,String modelGuid,int index){
        // 将栏目编号对应的排序值存入到数据库中
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        ContentValues initialValues = new ContentValues();
       
        // Writes the new position into myindexid, which getNewsModel and the logged-in branch of
        // GetAllUsedZWModel sort on ascending; indexid stays untouched.
        initialValues.put(COLUMN_TOURIST_STATE_SORT, index);
        
        String whereClause = " modelguid='" + String.valueOf(modelGuid).replace("'", "''") +"' ";
        dbHelper.update("tgydept", initialValues, whereClause, null);
        dbHelper.close();
    }
    
    
    //******************************************************************************************************************
    //政务

    public static CmdEntity GetPicNewsCmd(Context context,String SearchType,String ModelId){
     // Command 30003 with SearchType and ModelId only; unlike GetNewsCmd it sends no page index or
     // AppNo.
     BizGlobal bizglobal=(BizGlobal)context.getApplicationContext();
    	
    	CmdEntity cmd=new CmdEntity();
    	cmd.ClientId=bizglobal.getClienId();
    	cmd.TokenId=bizglobal.getTokenId();
    	cmd.ShouldResult=true;
    	cmd.CmdType=CmdType;
    	cmd.CmdCode=30003;
    	
    	cmd.ListParm=new ArrayList<PostParam>();
    	cmd.ListParm.add(new PostParam("SearchType",SearchType,"A01"));
    	cmd.ListParm.add(new PostParam("ModelId",ModelId,"A01"));
    	
    	return cmd;
    }
    
    public static CmdEntity GetZWZTNewsCmd(String newsGuid,String PageIndex,Context context){
    	// Command 30009 for paged items under newsGuid; it sends no AppNo.
    	BizGlobal bizglobal=(BizGlobal)context.getApplicationContext();
    	
    	CmdEntity cmd=new CmdEntity();
    	cmd.ClientId=bizglobal.getClienId();
    	cmd.TokenId=bizglobal.getTokenId();
    	cmd.ShouldResult=true;
    	cmd.CmdType=CmdType;
    	cmd.CmdCode=30009;
    	
    	cmd.ListParm=new ArrayList<PostParam>();
    	cmd.ListParm.add(new PostParam("newsGuid",newsGuid,"A01"));
    	cmd.ListParm.add(new PostParam("PageIndex",PageIndex,"A01"));   
    	return cmd;
    }
    
    public static CmdEntity GetNewsCmd(String SearchType,String ModelId,String PageIndex,Context context){
     // Command 30008: the same paging fields as GetZWListCmd plus SearchType, with AppNo from
     // BizGlobal converted by String.valueOf.
     BizGlobal bizglobal=(BizGlobal)context.getApplicationContext();
    	
    	CmdEntity cmd=new CmdEntity();
    	cmd.ClientId=bizglobal.getClienId();
    	cmd.TokenId=bizglobal.getTokenId();
    	cmd.ShouldResult=true;
    	cmd.CmdType=CmdType;
    	cmd.CmdCode=30008;
    	
    	cmd.ListParm=new ArrayList<PostParam>();
    	cmd.ListParm.add(new PostParam("SearchType",SearchType,"A01"));
    	cmd.ListParm.add(new PostParam("ModelId",ModelId,"A01"));
    	cmd.ListParm.add(new PostParam("PageIndex",PageIndex,"A01"));
    	cmd.ListParm.add(new PostParam("AppNo",String.valueOf(bizglobal.getAppNo()),"A01"));
    	
    	return cmd;
    }
    
    public static CmdEntity GetPostInfoCmd(Context context,PostInfoEntity objEntity)
{
    // Packs a PostInfoEntity into command 30006; names on the wire differ from the entity fields,
    // e.g. postZT is sent as Title and PostUserOid as UserOid.
    BizGlobal bizglobal=(BizGlobal)context.getApplicationContext();
    
    CmdEntity cmd=new CmdEntity();
    cmd.ClientId=bizglobal.getClienId();
    cmd.TokenId=bizglobal.getTokenId();
    cmd.ShouldResult=true;
    cmd.CmdType=CmdType;
    cmd.CmdCode=30006;
    
    cmd.ListParm=new ArrayList<PostParam>();
    cmd.ListParm.add(new PostParam("DeptModelOid",objEntity.deptModelOid,"A01"));
    cmd.ListParm.add(new PostParam("PostType",objEntity.postType,"A01"));
    cmd.ListParm.add(new PostParam("UserName",objEntity.UserName,"A01"));
    cmd.ListParm.add(new PostParam("Title",objEntity.postZT,"A01"));
    cmd.ListParm.add(new PostParam("UserMobile",objEntity.UserMobile,"A01"));
    cmd.ListParm.add(new PostParam("PostValue",objEntity.postValue,"A01"));   
    cmd.ListParm.add(new PostParam("JWD",objEntity.JWD,"A01"));
    cmd.ListParm.add(new PostParam("UserOid",objEntity.PostUserOid,"A01"));
    
    // Pictures are sent as a count followed by one parameter per entry, numbered from zero in list
    // order: two pictures give picsCount "2", then Pics0 and Pics1. An empty list sends picsCount
    // "0" and no Pics entries; a null list throws NullPointerException here.
    cmd.ListParm.add(new PostParam("picsCount",String.valueOf(objEntity.pics.size()),"A01"));
    int i=0;
    for(String str : objEntity.pics){
    	cmd.ListParm.add(new PostParam("Pics"+String.valueOf(i),str,"A01"));
    	i++;
    }
    cmd.ListParm.add(new PostParam("lat",objEntity.lat,"A01"));
    cmd.ListParm.add(new PostParam("lng",objEntity.lng,"A01"));
    cmd.ListParm.add(new PostParam("address",objEntity.address,"A01"));
    // The list now holds two JWD entries: the entity's JWD value and this one built from lat and
    // lng joined by a colon, e.g. "30.5" and "114.3" give "30.5:114.3".
    cmd.ListParm.add(new PostParam("JWD",objEntity.lat+":"+objEntity.lng,"A01"));
    
    return cmd;
}
    
}
