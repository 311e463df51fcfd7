/*
 * Background service that cannot be bound and does nothing on start. DoCommand dispatches a server
 * result by CmdCode: 81002 answers with a type 8, code 80004 command carrying the IMEI and a fixed
 * address label, and 81003 stores the push payload through BizPush. showNotification posts a
 * sounding, vibrating, blue-lit notification that opens the given Intent.
 */
package com.solrovel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizPush;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;

import java.util.ArrayList;

public class PushListernerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}
	
	private void DoCommand(ResultEntity objEntity) {
		// Codes other than 81002 and 81003 are ignored.
		switch(objEntity.CmdCode){
		case 81002:
			CmdEntity cmdEntity=new CmdEntity();
			BizGlobal objGlobal=(BizGlobal)this.getBaseContext().getApplicationContext();
			cmdEntity.ClientId=objGlobal.getClienId();
			cmdEntity.TokenId=objGlobal.getTokenId();
			// ShouldResult, CmdType 8 and CmdCode 80004 form the reply to an 81002 request, which
			// is sent to the mobile server with the area token.
			cmdEntity.ShouldResult=true;
			cmdEntity.CmdType=8;	
			cmdEntity.CmdCode=80004;
			cmdEntity.ListParm=new ArrayList<PostParam>();					
			// 上传位置信息
			String clientAddr="位置信息";
			cmdEntity.ListParm.add(new PostParam("IEMI", objGlobal.getMachineIMEI(), "A01"));
			cmdEntity.ListParm.add(new PostParam("Addr", clientAddr, "A01"));
			CmdHelper.GetPushResult(objGlobal.getSystemConfig().AreaToken,cmdEntity, objGlobal.getMobileServerIP());
			break;
		case 81003:
			// 获得推送信息
			BizPush.SavePushInfo(this.getBaseContext(), objEntity);
			break;
		}
		
	}
	
	/**
	 * Static, so the cycling id is shared by every instance of this service.
	 */
	private static int mNotificationId = 0;  
	private void showNotification(Context context,String Title,String Msg,Intent notificationIntent){  

        String ns = Context.NOTIFICATION_SERVICE;  
    
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);  
  
        int icon = R.drawable.icon;  
        CharSequence tickerText = Msg;  
        long when = System.currentTimeMillis();  
        Notification notification = new Notification(icon, tickerText, when);  
          
        notification.flags|= Notification.FLAG_AUTO_CANCEL;
        notification.flags|= Notification.FLAG_SHOW_LIGHTS;
        // defaults is assigned here, not OR-ed, so only sound and vibration are set.
        notification.defaults= Notification.DEFAULT_SOUND;  
        notification.defaults|= Notification.DEFAULT_VIBRATE;
        
        notification.ledARGB = Color.BLUE; 
        notification.ledOnMS = 5000;      
        CharSequence contentTitle = Title;  
        CharSequence contentText = Msg;  
   
        // FLAG_UPDATE_CURRENT with request code 0 means each new notification replaces the extras
        // of the same pending intent.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
  
        notification.  
        setLatestEventInfo(context, contentTitle, contentText, contentItent);  

        // 通知编号在 0 到 9 之间循环
        if(mNotificationId==10){  
            mNotificationId = 0;  
        }  
       
        // The reset runs before the post-increment, so ids 0 to 9 are used and the eleventh
        // notification replaces the first.
        mNotificationManager.notify(mNotificationId++, notification);  
    }  
}
