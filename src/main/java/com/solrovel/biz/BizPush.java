/*
 * Stores news pushed from the server in the local database and builds command objects for task
 * requests. SavePushInfo writes the raw result string into the ext3 column of tgysystem, then
 * decrypts and parses the result list and inserts each item into tgypush with isshow set to 0.
 * GetPushMessage reads all stored items newest first. GetShowNoticeMessage returns the oldest item
 * still marked 0, and SetPushMsgShown marks it 1 by pushoid, so calling these two in turn walks
 * the queue one notice at a time. The three command builders take the client id and token from the
 * BizGlobal application object and share one command type, differing only in code and parameters.
 */
package com.solrovel.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.DbHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.connection.SymmetricMethod;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//同步服务端数据，服务端数据，发生变化，责通知客户端以便更新数据
public class BizPush {
	/**
	 * Each builder below copies this value into cmd.CmdType.
	 */
	private static int CmdType = 8;// 命令交易类型

	// 保存推送的消息
	public static void SavePushInfo(Context context, ResultEntity objEntity) {
		// 将返回的字符串保存至轻型数据库 tgysystem 的 ext3 字段
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();

		ContentValues initialValues = new ContentValues();
		initialValues.put("ext3", objEntity.ResultStr);

		// The where clause " 1=1 " matches every row, so ext3 is overwritten on all rows of
		// tgysystem.
		dbHelper.update("tgysystem", initialValues, " 1=1 ", null);
		dbHelper.close();

		// 将推送的消息解密后保存至本地数据库

		List<NewsEntity> objModelList = new ArrayList<NewsEntity>();

		// If decryption throws one of the exceptions caught below, only the stack trace is printed
		// and objModelList stays the empty list created above, so nothing is inserted, while the
		// ext3 update above has already been written.
		try {
			// The list's own class is passed as the collection type and NewsEntity as the element
			// type.
			objModelList = (List<NewsEntity>) JsonHelper
					.parseCollection(SymmetricMethod
							.decryptString(objEntity.ResultList), objModelList
							.getClass(), NewsEntity.class);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The helper was closed after the ext3 update, so it must be opened again before
		// inserting.
		dbHelper.open();

		for (NewsEntity pEntity : objModelList) {
			ContentValues PushValues = new ContentValues();

			PushValues.put("pushtitle", pEntity.NewsTitle);
			PushValues.put("pushinfo", pEntity.NewsTopContent);
			PushValues.put("pushoid", pEntity.NewsId);
			PushValues.put("pushtime", pEntity.NewsPubTime);
			// Column names do not match the field names: SupportCount goes into pushversion and
			// IncludeVideo into pushtype, and both readers below map them back the same way.
			PushValues.put("pushversion", pEntity.SupportCount);
			PushValues.put("pushtype", pEntity.IncludeVideo);
			PushValues.put("pushnewstype", pEntity.NewsType);
			PushValues.put("pushfrom", pEntity.NewsFrom);

			// New rows start unshown, which is what GetShowNoticeMessage selects; no check is made
			// for an existing pushoid, so the same item pushed twice gives two rows.
			PushValues.put("isshow", "0");
			dbHelper.insert("tgypush", PushValues);
		}

		dbHelper.close();

	}

	//获取推送的消息
	public static ArrayList<NewsEntity> GetPushMessage(Context context) {
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		// Rows whose pushversion is NULL fail the pushversion>=0 test in SQL and are skipped,
		// which is why pushversion is parsed below without a null check.
		Cursor returnCursor = dbHelper.findList("tgypush", new String[] {
				"pushtitle", "pushinfo", "pushoid", "pushtime", "pushversion",
				"pushtype", "pushfrom", "pushnewstype" }, " 1=1 "
				+ " and pushversion>=0 ", null, null, null, " pushtime desc ");

		ArrayList<NewsEntity> list = new ArrayList<NewsEntity>();
		
		while (returnCursor.moveToNext()) {
			NewsEntity objEntity = new NewsEntity();

			objEntity.NewsFrom = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushfrom"));
			objEntity.NewsTopContent = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushinfo"));
			objEntity.NewsId = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushoid"));
			objEntity.NewsPubTime = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushtime"));
			objEntity.NewsTitle = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushtitle"));
			// A NULL pushtype becomes 0; any other value must be an integer string or
			// Integer.valueOf throws NumberFormatException.
			if (returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushtype")) == null) {
				objEntity.IncludeVideo = 0;
			} else {
				objEntity.IncludeVideo = Integer.valueOf(returnCursor
						.getString(returnCursor
								.getColumnIndexOrThrow("pushtype")));
			}
			objEntity.SupportCount = Integer.valueOf(returnCursor
					.getString(returnCursor
							.getColumnIndexOrThrow("pushversion")));
			objEntity.NewsType = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushnewstype"));

			list.add(objEntity);
		}
		returnCursor.close();

		dbHelper.close();

		return list;
	}

	// 获取一条还没有发出的信息
	public static NewsEntity GetShowNoticeMessage(Context context) {
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		Cursor returnCursor = dbHelper.findList("tgypush", new String[] {
				"pushtitle", "pushinfo", "pushoid", "pushtime", "pushversion",
				"pushtype", "pushfrom", "pushnewstype", "isshow" }, " isshow=0 ",
				null, null, null, " pushtime asc ");

		NewsEntity objEntity = null;

		// Only the first row is read, and with ascending pushtime that is the oldest unshown item;
		// null is returned when there is none.
		if (returnCursor.getCount() > 0) {
			returnCursor.moveToFirst();
			
			objEntity = new NewsEntity();
			objEntity.NewsFrom = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushfrom"));
			objEntity.NewsTopContent = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushinfo"));
			objEntity.NewsId = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushoid"));
			objEntity.NewsPubTime = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushtime"));
			objEntity.NewsTitle = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushtitle"));
			// Here pushtype and pushversion are parsed with no null check, so both must hold
			// integer strings.
			objEntity.IncludeVideo = Integer.valueOf(returnCursor
					.getString(returnCursor
							.getColumnIndexOrThrow("pushtype")));
			objEntity.SupportCount = Integer.valueOf(returnCursor
					.getString(returnCursor
							.getColumnIndexOrThrow("pushversion")));
			objEntity.NewsType = returnCursor.getString(returnCursor
					.getColumnIndexOrThrow("pushnewstype"));

			
		}

		dbHelper.close();

		return objEntity;
	}

	//将消息标记为已经展示
	public static void SetPushMsgShown(Context context, String msgOid) {
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();

		ContentValues initialValues = new ContentValues();
		initialValues.put("isshow", "1");

		// Every row with this pushoid is marked, so duplicate rows for one item are all marked
		// shown at once.
		dbHelper.update("tgypush", initialValues,
				" pushoid=? ", new String[] { String.valueOf(msgOid) });
		dbHelper.close();
	}

	//清除推送的消息
	public static void ClearPushMsg(Context context) {

		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		String sql = "delete from tgypush";
		// The statement is already lower case, so this call leaves it unchanged.
		sql = sql.toLowerCase();

		dbHelper.execSQL(sql);

		dbHelper.close();

	}

	//重新获取信息命令
	public static CmdEntity GetMyTaskCmd(Context context, String pageIndex,
			boolean NewsMark, String BeginDate, String EndDate) {
		// The application object must be a BizGlobal, otherwise this cast throws
		// ClassCastException.
		BizGlobal bizglobal = ((BizGlobal) context.getApplicationContext());
		String userOid = bizglobal.getUserOid();

		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = bizglobal.getClienId();
		cmd.TokenId = bizglobal.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdType = CmdType;
		// The command code tells the requests apart: 80002 here, 80004 and 80005 in the builders
		// below.
		cmd.CmdCode = 80002;

		cmd.ListParm = new ArrayList<PostParam>();
		cmd.ListParm.add(new PostParam("UserOid", userOid, "A01"));
		// The boolean is sent as "1" or "0"; every parameter in this class carries the tag "A01".
		cmd.ListParm.add(new PostParam("NewsMark", NewsMark ? "1" : "0", "A01"));
		cmd.ListParm.add(new PostParam("BeginDate", BeginDate, "A01"));
		cmd.ListParm.add(new PostParam("EndDate", EndDate, "A01"));
		cmd.ListParm.add(new PostParam("PageIndex", pageIndex, "A01"));
		return cmd;
	}
	
	//任务获取命令
		public static CmdEntity GetMyTaskCmd(Context context, String taskOid) {
			BizGlobal bizglobal = ((BizGlobal) context.getApplicationContext());

			CmdEntity cmd = new CmdEntity();
			cmd.ClientId = bizglobal.getClienId();
			cmd.TokenId = bizglobal.getTokenId();
			cmd.ShouldResult = true;
			cmd.CmdType = CmdType;
			// This overload sends only the task id, under the parameter name taskOid.
			cmd.CmdCode = 80004;

			cmd.ListParm = new ArrayList<PostParam>();
			cmd.ListParm.add(new PostParam("taskOid", taskOid, "A01"));
			return cmd;
		}
	
		//提交任务数据
		public static CmdEntity PostDoTaskCmd(Context context, String taskOid,String DoMemos,String SelectIndex) {
			BizGlobal bizglobal = ((BizGlobal) context.getApplicationContext());

			CmdEntity cmd = new CmdEntity();
			cmd.ClientId = bizglobal.getClienId();
			cmd.TokenId = bizglobal.getTokenId();
			cmd.ShouldResult = true;
			cmd.CmdType = CmdType;
			cmd.CmdCode = 80005;

			cmd.ListParm = new ArrayList<PostParam>();
			cmd.ListParm.add(new PostParam("taskOid", taskOid, "A01"));
			cmd.ListParm.add(new PostParam("DoMemos", DoMemos, "A01"));
			cmd.ListParm.add(new PostParam("SelectIndex", SelectIndex, "A01"));
			
			// The device IMEI is added to the submitted task data after the caller's three values.
			cmd.ListParm.add(new PostParam("IMEI", bizglobal.getMachineIMEI(), "A01"));
			return cmd;
		}
}
